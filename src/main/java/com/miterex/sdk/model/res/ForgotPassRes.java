/*
 * Extracts the password reset token and its expiry time from a successful forgot-password
 * response.
 */
package com.miterex.sdk.model.res;

import org.json.JSONException;

public class ForgotPassRes extends MiteRexRes {

    public ForgotPassRes(String messJson) throws JSONException {
        super(messJson);
        if (isSuccess()) {
            if (result.has("forgotPasswordToken"))
                forgotPasswordToken = result.getString("forgotPasswordToken");


            if (result.has("expireTime"))
                expireTime = result.getInt("expireTime");
        }

    }


    /**
     * These fields have no initializers, so they stay null and zero unless a successful response
     * supplies them.
     */
    private int expireTime;
    private String forgotPasswordToken;

    public int getExpireTime() {
        return expireTime;
    }

    public String getForgotPasswordToken() {
        return forgotPasswordToken;
    }
}
