package com.miterex.sdk.model.res;

import com.miterex.sdk.MiteRexSdkApplication;
import com.miterex.sdk.R;
import com.miterex.sdk.internal.data.ResourceProvider;
import com.miterex.sdk.internal.Logger;
import com.miterex.sdk.utils.PrefsUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Default response from RestAPI.
 */
public class MiteRexRes {
    protected int returnCode;
    protected String returnMessage;
    protected JSONObject result;
    protected JSONObject params;
    protected int isUpdateSecretQA = 0;
    protected String needUpdateInfo;

    public 	MiteRexRes(){
    }

    /**
     * Default constructor to parse json to local object. JSON has format like
     * the following:
     * <pre>{ "returnCode": 1, "returnMessage": "API description here.",
     * "result": { "token": "abcedfg" }, "params":{} }</pre>
     *
     * @param messJson json string
     * @throws JSONException throw exception if parse fails
     */
    public MiteRexRes(String messJson) throws JSONException {
        // The raw response may carry tokens, so only its size is logged
        Logger.debug(this, "Receive jsonString, length:" + (messJson == null ? -1 : messJson.length()));
        // A null body is reported as JSONException, so callers handle it like malformed JSON.
        if (messJson == null)
            throw new JSONException(ResourceProvider.getInstance().getString(R.string.no_response));
        JSONObject info = new JSONObject(messJson);

        // A missing returnCode leaves 0, which isSuccess treats as failure.
        if (info.has("returnCode")) {
            returnCode = info.getInt("returnCode");
        }

        if (info.has("returnMessage"))
            returnMessage = info.getString("returnMessage");

        // result stays null unless it is a JSON object; subclasses that skip the success check
        // guard on null.
        if (info.has("result") && (info.get("result") instanceof JSONObject)) {
            result = info.getJSONObject("result");
            // The preference flag records only whether the key exists, not its value, and is
            // rewritten on every response with an object result.
            if (result.has("isUpdateSecretQA")) {
                isUpdateSecretQA = result.getInt("isUpdateSecretQA");
                PrefsUtils.saveBoolean(MiteRexSdkApplication.getMiteRexAppContext(), "UPDATE_SECRECT_QA_CHECK", true);
            } else {
                PrefsUtils.saveBoolean(MiteRexSdkApplication.getMiteRexAppContext(), "UPDATE_SECRECT_QA_CHECK", false);
            }

            if (result.has("needUpdateInfo") && (result.get("needUpdateInfo") instanceof JSONObject))
                needUpdateInfo = result.getJSONObject("needUpdateInfo").toString();


        }

        // params must be an object when present, or parsing throws.
        if (info.has("params"))
            params = info.getJSONObject("params");
    }

    public int getIsUpdateSecretQA() {
        return isUpdateSecretQA;
    }

    public String getNeedUpdateInfo() {
        return needUpdateInfo;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String getReturnMessage() {
        return returnMessage;
    }

    /**
     * Check of this instance is success.
     *
     * @return true if API responds SUCCESS code.
     */
    public boolean isSuccess() {
        // Only code 1 counts as success.
        return returnCode == 1;
    }

    public void setSuccess(boolean success) {
        returnCode = success ? 1 : 0;
    }

    @Override
    public String toString() {
        return "Ret:" + returnCode + " message:" + returnMessage
                + " result:" + result + " params:" + params;
    }
}
