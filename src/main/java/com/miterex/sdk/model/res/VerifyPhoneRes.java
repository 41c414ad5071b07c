package com.miterex.sdk.model.res;

import org.json.JSONException;

/**
 * Class store phone and type from response data of server.
 * 
 *
 */
public class VerifyPhoneRes extends MiteRexRes {

	private String phone;

	private String type;

	public VerifyPhoneRes(String resString) throws JSONException {
		super(resString);
		// phone and type stay null when the response fails or the key is absent.
		if (isSuccess()) {
			if (result.has("phone"))
				phone = result.getString("phone");
			if (result.has("type"))
				type = result.getString("type");
		}
	}

	/**
	 * Get phone of user.
	 * 
	 * @return phone user.
	 */
	public String getPhone() {
		return phone;
	}

	/**
	 * Get type from the response.
	 * 
	 * @return the type.
	 * 
	 */
	public String getType() {
		return type;
	}

}
