package com.miterex.sdk.model.res;

import org.json.JSONException;

/**
 * Envelope-only response; the outcome comes from the inherited returnCode.
 */
public class LogoutRes extends MiteRexRes {
    public LogoutRes(String messJson) throws JSONException {
        super(messJson);
    }
}
