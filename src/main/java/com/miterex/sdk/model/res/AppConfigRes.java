/*
 * Parses the server's app configuration into fields and also pushes parts of it into shared state:
 * the SDK singleton's payment flag and saved preferences for the project id, banner and help
 * links. Each constructor lets the superclass parse the envelope, then passes one JSON object to
 * setValue. setValue reads each key only when it is present, so absent keys leave fields null or
 * zero.
 */
package com.miterex.sdk.model.res;

import com.miterex.sdk.MiteRexSDK;
import com.miterex.sdk.MiteRexSdkApplication;
import com.miterex.sdk.internal.Logger;
import com.miterex.sdk.utils.PrefsUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AppConfigRes extends MiteRexRes {

    private String gameId;

    private String facebookAppID;
    private JSONObject paymentGate;
    private String maintenance;
    private String currency;
    private int minTransferCoin;
    private int minTransferMoney;
    private String fanPage;
    private String googleProjectId;
    private String oneSignalAppId;
    private String GATrackingId;

    /**
     * Applies config only from a successful envelope's result. On failure setValue never runs, so
     * the payment flag and preferences are left as they were.
     */
    public AppConfigRes(String messJson) throws JSONException {
        super(messJson);
        if (isSuccess())
            setValue(result);
    }

    /**
     * With isNoParam true, the whole response text is read as the config itself, so keys are taken
     * from the top level without the success check. The superclass parses the text first, so it
     * must be valid JSON in either mode.
     */
    public AppConfigRes(String messJson, boolean isNoParam) throws JSONException {
        super(messJson);
        if (isNoParam)
            setValue(new JSONObject(messJson));
        else {
            if (isSuccess())
                setValue(result);
        }

        Logger.debug(this, "RegisterInfoRes:" + messJson);
    }

    /**
     * Overwrites process-wide state on each call, so the most recently built config wins. A
     * present but non-numeric minTransferCoin or minTransferMoney makes getInt throw after earlier
     * values have already been applied.
     */
    private void setValue(JSONObject value) throws JSONException {
        if (value.has("paymentGate") && (value.get("paymentGate") instanceof JSONObject)) {
            paymentGate = value.getJSONObject("paymentGate");
            // An object under paymentGate enables payment; a missing key or any other type, such
            // as a string, disables it.
            MiteRexSDK.getInstance().setEnablePayment(true);
        } else {
            MiteRexSDK.getInstance().setEnablePayment(false);
        }

        if (value.has("gameId"))
            gameId = value.getString("gameId");


        if (value.has("facebookAppId"))
            facebookAppID = value.getString("facebookAppId");


        if (value.has("currency"))
            currency = value.getString("currency");


        if (value.has("fanPage"))
            fanPage = value.getString("fanPage");


        if (value.has("oneSignalAppId"))
            oneSignalAppId = value.getString("oneSignalAppId");

        if (value.has("googleProjectId"))
            googleProjectId = value.getString("googleProjectId");

        // Saved even when the key is absent, in which case googleProjectId is still null and that
        // is what gets stored.
        PrefsUtils.saveString(MiteRexSdkApplication.getMiteRexAppContext(), "google_project_id", googleProjectId);


        if (value.has("minTransferCoin")) {
            minTransferCoin = value.getInt("minTransferCoin");

        }

        if (value.has("minTransferMoney"))
            minTransferMoney = value.getInt("minTransferMoney");

        // A missing banner or helperLinks, or one that is not a JSON object, stores an empty
        // string, replacing whatever an earlier config saved.
        if(value.optJSONObject("banner") != null){
            PrefsUtils.saveString(MiteRexSdkApplication.getMiteRexAppContext(), "banner_info", value.optJSONObject("banner").toString());

        } else {
            PrefsUtils.saveString(MiteRexSdkApplication.getMiteRexAppContext(), "banner_info", "");
        }

        if(value.optJSONObject("helperLinks") != null){
            PrefsUtils.saveString(MiteRexSdkApplication.getMiteRexAppContext(), "help_link", value.optJSONObject("helperLinks").toString());

        } else {
            PrefsUtils.saveString(MiteRexSdkApplication.getMiteRexAppContext(), "help_link", "");
        }

        if(value.has("GATrackingId")){
            GATrackingId = value.getString("GATrackingId");
        }
        // maintenance is kept as JSON text and set only when the value is an object; otherwise it
        // stays null.
        if (value.has("maintenance") && (value.get("maintenance") instanceof JSONObject)){
            maintenance = value.getJSONObject("maintenance").toString();
        }
    }

    public String getCurrency() {
        return currency;
    }

    public String getFacebookAppID() {
        return facebookAppID;
    }

    public String getFanPage() {
        return fanPage;
    }

    public String getGATrackingId() {
        return GATrackingId;
    }

    public String getGameId() {
        return gameId;
    }

    public String getGoogleProjectId() {
        return googleProjectId;
    }

    public String getMaintenance() {
        return maintenance;
    }

    public int getMinTransferCoin() {
        return minTransferCoin;
    }

    public int getMinTransferMoney() {
        return minTransferMoney;
    }

    public String getOneSignalAppId() {
        return oneSignalAppId;
    }

    public JSONObject getPaymentGate() {
        return paymentGate;
    }
}
