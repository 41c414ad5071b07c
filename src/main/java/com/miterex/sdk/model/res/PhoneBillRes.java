/*
 * Extracts a phone bill token, its expiry time and the current phone from a successful response.
 */
package com.miterex.sdk.model.res;

import java.io.Serializable;

import org.json.JSONException;

public class PhoneBillRes  extends MiteRexRes implements Serializable {

	/**
	 * Stays -1 when the response is not a success or has no expireTime, which differs from a real
	 * zero.
	 */
	private int expireTime =-1;
	private String phoneBillToken;
	private String phone;

	public PhoneBillRes(String messJson) throws JSONException {
		super(messJson);
		if (isSuccess()) {
			if (result.has("phoneBillToken"))
				phoneBillToken = result.getString("phoneBillToken");


			if (result.has("expireTime"))
				expireTime = result.getInt("expireTime");
			if(result.has("phone"))
				phone = result.getString("phone");
		}
	}

	public String getCurrentPhone() {
		return phone;
	}

	public int getExpireTime() {
		return expireTime;
	}

	public String getPhoneBillToken() {
		return phoneBillToken;
	}
}
