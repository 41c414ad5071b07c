package com.miterex.sdk.model.res;

import org.json.JSONException;

/**
 * Envelope-only; acceptance is read from the inherited returnCode.
 */
public class LogSubmitRes extends MiteRexRes {
    public LogSubmitRes(String messJson) throws JSONException {
        super(messJson);
    }
}
