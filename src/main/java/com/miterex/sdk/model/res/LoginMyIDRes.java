/*
 * Parses a login reply into a session token and user info when successful, or a wait time when it
 * fails.
 */
package com.miterex.sdk.model.res;

import com.miterex.sdk.internal.Logger;

import org.json.JSONException;

public class LoginMyIDRes extends MiteRexRes {

    private String token;
    private UserInfo userInfo;
    private int waitTime;

    public LoginMyIDRes(String messJson) throws JSONException {
        super(messJson);
        // The raw response carries a session token, so only the outcome is logged
        Logger.debug(this, "LoginMyIDRes: success=" + isSuccess());
        if (isSuccess()) {
            // On success both keys are mandatory; if either is missing, JSONException ends
            // construction.
            token = result.getString("token");
            userInfo = new UserInfo(result.getJSONObject("userInfo").toString());
        } else {
            if (result != null) {
                // waitTime is read only from a failed reply that carries it; otherwise it remains
                // zero.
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
