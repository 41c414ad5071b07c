package com.miterex.sdk.model.res;

import org.json.JSONException;

/**
 * Response data after call API reset password
 *
 */
public class ResetPasswordRes extends MiteRexRes {

	/**
	 * Store data after call API reset password
	 * 
	 * @param resString
	 *            response data from server
	 * @throws JSONException
	 */
	public ResetPasswordRes(String resString) throws JSONException {
		// Only base parsing is needed; the outcome is read through isSuccess().
		super(resString);
	}

}
