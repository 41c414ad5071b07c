/*
 * Reads the utm source from a tracking response, records and caches it, and notifies the SDK
 * listener on the handler thread; a failed response notifies the listener with "in_app" instead.
 */
package com.miterex.sdk.model.res;

import com.miterex.sdk.MiteRexSDK;
import com.miterex.sdk.MiteRexSdkApplication;
import com.miterex.sdk.utils.AppUtils;
import com.miterex.sdk.utils.MiscUtils;

import org.json.JSONException;

/**
 * Class store utm source data request
 * 
 *
 */
public class TrackRes extends MiteRexRes {

	public TrackRes(String resString) throws JSONException {
		super(resString);
		if (isSuccess()) {
			if (result != null && result.has("utm_source")) {
				utmSource = result.getString("utm_source");
				// A successful response with no or an empty utm_source triggers no callback at
				// all.
				if (!MiscUtils.isNullOrEmpty(utmSource)) {
					AppUtils.saveInstallUtmSource(3333);
					AppUtils.cacheUtmSource(utmSource);
					if(MiteRexSDK.getInstance().getMiteRexSDKListener() != null){
						// post defers the callback to the handler's thread, so it runs after the
						// constructor returns.
						MiteRexSdkApplication.getHandler().post(new Runnable() {
							
							@Override
							public void run() {
								MiteRexSDK.getInstance().getMiteRexSDKListener().onDetectUtmSource(utmSource);
							}
						});
					}
				}
			}
		} else {
			if(MiteRexSDK.getInstance().getMiteRexSDKListener() != null){
				MiteRexSdkApplication.getHandler().post(new Runnable() {
					
					@Override
					public void run() {
						MiteRexSDK.getInstance().getMiteRexSDKListener().onDetectUtmSource("in_app");
					}
				});
			}
		}
	}

	private String utmSource;
}
