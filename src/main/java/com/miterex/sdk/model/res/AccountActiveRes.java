/*
 * Wraps an account activation response using only the superclass parsing.
 */
package com.miterex.sdk.model.res;

import org.json.JSONException;

public class AccountActiveRes extends MiteRexRes {
    public AccountActiveRes(String messJson) throws JSONException {
        super(messJson);
    }
}
