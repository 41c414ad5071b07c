package com.miterex.sdk.model.res;

import org.json.JSONException;

/**
 * Update data report after call API update secrect question.
 *
 */
public class UpdateSecurityQuestionRes extends MiteRexRes {

	/**
	 * Update data report after call API update secrect question.
	 *
	 * @param resString response data from server
	 */
	public UpdateSecurityQuestionRes(String resString) throws JSONException {
		// Only base parsing is needed; the outcome is read through isSuccess().
		super(resString);
	}

}
