/*
 * Hosts the SDK's login and account screens as a stack of fragments in one container, and hands
 * the login outcome back to the caller through setResult. On create it sizes the container, wires
 * the toolbar and waits for overlay permission on API 23+. With ARG_CHECK_LOGIN it validates the
 * stored session token or loads app config; without it, it passes the intent to LoginIntentRouter.
 * Both server paths pass through checkServerMaintenance before initialising Facebook with the
 * server's app id and storing config in SessionManager. Facebook login results arrive through the
 * FacebookCallback methods, and fragments drive navigation through setView, handleBackPress and
 * the enable methods.
 */
package com.miterex.sdk.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.iid.InstanceID;
import com.miterex.sdk.MiteRexSDK;
import com.miterex.sdk.MiteRexSdkApplication;
import com.miterex.sdk.R;
import com.miterex.sdk.internal.HttpClient;
import com.miterex.sdk.internal.LoginIntentRouter;
import com.miterex.sdk.internal.Logger;
import com.miterex.sdk.internal.RequestTask;
import com.miterex.sdk.internal.data.FileStorage;
import com.miterex.sdk.internal.data.ResourceProvider;
import com.miterex.sdk.internal.data.SessionManager;
import com.miterex.sdk.model.request.CheckLoginRequest;
import com.miterex.sdk.model.request.GetAppInfoRequest;
import com.miterex.sdk.model.request.LogRecordRequest;
import com.miterex.sdk.model.request.SocialLoginRequest;
import com.miterex.sdk.model.res.AppConfigRes;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.LoginCheckRes;
import com.miterex.sdk.model.res.LoginSocialRes;
import com.miterex.sdk.model.res.MiteRexRes;
import com.miterex.sdk.model.res.PaymentPackageInfoRes;
import com.miterex.sdk.model.res.TrackRecordRes;
import com.miterex.sdk.uisdk.account.UpdateInformationFragment;
import com.miterex.sdk.uisdk.base.BaseActivity;
import com.miterex.sdk.uisdk.dialog.MessageDialog;
import com.miterex.sdk.uisdk.login.LoginFragment;
import com.miterex.sdk.utils.AppUtils;
import com.miterex.sdk.utils.Callback;
import com.miterex.sdk.utils.DialogUtils;
import com.miterex.sdk.utils.MiscUtils;
import com.miterex.sdk.utils.PrefsUtils;

import java.io.IOException;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements FacebookCallback<LoginResult> {

    public static final String ARG_SHOW_LOGIN = "ARG_SHOW_LOGIN";
    public static final String ARG_PACKAGE_NAME = "ARG_PACKAGE_NAME";
    public static final String ARG_USER_INFO = "ARG_USER_INFO";
    public static final String ARG_SHOW_ACCOUNT = "ARG_SHOW_ACCOUNT";
    public static final String ARG_SHOW_PAYMENT = "ARG_SHOW_PAYMENT";
    public static final String ARG_SHOW_COIN = "ARG_SHOW_COIN";
    public static final String ARG_SHOW_SETTINGS = "ARG_SHOW_SETTINGS";
    public static final String ARG_OPEN_MAIL_NOTIFICATION = "ARG_OPEN_MAIL_NOTIFICATION";
    public static final String ARG_SHOW_MAIL_BOX = "ARG_SHOW_MAIL_BOX";
    public static final String ARG_SHOW_PROMOTION = "ARG_SHOW_PROMOTION";
    public static final String ARG_ACTIVE_ACCOUNT = "ARG_ACTIVE_ACCOUNT";
    public static final String ARG_OPEN_PROMOTION_NOTIFICATION = "ARG_OPEN_PROMOTION_NOTIFICATION";
    public static final String ARG_SHOW_INFORMATION = "ARG_SHOW_INFORMATION";
    public static final String ARG_SECRET_QUESTION = "ARG_SECRET_QUESTION";
    public static final String ARG_CHECK_LOGIN = "ARG_CHECK_LOGIN";
    /**
     * onActivityResult matches this code to choose between recreating the activity and parsing the
     * result as a Facebook protocol response.
     */
    public static final int OVERLAY_PERMISSION_REQ_CODE = 5469;
    /**
     * Static and created when the class loads, so it is bound to the looper of the thread that
     * first loads this class. All instances share it, and getHandler exposes it.
     */
    private static Handler handler = new Handler();
    /**
     * Empty means no package-based payment; isPaymentWithPackage tests for a non-empty value.
     */
    private String packageName = "";
    private PaymentPackageInfoRes packageInfo;
    /**
     * Called from onActivityResult only when a Facebook result bundle reports object_is_liked as
     * true.
     */
    private FbLikeListener likeListener;
    private BackPressListener backPressListener;
    private FrameLayout btnBack;
    private FrameLayout btnClose;
    /**
     * Stays null until initFacebookSDK receives a non-empty app id, which is why onActivityResult
     * checks it before forwarding results.
     */
    private CallbackManager callbackManager;
    private LinearLayout llToolbar;

    /**
     * Set on pause so the next onResume tells the SDK listener to resume the game, once for each
     * pause.
     */
    private boolean activityPaused = false;

    public interface FbLikeListener {
        void onLikeActionResponse(String response);
    }

    public interface BackPressListener {
        void onBackPress();
    }

    /**
     * Left empty so the system back key does nothing. The toolbar back button pops screens through
     * handleBackPress instead.
     */
    @Override
    public void onBackPressed() {

    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_miterex_sdk);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Must run before any setView call, which uses the views this step and setupToolbar look
        // up.
        setupContainerDimention();

        setupToolbar();

        configLang();

        // On API 23+ without overlay permission, onCreate stops here, after the toolbar and language
        // are set up and before routing. The OVERLAY_PERMISSION_REQ_CODE branch of onActivityResult
        // recreates the activity once the permission is granted, and this onCreate then goes on.
        // The settings screen runs in this task: one started for a result in a new task would
        // answer with a cancel at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
            return;
        }

        // Started before routing and runs in the background, so routing does not wait for the utm
        // source.
        getUtmSource();

        // With ARG_CHECK_LOGIN, a logged-in user's token is validated first, and anyone else gets
        // app config and LoginFragment. Without it, Facebook is set up from the cached app id and
        // the router picks the screen from the intent.
        if (getIntent().getBooleanExtra(ARG_CHECK_LOGIN, false)) {
            if (SessionManager.getInstance().isLoggedIn()) {
                checkLogin();
            } else {
                loadAppConfig();
            }
        } else {
            initFacebookSDK(SessionManager.getInstance().getFacebookAppId());
            LoginIntentRouter intentRouter = new LoginIntentRouter(this);
            intentRouter.routeIntent(getIntent());
        }

    }

    /**
     * Reads the "action" field from a JSON file stored under the package name, sends it in a "get"
     * LogRecordRequest, and caches the returned utm source only if the response succeeds with a
     * non-empty one. A missing file, a missing field or a failed request is only logged.
     */
    private void getUtmSource() {
        AppUtils.runAsync(new Callback() {
            @Override
            public void call() {
                try {
                    JSONObject json = FileStorage.getInstance().withContext(LoginActivity.this).loadJson(AppUtils.getPackageName());
                    String action = json.getString("action");
                    LogRecordRequest requestTrackRecord = new LogRecordRequest("get", action, "");
                    TrackRecordRes res = new TrackRecordRes(HttpClient.getInstance().sendQuery(requestTrackRecord));
                    if (res != null && res.isSuccess() && !MiscUtils.isNullOrEmpty(res.getUtmSource())) {
                        AppUtils.cacheUtmSource(res.getUtmSource());
                    }
                } catch (Exception e) {
                    Logger.debugMessage(e.getMessage());
                }
            }
        });
    }

    /**
     * Validates the stored token with the server. An empty token falls back to loadAppConfig, so
     * the user ends on LoginFragment. This method is also the retry action of the error dialog.
     */
    private void checkLogin() {
        final String token = SessionManager.getInstance().getToken();
        if (!MiscUtils.isNullOrEmpty(token)) {
            CheckLoginRequest request = new CheckLoginRequest(token, 1);
            RequestTask checkLoginRS = new RequestTask<>(LoginActivity.this, LoginCheckRes.class, new RequestTask.ResultCallback<LoginCheckRes>() {
                @Override
                public void onError(ErrorRes error) {
                    handleErrorAfterCheckLogin(error);
                }

                @Override
                public void onSuccess(LoginCheckRes result) {
                    // A maintenance notice stops the flow here: nothing is stored, and the
                    // activity stays on the dialog.
                    if (!checkServerMaintenance(result)) {
                        initFacebookSDK(result.getFacebookAppId());

                        SessionManager.getInstance().setLoggedIn(true);
                        SessionManager.getInstance().setFacebookAppId(result.getFacebookAppId());

                        storeAppConfigWhenCheckLogin(result);

                        finishWithLoginedInformation(result);
                    }
                }
            });
            checkLoginRS.execute(request);
        } else {
            loadAppConfig();
        }
    }

    /**
     * Returns true only when the config's maintenance JSON has status 1, after showing its message
     * if that message is non-empty. A LoginCheckRes has its config rebuilt from its app-info JSON;
     * an AppConfigRes is used as is. Null input, no config, empty maintenance text or any parse
     * error, such as a missing status, returns false and lets startup go on. Example:
     * {"status":1,"message":"Back soon"} shows a notice and returns true; {"status":0} returns
     * false.
     */
    private boolean checkServerMaintenance(MiteRexRes res) {
        if (res == null) {
            return false;
        }
        try {
            AppConfigRes appConfig = null;
            if (res instanceof LoginCheckRes) {
                String strAppInfo = ((LoginCheckRes) res).getAppInfo().toString();
                if (!MiscUtils.isNullOrEmpty(strAppInfo)) {
                    appConfig = new AppConfigRes(strAppInfo, true);
                }
            } else if (res instanceof AppConfigRes) {
                appConfig = (AppConfigRes) res;
            }

            if (appConfig == null) {
                return false;
            }

            if(MiscUtils.isNullOrEmpty(appConfig.getMaintenance())) {
                return false;
            }

            JSONObject maintenanceJson = new JSONObject(appConfig.getMaintenance());
            if (maintenanceJson.getInt("status") == 1) {
                String strMsg = maintenanceJson.optString("message");
                if (!MiscUtils.isNullOrEmpty(strMsg)) {
                    DialogUtils.showSimpleDialog(LoginActivity.this, getString(R.string.notice), strMsg);
                }
                return true;
            }
        } catch (Exception e) {
            Logger.debugMessage(e.getMessage());
        }
        return false;
    }

    /**
     * Copies the phone bill text, reward promotions and app config from a check-login response
     * into SessionManager, skipping each part that is null or empty. It is also applied to an
     * error response's body. An exception stops the remaining steps and is only logged, so parts
     * already saved stay saved.
     */
    private void storeAppConfigWhenCheckLogin(LoginCheckRes result) {
        try {
            if (result != null) {
                if(result.getPhoneBill() != null) {
                    final String strPhoneBill = result.getPhoneBill().toString();
                    if(!MiscUtils.isNullOrEmpty(strPhoneBill)) {
                        SessionManager.getInstance().setPhoneBill(strPhoneBill);
                    }
                }

                JSONArray promotionInfo = result.getPromotionInfo();
                if (promotionInfo != null) {
                    SessionManager.getInstance().saveRewardPromotions(promotionInfo);
                }

                if(!MiscUtils.isNullOrEmpty(result.getAppInfo().toString())) {
                    AppConfigRes appConfigRes = new AppConfigRes(result.getAppInfo().toString(), true);
                    SessionManager.getInstance().saveAppConfig(appConfigRes);
                }
            }
        } catch (Exception ex) {
            Logger.debugMessage(ex.getMessage());
        }
    }

    /**
     * Used when there is no valid session. Success without maintenance initialises Facebook,
     * stores the config and pushes LoginFragment, which hides the toolbar.
     */
    private void loadAppConfig() {
        GetAppInfoRequest requestApp = new GetAppInfoRequest();
        RequestTask getAppInfoRS = new RequestTask<>(LoginActivity.this, AppConfigRes.class, new RequestTask.ResultCallback<AppConfigRes>() {
            @Override
            public void onError(ErrorRes error) {
                handleErrorAfterLoadAppConfig(error);
            }

            @Override
            public void onSuccess(AppConfigRes result) {
                if (!checkServerMaintenance(result)) {
                    initFacebookSDK(result.getFacebookAppID());
                    SessionManager.getInstance().setFacebookAppId(result.getFacebookAppID());

                    SessionManager.getInstance().saveAppConfig(result);
                    setView(LoginFragment.newInstance(), true, null);
                }
            }
        });
        getAppInfoRS.execute(requestApp);
    }

    private void handleErrorAfterCheckLogin(ErrorRes error) {
        // These two codes end the stored session. When the error also carries a body, the branch
        // below then loads app config instead of showing the retry dialog.
        if (error.getCode() == -1504 || error.getCode() == -1506) {
            SessionManager.getInstance().logout();
        }

        // A body with any code except -1503 is stored as config, and an ended session then goes on
        // as a logged-out start. Any other error, with a body or not, shows the retry dialog.
        if (error.getBody() != null && error.getCode() != -1503) {
            storeAppConfigWhenCheckLogin((LoginCheckRes) error.getBody());
            if (!SessionManager.getInstance().isLoggedIn()) {
                loadAppConfig();
            } else {
                showErrorInitAPI(error.getErrMsg());
            }
        } else {
            showErrorInitAPI(error == null ? getString(R.string.check_your_network) : error.getErrMsg());
        }
    }

    /**
     * A null error shows nothing, so the screen is left without a retry dialog.
     */
    private void handleErrorAfterLoadAppConfig(ErrorRes error) {
        if (error != null) {
            showErrorInitAPI(error.getErrMsg());
            Logger.debug(this, error.getErrMsg());
        }
    }

    /**
     * The only button retries checkLogin for both the session check and the config load; with no
     * token, checkLogin goes on to loadAppConfig. The dialog cannot be dismissed by touching
     * outside it.
     */
    private void showErrorInitAPI(String errMsg) {
        MessageDialog messageDialog = new MessageDialog(this, false, true);
        messageDialog.setTitleText(getString(R.string.notice));
        messageDialog.setMessageText(errMsg);
        messageDialog.setActionText(getString(R.string.try_again));
        messageDialog.setButtonListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                checkLogin();
            }
        });
        messageDialog.show();
        messageDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Does nothing for an empty app id, so callbackManager stays null and Facebook results are not
     * routed. Otherwise it initialises the SDK, registers this activity for login results, fetches
     * the push token in the background and requests deferred app-link data. Each call with an id
     * creates and registers a new CallbackManager.
     */
    private void initFacebookSDK(String facebookAppId) {

        Logger.debugMessage(facebookAppId);

        if (!MiscUtils.isNullOrEmpty(facebookAppId)) {
            MiteRexSdkApplication.getMiteRexAppContext().initFacebookSDK(facebookAppId, true);
            callbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(callbackManager, LoginActivity.this);

            AppUtils.runAsync(new Callback() {
                @Override
                public void call() {
                    // A token is requested only when a project id was saved. It is stored under
                    // "gcm_id" when it differs from the saved one, and is passed to
                    // AppEventsLogger whether or not it changed.
                    final String googleProjectId = PrefsUtils.getString(MiteRexSdkApplication.getMiteRexAppContext(), "google_project_id", "");
                    Logger.debugMessage(googleProjectId);
                    if (!MiscUtils.isNullOrEmpty(googleProjectId)) {
                        InstanceID instanceID = InstanceID.getInstance(LoginActivity.this);
                        try {
                            String token = instanceID.getToken(googleProjectId, "GCM", null);
                            Logger.debugMessage(token);
                            if (!MiscUtils.isNullOrEmpty(token)) {
                                AppEventsLogger.setPushNotificationsRegistrationId(token);
                                String currentToken = PrefsUtils.getString(MiteRexSdkApplication.getMiteRexAppContext(), "gcm_id", "");
                                if (MiscUtils.isNullOrEmpty(currentToken) || !token.equals(currentToken)) {
                                    PrefsUtils.saveString(MiteRexSdkApplication.getMiteRexAppContext(), "gcm_id", token);
                                    AppEventsLogger.setPushNotificationsRegistrationId(token);
                                }
                            }
                        } catch (IOException e) {
                            Logger.debugMessage(e.getMessage());
                        }
                    }
                }
            });


            // Unless the channel is fixed or install source 1111 is already stored, a utm_source
            // in the deferred target URI saves install source 4444, caches the source and notifies
            // the SDK listener. Exceptions are logged and dropped.
            AppLinkData.fetchDeferredAppLinkData(this, new AppLinkData.CompletionHandler() {
                @Override
                public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                    try {

                        Logger.debugMessage("google : " + appLinkData.getTargetUri().toString());

                        if (AppUtils.isChannelFixed()) {
                            Logger.debugMessage("channel fixed = true");
                            return;
                        }

                        if (AppUtils.getInstallUtmSource() == 1111 || appLinkData == null || appLinkData.getTargetUri() == null) {
                            return;
                        }

                        String strDeeplink = appLinkData.getTargetUri().toString();
                        if (!MiscUtils.isNullOrEmpty(strDeeplink)) {
                            Uri uri = Uri.parse(strDeeplink);
                            String utmSource = uri.getQueryParameter("utm_source");
                            if (!MiscUtils.isNullOrEmpty(utmSource)) {
                                Logger.debugMessage("fb : " + utmSource);
                                AppUtils.saveInstallUtmSource(4444);
                                AppUtils.cacheUtmSource(utmSource);
                                if (MiteRexSDK.getInstance().getMiteRexSDKListener() != null) {
                                    // Posted through the shared handler so the listener runs on
                                    // that handler's looper, and it reads the cached value back.
                                    LoginActivity.handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            MiteRexSDK.getInstance().getMiteRexSDKListener().onDetectUtmSource(AppUtils.getUtmSource());
                                        }
                                    });
                                }
                            }
                        }
                    } catch (Exception ex) {
                        Logger.debugMessage(ex.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Hides rather than removes the top fragment, so its state and views are kept when a back
     * press pops the new one.
     */
    private void removePreviousFragment(FragmentTransaction ft) {
        Fragment currFragment = getLastFragmentBackStack();
        if (currFragment != null) {
            ft.hide(currFragment);
        }
    }

    /**
     * Works because setView names each back stack entry after the fragment's class and adds the
     * fragment with the same tag.
     */
    private Fragment getLastFragmentBackStack() {
        int backStackIndex = getSupportFragmentManager().getBackStackEntryCount() - 1;
        if (backStackIndex < 0) {
            return null;
        }
        FragmentManager.BackStackEntry backTop = getSupportFragmentManager().getBackStackEntryAt(backStackIndex);
        String tag = backTop.getName();
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Pushes frgToShow onto the back stack over the hidden current fragment; args replace its
     * arguments even when they are null. Slide animations apply only when the stack already has
     * entries. LoginFragment hides the toolbar, and every other fragment shows it.
     */
    public void setView(Fragment frgToShow, boolean bAddbackStack, Bundle args) {
        try {
            if (frgToShow != null) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
                    ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right,
                            R.anim.slide_in_right, R.anim.slide_out_left);
                }
                if (frgToShow instanceof LoginFragment) {
                    llToolbar.setVisibility(View.GONE);
                } else {
                    llToolbar.setVisibility(View.VISIBLE);
                }
                String backStateName = frgToShow.getClass().getName();
                ft.addToBackStack(backStateName);
                frgToShow.setArguments(args);
                removePreviousFragment(ft);
                ft.add(R.id.frame_container, frgToShow, backStateName);
                ft.commit();

                // show or hide back button
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    enableBack(false);
                } else {
                    enableBack(true);
                }

                // The session check below runs after this and decides the close button for every
                // fragment, LoginFragment included.
                if (frgToShow instanceof LoginFragment) {
                    enableBack(false);
                    enableClose(false);
                }
                if (!SessionManager.getInstance().isLoggedIn()) {
                    enableClose(false);
                } else {
                    enableClose(true);
                }
            }
        } catch (Exception ex) {
            Logger.debugMessage(ex.getMessage());
        }
    }

    /**
     * Only a null bundle has any effect. It pops through the superclass handler, skipping the
     * empty override above. The count is read after the pop: three entries popped to two keep the
     * back button, and two popped to one hide it.
     */
    public void handleBackPress(Bundle bundle) {
        try {
            if (bundle == null) {
                super.onBackPressed();
                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    enableBack(true);
                } else {
                    enableBack(false);
                }
                if (backPressListener != null) {
                    backPressListener.onBackPress();
                }
            }
        } catch (Exception ex) {
            Logger.debugMessage(ex.getMessage());
        }
    }

    public void enableBack(boolean isEnable) {
        if (btnBack != null) {
            if (isEnable) {
                btnBack.setVisibility(View.VISIBLE);
            } else {
                btnBack.setVisibility(View.GONE);
            }
        }
    }

    public void enableClose(boolean isEnable) {
        if (btnClose != null) {
            if (isEnable) {
                btnClose.setVisibility(View.VISIBLE);
            } else {
                btnClose.setVisibility(View.GONE);
            }
        }
    }

    public void enableToolbar(boolean isEnable) {
        if (llToolbar != null) {
            if (isEnable) {
                llToolbar.setVisibility(View.VISIBLE);
            } else {
                llToolbar.setVisibility(View.GONE);
            }
        }
    }

    public void setBackPressListener(BackPressListener listener) {
        backPressListener = listener;

    }

    private void setupToolbar() {
        btnBack = findViewById(R.id.btnBack);
        btnClose = findViewById(R.id.btnClose);
        llToolbar = findViewById(R.id.toolbar);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackPress(null);
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithLoginedInformation(null);
            }
        });
    }

    /**
     * Landscape gets a fixed width from sdk_width_container, and portrait wraps its height. Any
     * other orientation leaves the layout params unchanged. It is called again before the
     * update-information screen is shown.
     */
    private void setupContainerDimention() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getViewContainer().getLayoutParams().width = (int) getResources().getDimension(R.dimen.sdk_width_container);
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getViewContainer().getLayoutParams().height = (ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public LinearLayout getViewContainer() {
        return findViewById(R.id.sdk_frame_container);
    }

    /**
     * When the response's need-update JSON has status 1, the update-information fragment is pushed
     * with that JSON and the activity stays open. Any other status, a parse error or a missing
     * field goes on to finish. Finishing returns RESULT_OK with action 101, return code 0, and the
     * login type and user id read from SessionManager when the posted runnable runs. The close
     * button passes null to finish directly.
     */
    public void finishWithLoginedInformation(MiteRexRes obj) {
        if (obj != null) {
            try {
                JSONObject needUpdateInfo = new JSONObject(obj.getNeedUpdateInfo());
                int status = needUpdateInfo.getInt("status");
                if (status == 1) {
                    enableBack(false);
                    setupContainerDimention();
                    getViewContainer().setVisibility(View.VISIBLE);
                    Bundle args = new Bundle();
                    args.putString("REQUIRE_UPTATE_INFO", obj.getNeedUpdateInfo());
                    setView(UpdateInformationFragment.newInstance(), true, args);
                    return;
                } else {
                    finishWithLoginedInformation(null);
                    return;
                }
            } catch (Exception ex) {
                Logger.debugMessage(ex.getMessage());
            }
        }

        // Posted to the main looper so that callers on any thread, such as request callbacks, set
        // the result and finish on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent loginSuccessResponseIntent = new Intent();
                loginSuccessResponseIntent.putExtra("ACTION_TYPE", 101);
                loginSuccessResponseIntent.putExtra("LOGIN_TYPE", SessionManager.getInstance().getLoginType());
                loginSuccessResponseIntent.putExtra("RETURN_CODE", 0);
                loginSuccessResponseIntent.putExtra("MESSAGE", ResourceProvider.getInstance().getString(R.string.login_success));
                loginSuccessResponseIntent.putExtra("MYID", SessionManager.getInstance().getUserId());
                LoginActivity.this.setResult(Activity.RESULT_OK, loginSuccessResponseIntent);
                LoginActivity.this.finish();
            }
        });
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getCurrentPackageName() {
        return packageName;
    }

    public boolean isPaymentWithPackage() {
        return !MiscUtils.isNullOrEmpty(packageName);
    }

    public PaymentPackageInfoRes getPackageInfo() {
        return packageInfo;
    }

    public void setPackageInfo(PaymentPackageInfoRes packageInfo) {
        this.packageInfo = packageInfo;
    }

    /**
     * Exchanges the Facebook access token for an SDK session. It stores the login flag, user id,
     * token, user info and login type 3 in SessionManager before calling
     * finishWithLoginedInformation. A server error only shows a notice and leaves the activity
     * open.
     */
    @Override
    public void onSuccess(LoginResult loginResult) {
        String accessToken = loginResult.getAccessToken().getToken();
        SocialLoginRequest socialLoginRequest = new SocialLoginRequest(accessToken);
        RequestTask requestTask = new RequestTask<>(this, LoginSocialRes.class, new RequestTask.ResultCallback<LoginSocialRes>() {
            @Override
            public void onError(ErrorRes error) {
                DialogUtils.showNoticeDialog(LoginActivity.this, error.getErrMsg());
            }

            @Override
            public void onSuccess(LoginSocialRes result) {
                try {
                    SessionManager.getInstance().setLoggedIn(true);
                    SessionManager.getInstance().setUserId(result.getUserInfo().getUserID());
                    SessionManager.getInstance().setToken(result.getToken());
                    SessionManager.getInstance().setUserInfoJson(result.getUserInfo().toString());
                    SessionManager.getInstance().setLoginType(3);
                    finishWithLoginedInformation(result);
                    // Finishing is posted, so this "login" analytics event is logged before the
                    // activity actually closes.
                    Bundle bundle = new Bundle();
                    bundle.putString("time", MiscUtils.getCurrentDateTime());
                    bundle.putString("channel", AppUtils.getChannel());
                    bundle.putString("character", SessionManager.getInstance().getUserId());
                    bundle.putString("server_id", MiteRexSDK.getInstance().getServerID());
                    MiteRexSdkApplication.getMiteRexAppContext().getmFirebaseAnalytics().logEvent("login", bundle);
                } catch (Exception ex) {
                    Logger.debugMessage(ex.getMessage());
                }
            }
        });
        requestTask.execute(socialLoginRequest);
    }

    @Override
    public void onCancel() {
        // Cancel and error both log out of Facebook, so the next requestLoginFB starts a fresh
        // login.
        DialogUtils.showNoticeDialog(this, ResourceProvider.getInstance().getString(R.string.login_fail));
        LoginManager.getInstance().logOut();
    }

    @Override
    public void onError(FacebookException error) {
        LoginManager.getInstance().logOut();
        DialogUtils.showNoticeDialog(this, error.getMessage() + ". Try again!");
    }

    public void requestLoginFB() {
        // Results reach onSuccess only through the callbackManager registered by initFacebookSDK,
        // so that method must have run with a non-empty app id.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }

    public Handler getHandler() {
        return handler;
    }

    public void setLikeListener(final FbLikeListener listener) {
        this.likeListener = listener;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(this, "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);

        // Every result is forwarded to the Facebook callback manager first when it exists,
        // including overlay results.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            if (!Settings.canDrawOverlays(this)) {
                DialogUtils.showToast("You need to accept this permision");
            } else {
                // The start that onCreate skipped (Facebook, the session check or the intent's
                // route) runs in the recreated activity, for a logged-in user too.
                recreate();
            }
        } else {
            // Any result other than the overlay request is scanned for a Facebook protocol result
            // bundle.
            try {
                if (data != null && data.getExtras() != null) {
                    Bundle extras = data.getExtras();
                    Bundle bundle = extras.getBundle("com.facebook.platform.protocol.RESULT_ARGS");

                    if (bundle != null) {
                        boolean isLike = false;
                        JSONObject objRes = new JSONObject();
                        // Every value is copied as a string into the JSON given to likeListener,
                        // which is called only when object_is_liked is true.
                        for (String key : bundle.keySet()) {
                            Object value = bundle.get(key);
                            if (key.equals("object_is_liked")) {
                                isLike = (Boolean) value;
                            }
                            objRes.put(key, String.valueOf(value));
                        }

                        if (likeListener != null && isLike) {
                            likeListener.onLikeActionResponse(objRes.toString());
                        }
                    }
                }
            } catch (JSONException e) {
                Logger.debugMessage(e.getMessage());
            }
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        activityPaused = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // activityPaused starts false, so the first resume after creation does not fire
        // onShouldResumeGame; each resume after a pause fires it once.
        if (activityPaused) {
            if (MiteRexSDK.getInstance().getMiteRexSDKListener() != null) {
                MiteRexSDK.getInstance().getMiteRexSDKListener().onShouldResumeGame();
            }
            activityPaused = false;
        }
    }
}
