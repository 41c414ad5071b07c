/*
 * Exposes login state, tokens, the user profile JSON, app configuration and promotion records as
 * typed getters and setters over a single DatabaseHelper, using fixed string keys in its key/value
 * table. init must be called before the other members: it creates the helper, writes logged-out
 * defaults on first run, and makes sure a device id exists. Most methods use the helper without a
 * null check and so throw NullPointerException before init. getUuid, getToken, isLoggedIn and
 * saveRewardPromotions instead return null, "", false or do nothing. The promotion methods pass
 * straight through to the helper.
 */
package com.miterex.sdk.internal.data;

import android.app.Activity;

import com.miterex.sdk.internal.Logger;
import com.miterex.sdk.internal.MiteRexSDKConfig;
import com.miterex.sdk.model.app.AppInfo;
import com.miterex.sdk.model.res.AppConfigRes;
import com.miterex.sdk.model.res.UserInfo;
import com.miterex.sdk.utils.MiscUtils;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class SessionManager {

    /**
     * Manage all storage needs
     */

    private static SessionManager instance = null;
    private DatabaseHelper store = null;

    /**
     * Creates the single instance on first call; the lock keeps two threads from each creating
     * one.
     */
    public static SessionManager getInstance() {
        if (instance == null) {
            synchronized (SessionManager.class) {
                if (instance == null)
                    instance = new SessionManager();
            }
        }
        return instance;
    }

    private SessionManager() {

    }

    public UserInfo getUserInfo() {
        return new UserInfo(store.get("USERINFO"));
    }

    public String getFanPageUrl() {
        return store.get("FAN_PAGE");
    }

    public String getFacebookAppId() {
        return store.get("FACEBOOK_APP_ID");
    }

    /**
     * A null or empty stored value both come back as "".
     */
    public String getPhoneBillInfo(){
        String bill = store.get("PHONE_BILL");
        return MiscUtils.isNullOrEmpty(bill) ? "" : bill;
    }

    /**
     * Any stored value that is not a JSON array, including a missing key or the empty string, is
     * caught and yields null.
     */
    public JSONArray getRewardPromotions() {
        JSONArray rewardPromotions;
        try {
            rewardPromotions = new JSONArray(store.get("REWARD_USER_PROMOTION"));
        } catch (Exception e) {
            rewardPromotions = null;
            Logger.debugMessage(e.getMessage());
        }
        return rewardPromotions;
    }

    public String getGuestToken() {
        return store.get("GUEST_TOKEN");
    }

    /**
     * The body runs only while store is null, so later calls, even with another Activity, keep the
     * first helper. A missing IS_LOGIN key is treated as a fresh database and gets logged-out
     * defaults; existing values are otherwise left untouched.
     */
    public void init(Activity context) {
        synchronized (SessionManager.class) {
            if (store == null) {
                store = new DatabaseHelper(context);

                if (store.get("IS_LOGIN") == null) {
                    store.putValue("IS_LOGIN", Boolean.toString(false));
                    store.putValue("LOGIN_TYPE", Integer.toString(0));
                    store.putValue("MYID", "");
                    store.putValue("MYTOKEN", "");
                    store.putValue("GUEST_TOKEN", "");
                    store.putValue("USERINFO", "");
                    store.putValue("LAST_CHECK_LOGIN", "0");
                }

                // This check is separate from the login defaults, so a device id is also filled in
                // when an existing database has none or has an empty one.
                if (MiscUtils.isNullOrEmpty(store.get("DEVICE_ID"))) {
                    store.putValue("DEVICE_ID", MiteRexSDKConfig.initDeviceID());
                }
            }
        }
    }

    public void saveRewardPromotions(JSONArray rewardPromotions){
        if (store != null) {
            // A null array is saved as "", which getRewardPromotions later fails to parse and
            // returns as null.
            if(rewardPromotions == null) store.putValue("REWARD_USER_PROMOTION", "");
            else store.putValue("REWARD_USER_PROMOTION", rewardPromotions.toString());
        }
    }

    /**
     * Reads the stored profile, overwrites these five fields and writes it back. On any exception
     * it only logs, and the stored profile stays as it was.
     */
    public void saveUserInfo(String name, String email, String phone, String address, String birthday) {
        try {
            UserInfo userInfo = new UserInfo(store.get("USERINFO"));
            userInfo.setEmail(email);
            userInfo.setPhone(phone);
            userInfo.setAddr(address);
            userInfo.setBirthDay(birthday);
            userInfo.setName(name);
            setUserInfoJson(userInfo.toString());
        } catch (Exception e) {
            Logger.debugMessage(e.getMessage());
        }
    }

    /**
     * Same read-modify-write as saveUserInfo; a failure leaves the stored profile unchanged.
     */
    public void activateUserInfo() {
        try {
            UserInfo userInfo = new UserInfo(store.get("USERINFO"));
            userInfo.setActive();
            setUserInfoJson(userInfo.toString());
        } catch (Exception e) {
            Logger.debugMessage(e.getMessage());
        }
    }

    /**
     * Returns false when the stored profile cannot be read or parsed.
     */
    public boolean isUserActive() {
        boolean result = false;
        try {
            UserInfo userInfo = new UserInfo(store.get("USERINFO"));
            result = userInfo.isActive();
        } catch (Exception e) {
            Logger.debugMessage(e.getMessage());
        }
        return result;
    }

    /**
     * A MyID login (type 1) or an activated account has a password of its own.
     */
    public boolean isUpgradedAccount() {
        return getLoginType() == 1 || isUserActive();
    }

    /**
     * Stores whole seconds since the epoch as decimal text; for example, 5,500 ms becomes 5 after
     * integer division.
     */
    public void updateLastCheckLogin() {
        Date now = new Date();
        int epoch = (int) (now.getTime() / 1000);
        store.putValue("LAST_CHECK_LOGIN", Integer.toString(epoch));
    }

    /**
     * A null config writes nothing. A null payment gate is stored as "", which getPaymentGate
     * turns into null.
     */
    public void saveAppConfig(AppConfigRes appConfig) {
        if (appConfig != null) {
            store.putValue("GAME_ID", appConfig.getGameId());

            if (appConfig.getPaymentGate() != null) {
                store.putValue("PAYMENT_GATE", appConfig.getPaymentGate().toString());
            } else {
                store.putValue("PAYMENT_GATE", "");
            }

            store.putValue("CURRENCY", appConfig.getCurrency());
            store.putValue("FAN_PAGE", appConfig.getFanPage());
        }
    }

    public String getCurrency() {
        return store.get("CURRENCY");
    }

    public String getUuid() {
        return (store != null) ? store.get("UUID") : null;
    }

    public String getGameId() {
        return store.get("GAME_ID");
    }

    public JSONObject getPaymentGate() {
        JSONObject paymentgate = null;
        try {
            paymentgate = new JSONObject(store.get("PAYMENT_GATE"));
        } catch (Exception e) {
            Logger.debugMessage(e.getMessage());
        }
        return paymentgate;
    }

    public boolean isLoggedIn() {
        return (store != null) ? Boolean
                .parseBoolean(store.get("IS_LOGIN")) : false;
    }

    public void setFacebookAppId(String appId) {
        store.putValue("FACEBOOK_APP_ID", appId);
    }

    public String getToken() {
        return (store != null) ? store.get("MYTOKEN") : "";
    }

    public String getUserId() {
        return store.get("MYID");
    }

    /**
     * Throws NumberFormatException if LOGIN_TYPE is missing or not an integer; init and logout
     * both set it to "0".
     */
    public int getLoginType() {
        return Integer.parseInt(store.get("LOGIN_TYPE"));
    }

    /**
     * Write-once: a non-empty stored UUID is kept and the argument is ignored.
     */
    public void setUuid(String uuid) {
        if (MiscUtils.isNullOrEmpty(store.get("UUID"))) {
            store.putValue("UUID", uuid);
        }
    }

    public void setDeviceId(String id) {
        store.putValue("DEVICE_ID", id);
    }

    public String getDeviceID(){
        return store.get("DEVICE_ID");
    }

    /**
     * Null or empty input is ignored, so this method cannot clear the value; logout does that.
     */
    public void setPhoneBill(String info){
        if(!MiscUtils.isNullOrEmpty(info)){
            store.putValue("PHONE_BILL", info);
        }
    }

    public void setUserId(String myid) {
        store.putValue("MYID", myid);
    }

    public void setUserInfoJson(String info) {
        store.putValue("USERINFO", info);
    }

    public void setToken(String token) {
        store.putValue("MYTOKEN", token);
    }

    public void setGuestToken(String token) {
        store.putValue("GUEST_TOKEN", token);
    }

    /**
     * Writes the same key as setGuestToken and overwrites the guest token.
     */
    public void replaceGuestToken(String token) {
        store.putValue("GUEST_TOKEN", token);
    }

    public void setLoginType(int type) {
        store.putValue("LOGIN_TYPE", Integer.toString(type));
    }

    /**
     * Logging in also records the check time; logging out leaves LAST_CHECK_LOGIN unchanged.
     */
    public void setLoggedIn(boolean value) {
        store.putValue("IS_LOGIN", Boolean.toString(value));
        if (value) {
            updateLastCheckLogin();
        }
    }

    /**
     * The helper's false result for an existing package is dropped, so a duplicate insert is
     * skipped without notice.
     */
    public void insertPromotion(AppInfo promotion) {
        store.insertPromotion(promotion);
    }

    public void updatePromotion(AppInfo promotion) {
        store.updatePromotionState(promotion);
    }

    public void updateClick(AppInfo promotion) {
        store.updateClickInfo(promotion);
    }

    public boolean hasPromotion(String packageName) {
        return store.hasPromotion(packageName);
    }

    public AppInfo findPromotion(String packageName) {
        return store.findPromotion(packageName);
    }

    /**
     * Resets the same login keys that init seeds, plus PHONE_BILL. It keeps GUEST_TOKEN,
     * DEVICE_ID, UUID and the app configuration.
     */
    public void logout() {
        store.putValue("IS_LOGIN", Boolean.toString(false));
        store.putValue("LOGIN_TYPE", Integer.toString(0));
        store.putValue("MYID", "");
        store.putValue("MYTOKEN", "");
        store.putValue("USERINFO", "");
        store.putValue("LAST_CHECK_LOGIN", "0");
        store.putValue("PHONE_BILL", "");
    }
}
