/*
 * Wraps a password change response; all parsing happens in the superclass constructor.
 */
package com.miterex.sdk.model.res;

import org.json.JSONException;

public class AccountChangePasswordRes  extends MiteRexRes {
    public AccountChangePasswordRes(String messJson) throws JSONException {
        super(messJson);
    }

}
