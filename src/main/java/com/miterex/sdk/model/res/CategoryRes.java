/*
 * Pulls the category list, the first message page and the unread message count out of a successful
 * response.
 */
package com.miterex.sdk.model.res;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryRes extends MiteRexRes{
	private JSONArray categoryArr;
	private JSONArray messageArr;
	private int messageUnread;
	public CategoryRes(String messJson) throws JSONException {
		super(messJson);
		if(isSuccess()){
			if(result.has("category") && (result.get("category") instanceof JSONArray)){
				categoryArr =result.getJSONArray("category");
			}
			
			if(result.has("messagePage") && (result.get("messagePage") instanceof JSONObject)){
				// A messagePage object must itself hold a messages array, or getJSONArray throws
				// and construction fails.
				messageArr =result.getJSONObject("messagePage").getJSONArray("messages");
			}
			
			if(result.has("new")){
				// The unread count comes from the key named new; without it the count stays zero.
				messageUnread =result.getInt("new");
			}
			
		}
	}
	public JSONArray getCategoryArr() {
		return categoryArr;
	}
	public JSONArray getMessageArr() {
		return messageArr;
	}

	public int getMessageUnread() {
		return messageUnread;
	}
	
	

}
