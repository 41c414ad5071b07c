/*
 * Wraps an account info update response with only superclass parsing.
 */
package com.miterex.sdk.model.res;

import org.json.JSONException;

public class AccountUpdateInfoRes extends MiteRexRes {

    public AccountUpdateInfoRes(String messJson) throws JSONException {
        super(messJson);
    }


}
