package com.miterex.sdk.model.res;

import org.json.JSONException;

/**
 * Class store response from request read message.
 *
 */
public class UpdateMessageRes extends MiteRexRes {

	/**
	 * Store response from request read message.
	 * 
	 * @param resString
	 *            response data from server
	 * @throws JSONException
	 */
	public UpdateMessageRes(String resString) throws JSONException {
		super(resString);
		if (isSuccess()) {
			// numberOfNewMessage stays 0 on failure or when "new" is absent, so 0 also covers an
			// unknown count.
			if (result.has("new"))
				numberOfNewMessage = result.getInt("new");

		}
	}

	/**
	 * Number of new messages.
	 */
	private int numberOfNewMessage;

	/**
	 * Get number of new messages.
	 * 
	 * @return Number of new messages.
	 */
	public int getNumberOfNewMessage() {
		return numberOfNewMessage;
	}
}
