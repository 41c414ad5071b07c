package com.miterex.sdk.model.res;

import org.json.JSONException;

/**
 * Class store response utm source request
 * 
 *
 */
public class TrackRecordRes extends MiteRexRes {

	public TrackRecordRes(String resString) throws JSONException {
		super(resString);
		// utmSource stays null on failure or when the key is absent.
		if (isSuccess() && result.has("utmSource"))
			utmSource = result.getString("utmSource");
	}

	private String utmSource;

	/**
	 * Get string utm source
	 * @return string utm source
	 */
	public String getUtmSource() {
		return utmSource;
	}
}
