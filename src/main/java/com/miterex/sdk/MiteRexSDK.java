/*
 * Serves as the app's single entry point to the SDK. initialize binds a host activity, registers
 * this object on the shared event bus and runs one-time setup. Login, payment and account screens
 * are all launched as LoginActivity with a flag extra and a request code. onActivityResult routes
 * results by request code to the login or payment handler and on to the app's MiteRexSDKListener,
 * while onEvent turns bus events into screen launches. A successful login runs welcomeUser, which
 * notifies the listener, checks a reward promotion in the background and shows a banner once its
 * image loads.
 */
package com.miterex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.notifications.NotificationsManager;
import com.miterex.sdk.activity.LoginActivity;
import com.miterex.sdk.internal.HttpClient;
import com.miterex.sdk.internal.Logger;
import com.miterex.sdk.internal.ServiceLocator;
import com.miterex.sdk.internal.TrackingManager;
import com.squareup.otto.Subscribe;
import com.miterex.sdk.internal.image.SimpleImageLoader;
import com.miterex.sdk.internal.data.ResourceProvider;
import com.miterex.sdk.internal.data.SessionManager;
import com.miterex.sdk.model.event.BaseEvent;
import com.miterex.sdk.model.event.DataEvent;
import com.miterex.sdk.model.event.ReferrerEvent;
import com.miterex.sdk.model.event.ResumeEvent;
import com.miterex.sdk.model.event.ShareEvent;
import com.miterex.sdk.model.request.EnterGameLog;
import com.miterex.sdk.model.request.LogoutRequest;
import com.miterex.sdk.model.request.PromotionConditionRequest;
import com.miterex.sdk.model.res.Banner;
import com.miterex.sdk.model.res.PromotionConditionRes;
import com.miterex.sdk.uisdk.base.BaseActivity;
import com.miterex.sdk.uisdk.dialog.BannerDialog;
import com.miterex.sdk.uisdk.dialog.NewsDialog;
import com.miterex.sdk.uisdk.dialog.RewardDialog;
import com.miterex.sdk.utils.AppUtils;
import com.miterex.sdk.utils.Callback;
import com.miterex.sdk.utils.MiscUtils;
import com.miterex.sdk.utils.PrefsUtils;
import com.miterex.sdk.utils.TaskCallback;

import java.lang.reflect.Constructor;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This is top class of MiterexSDK
 */
public class MiteRexSDK implements SimpleImageLoader.ImageLoadCallback {
    public static final String TAG = "MiteRexSDK";
    /**
     * Created on the first getInstance call; every caller then shares this one object and its
     * state.
     */
    private static MiteRexSDK instance = null;

    //------------------- FIELD -------------------
    private boolean isInitialized = false;

    /**
     * Listener - Use for listening login and logout results
     */
    private MiteRexSDKListener listener;

    /**
     * Activity is used to show dialog and start SDK screens
     */
    private Activity activity;


    /**
     * Read through isEnableDebug; MiteRexSdkApplication.onCreate sets it to false through
     * setDebug.
     */
    private boolean enableDebug = false;
    /**
     * Payment, promotion, news and settings all start enabled until the app turns them off; only
     * enablePayment is checked inside this class, by showPaymentWithPackageID.
     */
    private boolean enablePayment = true;
    private boolean enablePromotion = true;
    private boolean enableNews = true;
    private boolean enableSetting = true;
    /**
     * True while this object is registered on the bus; initialize sets it and onDestroy clears it,
     * so register and unregister each run once per cycle.
     */
    private boolean checkEventBusRegistered = false;
    /**
     * Built in initSDK from the default locale, e.g. language en and country US give "en-US"; null
     * until initialize has run once.
     */
    private String nativeLanguage;
    /**
     * Holds the banner shown after login so that onDestroy can dismiss it.
     */
    private BannerDialog bannerDialog = null;

    /**
     * Build MiteRexSDK object
     */
    public static MiteRexSDK getInstance() {
        // The first call creates the instance and every later call returns that same object.
        if (instance == null) {
            instance = new MiteRexSDK();
        }

        return instance;
    }

    /**
     * Init sdk to create some require connector and subscriber
     */
    private void initSDK() {
        // Uses the activity that initialize stores just before calling initSDK.
        ResourceProvider.getInstance().initialize(activity);
        SessionManager.getInstance().init(activity);
        // Computed once, so a later change of device locale is not picked up.
        nativeLanguage = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
        TrackingManager.getInstance().logEvent("app_start");
        TrackingManager.getInstance().trackDevice();
    }

    /**
     * Set value for listener
     */
    public void setMiteRexSDKListener(MiteRexSDKListener listener) {
        this.listener = listener;
    }

    public MiteRexSDKListener getMiteRexSDKListener() {
        return listener;
    }

    /**
     * Enable or disable debug mode in SDK
     *
     * @param enableDebug : true will enable debug mode, false otherwise.
     */
    public void setDebug(boolean enableDebug) {
        Log.i(TAG, "setDebug (enableDebug = " + enableDebug + ")");
        this.enableDebug = enableDebug;
    }

    /**
     * Set enable payment or not
     *
     * @param enablePayment
     */
    public void setEnablePayment(boolean enablePayment) {
        this.enablePayment = enablePayment;
    }

    /**
     * Allow user to show and access payment page.
     *
     * @return true to enable payment page, false otherwise.
     */
    public boolean allowPayment() {
        return enablePayment;
    }

    /**
     * Set enable show promotion or not
     *
     * @param enablePromotion
     */
    public void setEnablePromotion(boolean enablePromotion) {
        this.enablePromotion = enablePromotion;
    }

    /**
     * Allow user to show and access Promotion page.
     *
     * @return true to enable Promotion page, false otherwise.
     */
    public boolean allowShowPromotion() {
        return enablePromotion;
    }

    /**
     * Set enable show News or not
     *
     * @param enableNews
     */
    public void setEnableNews(boolean enableNews) {
        this.enableNews = enableNews;
    }

    /**
     * Allow user to show and access News page.
     *
     * @return true to enable News page, false otherwise.
     */
    public boolean allowShowNews() {
        return enableNews;
    }

    /**
     * Set enable show Setting or not
     *
     * @param enableSetting
     */
    public void setEnableSetting(boolean enableSetting) {
        this.enableSetting = enableSetting;
    }

    /**
     * Allow user to show and access Setting page.
     *
     * @return true to enable Setting page, false otherwise.
     */
    public boolean allowShowSettings() {
        return enableSetting;
    }

    /**
     * Open Login Page, After login success, the listener will contains return values.
     */
    public void login(Activity activity) {
        Log.i(TAG, "login");

        // Request code 101 makes onActivityResult send the result to handleLoginResult, which
        // calls welcomeUser on success.
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("ARG_CHECK_LOGIN", true);
        activity.startActivityForResult(intent, 101);
    }

    public void logout(final Activity activity, boolean enableShowLoginBack) {
        Log.i(TAG, "logout (enableShowLoginBack = " + enableShowLoginBack + ")");
        // Read before SessionManager.logout() so the background logout request below carries the
        // token, and the Facebook check sees the login type, of the session being ended.
        final String token = SessionManager.getInstance().getToken();
        final int loginType = SessionManager.getInstance().getLoginType();
        SessionManager.getInstance().logout();
        // The login screen is started before the listener hears onLoggedOut.
        if (enableShowLoginBack) {
            this.login(activity);
        }
        //call listener to share that user was logged out
        if (listener != null) {
            // The bubble is hidden only when a listener is set.
            listener.onLoggedOut();
            MiteRexServiceManager.getInstance().hideBubble();
        }

        // Only a saved login type of 3 also ends the Facebook LoginManager session.
        if (loginType == 3) {
            LoginManager.getInstance().logOut();
        }

        ServiceLocator.getBus().post(new ResumeEvent());
        // The server logout runs off the calling thread with the token captured above, because the
        // local session is already cleared by now.
        AppUtils.runAsync(new Callback() {
            @Override
            public void call() {
                LogoutRequest request = new LogoutRequest(token);
                HttpClient.getInstance().sendQuery(request);
            }
        });
        // An SDK screen (a BaseActivity) that asked for logout is closed; an app activity stays
        // open.
        if (activity instanceof BaseActivity) {
            activity.finish();
        }
    }

    public Activity getInitActivity() {
        return activity;
    }

    /**
     * Use this function when activity send some intent to this sdk, this sdk will base on
     * requestCode to identify action type and execute corresponding code blocks.
     *
     * @param requestCode: identify action type
     * @param resultCode   : result code
     * @param data         : some data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results that carry no Intent are dropped before any handler or listener sees them.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            // Codes match those used when screens are started: 101 login, 103 account, 104
            // payment. Both showSettings and showCoin use 105, so their results are handled as
            // payment results. Codes 102 and 106 to 112 fall to the default branch.
            case 101:
                handleLoginResult(data);
                break;
            case 103:
                Logger.debug(this, "Handle Account Result");
                break;
            case 104:
            case 105:
                handlePaymentResult(data);
                break;
            default:
                Logger.debugMessage("Could not found this action type in SDK:" + requestCode);
        }
    }

    private void handleLoginResult(Intent data) {
        if (listener == null) {
            Logger.error(this, "Not found listener");
            return;
        }
        // A missing RETURN_CODE reads as -1, so only an explicit 0 counts as success; any other
        // value notifies nothing.
        if (data.getIntExtra("RETURN_CODE", -1) == 0) {
            welcomeUser();
        }
    }

    private void handlePaymentResult(Intent data) {
        if (listener == null) {
            Logger.error(this, "Not found listener");
            return;
        }
        // Only success reaches the listener; other return codes produce no call at all.
        if (data.getIntExtra("RETURN_CODE", -1) == 0) {
            listener.onPaymentResult(true);
        }
    }

    /**
     * Return miterex language which is running on Device
     *
     * @return : language and country code of the device locale
     */
    public String getNativeLanguage() {
        return nativeLanguage;
    }

    /**
     * Return utm source of this app
     *
     * @return : utm source
     */
    public String getUtmSource() {
        return AppUtils.getUtmSource();
    }

    private void showNews() {
        Log.i(TAG, "showNews");
        // Shown over the activity stored by initialize, as with every private show method here.
        NewsDialog newsDialog = new NewsDialog(activity);
        newsDialog.show();
    }

    private void showSettings() {
        Log.i(TAG, "showSettings");
        // Settings uses request code 105, so its result goes through handlePaymentResult.
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("ARG_SHOW_SETTINGS", true);
        activity.startActivityForResult(intent, 105);
    }

    private void showPromotion() {
        Log.i(TAG, "showPromotion");
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("ARG_SHOW_PROMOTION", true);
        activity.startActivityForResult(intent, 102);
    }

    private void showCoin() {
        Log.i(TAG, "showCoin");
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("ARG_SHOW_COIN", true);
        activity.startActivityForResult(intent, 105);
    }

    private void showMailBox() {
        Log.i(TAG, "showPromotion");
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("ARG_SHOW_MAIL_BOX", true);
        activity.startActivityForResult(intent, 106);
    }

    private void showInformation() {
        Log.i(TAG, "showInformation");
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("ARG_SHOW_INFORMATION", true);
        activity.startActivityForResult(intent, 107);
    }

    private void showActiveAccount() {
        Log.i(TAG, "showActiveAccount");
        Intent accountIntent = new Intent(activity, LoginActivity.class);
        accountIntent.putExtra("ARG_ACTIVE_ACCOUNT", true);
        activity.startActivityForResult(accountIntent, 108);
    }

    private void showUpdateUserInfo() {
        Log.i(TAG, "showUpdateUserInfo");
        Intent accountIntent = new Intent(activity, LoginActivity.class);
        accountIntent.putExtra("ARG_USER_INFO", true);
        activity.startActivityForResult(accountIntent, 109);
    }

    private void showUpdateSecretQuestion() {
        Log.i(TAG, "showUpdateSecretQuestion");
        Intent accountIntent = new Intent(activity, LoginActivity.class);
        accountIntent.putExtra("ARG_SECRET_QUESTION", true);
        activity.startActivityForResult(accountIntent, 110);
    }

    private void showAccount() {
        Log.i(TAG, "showAccount");
        Intent accountIntent = new Intent(activity, LoginActivity.class);
        accountIntent.putExtra("ARG_SHOW_ACCOUNT", true);
        activity.startActivityForResult(accountIntent, 103);
    }

    private void openPromotionNotification(String promotionId) {
        Log.i(TAG, "openPromotionNotification");
        // A null or empty id opens nothing.
        if (!MiscUtils.isNullOrEmpty(promotionId)) {
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.putExtra("ARG_OPEN_PROMOTION_NOTIFICATION", true);
            intent.putExtra("PROMOTION_ID", promotionId);
            activity.startActivityForResult(intent, 112);
        }
    }

    private void openMailNotification(String cateId, String messageId) {
        Log.i(TAG, "openMailNotification");
        // Both ids must be non-empty, or the call does nothing.
        if (!MiscUtils.isNullOrEmpty(cateId) && !MiscUtils.isNullOrEmpty(messageId)) {
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.putExtra("ARG_OPEN_MAIL_NOTIFICATION", true);
            intent.putExtra("CATE_ID", cateId);
            intent.putExtra("MESSAGE_ID", messageId);
            activity.startActivityForResult(intent, 111);
        }
    }


    /**
     * Clear data in memory and unregister the event bus subscriber.
     */
    public void onDestroy() {
        try {
            Log.i(TAG, "onDestroy");
            synchronized (this) {
                TrackingManager.getInstance().logEvent("app_close");
                // Resets two stored flags to true so that the next run starts with them set.
                PrefsUtils.saveBoolean(getContext(), "bubble_clickabke", true);
                PrefsUtils.saveBoolean(getContext(), "first_call", true);
                // Dismisses and drops the post-login banner so it does not outlive the activity.
                if (bannerDialog != null) {
                    bannerDialog.dismiss();
                    bannerDialog = null;
                }
                // Unregisters only when registered and clears the flag, so a later initialize
                // registers again.
                if (checkEventBusRegistered) {
                    checkEventBusRegistered = false;
                    ServiceLocator.getBus().unregister(this);
                }
                MiteRexServiceManager.getInstance().recycle();
            }

        } catch (Exception e) {
            // Any failure during teardown is logged here and not rethrown.
            Logger.debugMessage(e.getMessage());
        }
    }

    /**
     * Hide bubble_small while onPause activity
     */
    public void onPause() {
        Log.i(TAG, "onPause");
        MiteRexServiceManager.getInstance().hideBubble();
    }

    /**
     * Get ServerID saved in preferences
     *
     * @return user server id
     */
    public String getServerID() {
        // Reads through the activity stored by initialize; returns "" when no id was saved.
        return PrefsUtils.getString(activity, "server_id", "");
    }

    /**
     * Set ServerID to sdk.
     *
     * @param serverID: the server id
     */
    public void setServerID(String serverID) {
        Log.i(TAG, "setServerID (serverID = " + serverID + ")");
        // Null or empty ids are ignored, leaving any saved id in place.
        if (!MiscUtils.isNullOrEmpty(serverID)) {
            PrefsUtils.saveString(activity, "server_id", serverID);
        }
    }

    private Context getContext() {
        return MiteRexSdkApplication.getMiteRexAppContext();
    }

    //----------------------- Event BUS --------------------------
    @Subscribe
    public void onEvent(BaseEvent event) {
        // Each event type number opens one screen, and unlisted types are ignored. Types 15 and 16
        // are cast to DataEvent and ReferrerEvent, so they must be posted as those subclasses.
        switch (event.getEventType()) {
            case 2:
                showNews();
                break;
            case 3:
                showSettings();
                break;
            case 4:
                showCoin();
                break;
            case 5:
                showPromotion();
                break;
            case 6:
                showMailBox();
                break;
            case 8:
                showInformation();
                break;
            case 12:
                showActiveAccount();
                break;
            case 14:
                showUpdateUserInfo();
                break;
            case 13:
                showUpdateSecretQuestion();
                break;
            case 16:
                ReferrerEvent referrerEvent = (ReferrerEvent) event;
                openPromotionNotification(referrerEvent.getReferrer());
                break;
            case 15:
                DataEvent dataEvent = (DataEvent) event;
                String data = dataEvent.getData();
                // Splits on "/" and uses parts 1 and 2; e.g. "mail/7/42" gives cateId "7" and
                // messageId "42", and part 0 is not read.
                String[] params = data.split("/");
                openMailNotification(params[1], params[2]);
                break;
            default:
                break;
        }
    }

    /**
     * Save and show bubble, and run a callback to MiteRexSDKListener
     */
    public void welcomeUser() {
        Log.i(TAG, "welcomeUser");
        ServiceLocator.getBus().post(new ShareEvent());
        // Clears the bubble views before the welcome message is shown.
        MiteRexServiceManager.getInstance().removeAllView();
        MiteRexServiceManager.getInstance().showWelcomeMessage();
        // Called without a null check; handleLoginResult checks the listener before this point.
        listener.onLoggedIn(SessionManager.getInstance().getUserInfo(), SessionManager.getInstance().getToken());
        checkRewardPromotion();
        Banner banner = AppUtils.getBannerInfo();
        // The image loads through SimpleImageLoader with this object as callback;
        // onFinishLoadingImage shows the dialog once the bitmap arrives.
        if (banner != null && !MiscUtils.isNullOrEmpty(banner.getImage())) {
            SimpleImageLoader simpleImageLoader = new SimpleImageLoader(getContext());
            simpleImageLoader.setCallback(this);
            simpleImageLoader.load(banner.getImage());
        }
    }

    private void checkRewardPromotion() {
        try {
            final JSONArray rewardPromotions = SessionManager.getInstance().getRewardPromotions();
            // The request runs only when the session holds reward promotions.
            if (rewardPromotions != null) {
                AppUtils.executeAsyncTask(new TaskCallback() {
                    // Carries the parsed response from runInBackground to onComplete; stays null
                    // if any step of the request or parsing fails.
                    PromotionConditionRes promotionCondition;

                    @Override
                    public void runInBackground() {
                        try {
                            JSONObject ext = new JSONObject();
                            ext.put("channel", AppUtils.getChannel());
                            // Only the first promotion and the first entry of its "condition"
                            // array are checked.
                            JSONObject promotion = rewardPromotions.getJSONObject(0);
                            String promotionId = promotion.optString("id");
                            String conditionId = promotion.getJSONArray("condition").getJSONObject(0).optString("id");
                            final PromotionConditionRequest request = new PromotionConditionRequest(promotionId, conditionId, SessionManager.getInstance().getToken(), ext.toString());
                            String result = HttpClient.getInstance().sendQuery(request);
                            // The response string is turned into a PromotionConditionRes through
                            // its public String constructor.
                            Constructor<PromotionConditionRes> constructor = PromotionConditionRes.class.getConstructor(String.class);
                            promotionCondition = constructor.newInstance(result);
                        } catch (Exception e) {
                            Logger.debugMessage(e.getMessage());
                        }

                    }

                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void onComplete() {
                        // A reward dialog appears only for user status 2 and only while an init
                        // activity is stored.
                        if (promotionCondition != null && promotionCondition.getUserStatus() == 2) {
                            if (getInitActivity() != null) {
                                RewardDialog dia = new RewardDialog(getInitActivity(), promotionCondition);
                                dia.show();
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            Logger.debugMessage(e.getMessage());
        }
    }

    @Override
    public void onPrepareLoadingImage() {

    }

    @Override
    public void onErrorLoadingImage() {

    }


    @Override
    public void onFinishLoadingImage(Bitmap bitmap) {
        // Skipped when no activity was stored; the banner info is read again here rather than
        // passed from welcomeUser.
        if (activity != null) {
            Banner banner = AppUtils.getBannerInfo();
            // Kept in the field so that onDestroy can dismiss it.
            bannerDialog = new BannerDialog(activity, bitmap, banner);
            bannerDialog.show();
        }
    }

    public void onResume(Activity activity) {
        try {
            Log.i(TAG, "onResume");
            // Facebook is set up only when an app id was saved, see
            // MiteRexSdkApplication.onCreate.
            if (FacebookSdk.isInitialized()) {
                AppEventsLogger.activateApp(MiteRexSdkApplication.getMiteRexAppContext());
            }
            if (SessionManager.getInstance().isLoggedIn()) {
                // The bubble comes back on resume only for a logged-in session; onPause hides it.
                MiteRexServiceManager.getInstance().showBubble();
            }

            // Reads the activity's current intent, which onNewIntent replaces so that a newer push
            // is seen here.
            Intent intent = activity.getIntent();
            if (intent != null) {
                Bundle pushBundle = intent.getBundleExtra("push");
                if (pushBundle != null) {
                    // Logs a notification open only when the intent carries a "push" bundle.
                    AppEventsLogger.newLogger(activity).logPushNotificationOpen(pushBundle, intent.getAction());
                }

                Bundle params = new Bundle();
                String time = MiscUtils.getCurrentDateTime();
                String channel = AppUtils.getChannel();

                // The app_open event carries the time, channel, user id and saved server id.
                String character = SessionManager.getInstance().getUserId();
                String server = getInstance().getServerID();
                params.putString("time", time);
                params.putString("channel", channel);
                params.putString("character", character);
                params.putString("server_id", server);

                // Depends on MiteRexSdkApplication.onCreate having run. Any exception in this
                // method is printed and the resume carries on.
                MiteRexSdkApplication.getMiteRexAppContext().getmFirebaseAnalytics().logEvent("app_open", params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean initialize(Activity activity) {
        Log.i(TAG, "initialize SDK");
        this.activity = activity;
        // Registers once until onDestroy unregisters; repeated initialize calls only replace the
        // stored activity.
        if (!checkEventBusRegistered) {
            ServiceLocator.getBus().register(this);
            checkEventBusRegistered = true;
        }
        if (activity != null) {
            NotificationsManager.presentCardFromNotification(activity);
        }
        // Runs on every call, unlike initSDK.
        MiteRexServiceManager.getInstance().initialize();
        if (!isInitialized) {
            initSDK();
            isInitialized = true;
        }
        // Always true at this point, since the block above sets it on the first call.
        return isInitialized;
    }

    public void startMiteRexSDKService() {
        // Same call that initialize makes, for restarting the service after stopMiteRexSDKService.
        MiteRexServiceManager.getInstance().initialize();
    }

    public void stopMiteRexSDKService() {
        // Same release that onDestroy performs.
        MiteRexServiceManager.getInstance().recycle();
    }

    public boolean isEnableDebug() {
        return enableDebug;
    }

    public void trackEnterGame(final String character) {
        // Sends the log off the calling thread.
        AppUtils.runAsync(new Callback() {
            @Override
            public void call() {
                EnterGameLog log = new EnterGameLog(character);
                HttpClient.getInstance().sendQuery(log);
            }
        });
    }

    public void showPaymentWithPackageID(Activity activity, String packageId) {
        // Does nothing when payment is disabled or packageId is null or empty; request code 104
        // sends the result to handlePaymentResult.
        if (enablePayment && !MiscUtils.isNullOrEmpty(packageId)) {
            Log.i(TAG, "showPaymentActivityWithPackageID (packageId = " + packageId + ")");
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.putExtra("ARG_PACKAGE_NAME", packageId);
            intent.putExtra("ARG_SHOW_PAYMENT", true);
            activity.startActivityForResult(intent, 104);
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
        // Storing the new intent lets onResume's getIntent see it.
        activity.setIntent(intent);
        NotificationsManager.presentCardFromNotification(activity);
    }
}
