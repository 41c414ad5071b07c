/*
 * Reads the user name, app info, phone bill and promotion list from a login check response. It
 * parses whenever a result object is present, even if the return code is not success.
 */
package com.miterex.sdk.model.res;

import com.miterex.sdk.internal.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginCheckRes extends MiteRexRes {

    private String userName;
    private JSONObject appInfo;
    private String facebookAppId;
    private String GATrackingId;
    private JSONObject phoneBill;
    private JSONArray promotionInfo;

    public LoginCheckRes(String messJson) throws JSONException {
        super(messJson);
        Logger.debug(this, "RegisterInfoRes:" + messJson);
        if (result != null) {

            if (result.has("userName"))
                userName = result.getString("userName");

            // facebookAppId is looked up inside appInfo, so it stays null when appInfo is absent
            // or lacks that key.
            if (result.has("appInfo")) {
                appInfo = result.getJSONObject("appInfo");
                if (appInfo.has("facebookAppId"))
                    facebookAppId = appInfo.getString("facebookAppId");
            }

            if (result.has("phoneBill")) {
                // phoneBill is read as a string and then parsed again, so its text must form a
                // JSON object or the constructor throws.
                phoneBill = new JSONObject(result.getString("phoneBill"));
            }

            if(result.has("promotion") && (result.get("promotion") instanceof JSONArray)){
                promotionInfo = result.getJSONArray("promotion");
            }
        }

    }

    public JSONObject getAppInfo() {
        return appInfo;
    }


    public String getFacebookAppId() {
        return facebookAppId;
    }

    /**
     * Looks up GATrackingId in appInfo at call time rather than in the constructor; without that
     * key the field stays null.
     */
    public String getGATrackingId() throws JSONException{
        if(appInfo.has("GATrackingId")){
            GATrackingId = appInfo.getString("GATrackingId");
        }
        return GATrackingId;
    }

    /**
     * Returns the parsed bill object, or null when the response had no phoneBill.
     */
    public JSONObject getPhoneBill() {

        if (phoneBill != null)
            return phoneBill;

        return null;
    }

    public JSONArray getPromotionInfo() {
        return promotionInfo;
    }

    public String getUserName() {
        return userName;
    }

}
