/*
 * Builds the account.resetPassword call from a forgot-password token and a new password, with an
 * md5 input of type, method, secret key, app id, token and new password joined by underscores.
 */
package com.miterex.sdk.model.request;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ResetPasswordRequest extends ApiRequest{
	private String forgotPasswordToken;
	private String newPassword;
	public ResetPasswordRequest(String token, String newPassword) {
		super("account", "resetPassword");
		this.forgotPasswordToken = token;
		this.newPassword = newPassword;
	}
	@Override
	protected String buildAuthCode() {
		return md5(type + "_" + method + "_" + MiteRexSDKConfig.SECRET_KEY + "_"
				+ MiteRexSDKConfig.APP_ID + "_" + forgotPasswordToken + "_" + newPassword);
	}

	@Override
	public String getQuery() throws UnsupportedEncodingException {
		// The new password is sent under the name password and the token under
		// forgotPasswordToken; buildLogParams output closes the query.
		return String.format("do=%s&authCode=%s&appId=%s&forgotPasswordToken=%s&password=%s%s",
				URLEncoder.encode(type + '.' + method, "UTF-8"),
				URLEncoder.encode(buildAuthCode(), "UTF-8"),
				URLEncoder.encode(MiteRexSDKConfig.APP_ID, "UTF-8"),
				URLEncoder.encode(forgotPasswordToken, "UTF-8"),
				URLEncoder.encode(newPassword, "UTF-8"),
				buildLogParams());
	}
}
