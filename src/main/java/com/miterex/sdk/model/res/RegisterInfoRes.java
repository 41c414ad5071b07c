package com.miterex.sdk.model.res;

import com.miterex.sdk.internal.Logger;

import org.json.JSONException;

/**
 * Response register infomation.
 *
 */
public class RegisterInfoRes extends MiteRexRes {

    /**
     * Instantiates a new register info res.
     *
     * @param resString the response string
     * @throws JSONException the JSON exception
     */
    public RegisterInfoRes(String resString) throws JSONException {
        super(resString);
        // The raw response carries the session token, so only the outcome is logged
        Logger.debug(this, "RegisterInfoRes:" + isSuccess());
        // On success both token and userInfo are required; a missing one throws JSONException.
        if (isSuccess()) {
            token = result.getString("token");
            // The user object is turned back into a string because UserInfo parses from a string.
            userInfo = new UserInfo(result.getJSONObject("userInfo").toString());
        } else {
            // On failure result may be null; waitTime stays 0 when none is sent.
            if (result != null && result.has("waitTime")) {
                waitTime = result.getInt("waitTime");
            }
        }

    }

    /** The token. */
    private String token;

    /** The user info. */
    private UserInfo userInfo;

    /** The wait time. */
    private int waitTime;

    /**
     * Gets the token.
     *
     * @return the token
     */
    public String getToken() {
        return token;
    }

    /**
     * Gets the user info.
     *
     * @return the user info
     */
    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Gets the wait time.
     *
     * @return the wait time
     */
    public int getWaitTime() {
        return waitTime;
    }

}
