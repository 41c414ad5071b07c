/*
 * Holds the messages array from a successful message list response, or null when it is absent or
 * not an array.
 */
package com.miterex.sdk.model.res;

import org.json.JSONArray;
import org.json.JSONException;

public class MessageListRes extends MiteRexRes {

	JSONArray messageListJson;


	public MessageListRes(String messJson) throws JSONException {
		super(messJson);
		if (isSuccess()) {
			if (result.has("messages")
					&& (result.get("messages") instanceof JSONArray)) {
				messageListJson =result.getJSONArray("messages");
			}

		}

	}

	public JSONArray getMessageListJson() {
		return messageListJson;
	}

}
