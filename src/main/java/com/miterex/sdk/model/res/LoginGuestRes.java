/*
 * Parses a guest login reply: on success the session token, guest token and user info, and on
 * failure an optional wait time.
 */
package com.miterex.sdk.model.res;

import com.miterex.sdk.internal.Logger;

import org.json.JSONException;

public class LoginGuestRes extends MiteRexRes {
    private String token;
    private String guestToken;
    private UserInfo userInfo;
    private int waitTime;

    public LoginGuestRes(String messJson) throws JSONException {
        super(messJson);
        // The raw response carries session tokens, so only the outcome is logged
        Logger.debug(this, "RegisterInfoRes: success=" + isSuccess());
        if (isSuccess()) {
            // On success, token, userInfo and guestToken are all required; a missing one makes the
            // getter throw JSONException.
            token = result.getString("token");
            userInfo = new UserInfo(result.getJSONObject("userInfo").toString());
            guestToken = result.getString("guestToken");
        } else {
            if (result != null) {
                // waitTime stays zero when the failed reply has no result object or no waitTime
                // key.
                if (result.has("waitTime"))
                    waitTime = result.getInt("waitTime");
            }
        }

    }


    public String getGuestToken() {
        return guestToken;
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
