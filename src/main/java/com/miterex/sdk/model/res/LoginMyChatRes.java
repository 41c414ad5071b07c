/*
 * Parses a login reply: the session token and user info on success, or the optional wait time on
 * failure.
 */
package com.miterex.sdk.model.res;

import com.miterex.sdk.internal.Logger;

import org.json.JSONException;

public class LoginMyChatRes extends MiteRexRes {
    private String token;
    private UserInfo userInfo;
    private int waitTime;

    public LoginMyChatRes(String messJson) throws JSONException {
        super(messJson);
        // The raw response carries a session token, so only the outcome is logged
        Logger.debug(this, "LoginMyChatRes: success=" + isSuccess());
        if (isSuccess()) {
            // Both token and userInfo must be present on success, or construction throws
            // JSONException.
            token = result.getString("token");
            userInfo = new UserInfo(result.getJSONObject("userInfo").toString());

        } else {
            if (result != null) {
                // A failure without a result object or without waitTime leaves waitTime at zero.
                if (result.has("waitTime"))
                    waitTime = result.getInt("waitTime");
            }
        }

    }


    public String getToken() {
        return token;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public int getWaitTime() {
        return waitTime;
    }
}
