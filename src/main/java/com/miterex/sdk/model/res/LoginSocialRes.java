/*
 * Keeps the session token and user info from a successful social login; on failure both stay null.
 */
package com.miterex.sdk.model.res;

import org.json.JSONException;

public class LoginSocialRes extends MiteRexRes {
	private String token;
	private UserInfo userInfo;

	public LoginSocialRes(String messJson) throws JSONException {
		super(messJson);

		if (isSuccess()) {
			// Both keys are required on success, or JSONException is thrown.
			token = result.getString("token");
			userInfo = new UserInfo(result.getJSONObject("userInfo")
					.toString());
		}

	}

	public String getToken() {
		return token;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

}
