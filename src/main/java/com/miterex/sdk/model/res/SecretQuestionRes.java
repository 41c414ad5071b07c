package com.miterex.sdk.model.res;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Store list secret question
 * 
 *
 */
public class SecretQuestionRes extends MiteRexRes {

	/**
	 * Store list secret question from server
	 * @param resString
	 * @throws JSONException
	 */
	public SecretQuestionRes(String resString) throws JSONException {
		super(resString);
	}

	/**
	 * Get list secret question
	 * @return return list secret question. 
	 */
	public JSONObject getQuestionList (){
		// Returns the base result object itself, so changes by the caller affect this response.
		return result;
	}
	
}
