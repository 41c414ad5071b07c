/*
 * Provides the shared base for the SDK's fragments hosted by LoginActivity. onCreate caches the
 * host activity, session, resources, event bus, image loader and inflater, and the helpers below
 * read these fields, so they must run only after onCreate. Subclasses use it to show notice
 * dialogs for messages and errors, to build argument Bundles for the payment screens, to tag list
 * rows with item objects parsed from JSON, and to send login and purchase events to Facebook and
 * Firebase analytics. The type parameter is used only by showErrorWithWaitTime, to find the
 * response body's getWaitTime method.
 */
package com.miterex.sdk.uisdk.base;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.miterex.sdk.MiteRexSDK;
import com.miterex.sdk.MiteRexSdkApplication;
import com.miterex.sdk.R;
import com.miterex.sdk.activity.LoginActivity;
import com.miterex.sdk.internal.Logger;
import com.miterex.sdk.internal.RequestTask;
import com.miterex.sdk.internal.ServiceLocator;
import com.squareup.otto.Bus;
import com.miterex.sdk.internal.image.AsyncImageLoader;
import com.miterex.sdk.internal.data.ResourceProvider;
import com.miterex.sdk.internal.data.SessionManager;
import com.miterex.sdk.model.request.UpdateInfoRequest;
import com.miterex.sdk.model.res.AccountUpdateInfoRes;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.uisdk.payment.item.ItemDetail;
import com.miterex.sdk.uisdk.payment.item.ItemInfo;
import com.miterex.sdk.uisdk.payment.item.ItemSummary;
import com.miterex.sdk.utils.AppUtils;
import com.miterex.sdk.utils.DialogUtils;
import com.miterex.sdk.utils.MiscUtils;
import com.miterex.sdk.utils.PrefsUtils;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Currency;

import org.json.JSONObject;

public abstract class BaseFragment<T> extends Fragment {

    /**
     * Set by casting the host activity in onCreate, so a fragment hosted by any other activity
     * fails there with a ClassCastException.
     */
    protected LoginActivity loginActivity;
    protected SessionManager session;
    protected ResourceProvider resourceHelper;
    protected Bus bus;
    protected AsyncImageLoader asyncImageLoader;
    /**
     * Taken from the host's system service in onCreate; nothing in this class uses it, so it is
     * there for subclasses.
     */
    protected LayoutInflater mInflater;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginActivity = (LoginActivity) getActivity();
        session = SessionManager.getInstance();
        resourceHelper = ResourceProvider.getInstance();
        bus = ServiceLocator.getBus();
        // Registered on creation and again on each resume; onPause removes it.
        bus.register(this);
        asyncImageLoader = new AsyncImageLoader(getLoginActivity());
        mInflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bus != null)
            bus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering on pause keeps a paused fragment from receiving bus events; onResume
        // registers it again.
        if (bus != null)
            bus.unregister(this);
    }

    protected void showMessage(String message) {
        // A null or empty message shows no dialog.
        if (!MiscUtils.isNullOrEmpty(message)) {
            DialogUtils.showNoticeDialog(getLoginActivity(), message);
        }
    }

    /**
     * The walletCoin value is stored under "ARG_WALLET". Receivers must read these exact keys.
     */
    protected Bundle buildPhoneBillArgs(String title, String content, int walletCoin, ItemInfo itemInfo, int payType) {
        Bundle bundle = new Bundle();
        // Uses the same "ARG_PAY_TYPE" key as buildPaymentArgs, so a receiver reads the pay type
        // the same way from either Bundle.
        bundle.putInt("ARG_PAY_TYPE", payType);
        bundle.putString("ARG_TITLE", title);
        bundle.putString("ARG_CONTENT", content);
        bundle.putInt("ARG_WALLET", walletCoin);
        bundle.putSerializable("ARG_PHONE_BILL", itemInfo);
        return bundle;
    }

    /** The confirmation of a package bought by phone bill, from the first purchase and from a stored phone alike. */
    protected String buildPhoneBillPackageConfirm(ItemInfo phoneBill) {
        // Falls back to "my_MM" when no language has been saved, so the Myanmar argument order is
        // the default.
        String lang = PrefsUtils.getString(getLoginActivity(), "language_id", "my_MM");
        // The Myanmar text expects the arguments in a different order
        if (lang.equals("my_MM")){
            // Arguments in order: phone bill value, package name, package description, package
            // price.
            return resourceHelper.formatString(R.string.confirm_buy_phone_bill,
                    AppUtils.getPhoneBillValue(phoneBill.name),
                    getLoginActivity().getPackageInfo().getPackageName(),
                    getLoginActivity().getPackageInfo().getDescriptTion(),
                    String.valueOf(getLoginActivity().getPackageInfo().getPackagePrice()));
        }else{
            // Arguments in order: phone bill value, package price, package name, package
            // description.
            return resourceHelper.formatString(R.string.confirm_buy_phone_bill,
                    AppUtils.getPhoneBillValue(phoneBill.name),
                    String.valueOf(getLoginActivity().getPackageInfo().getPackagePrice()),
                    getLoginActivity().getPackageInfo().getPackageName(),
                    getLoginActivity().getPackageInfo().getDescriptTion());
        }
    }

    protected Bundle buildPaymentArgs(String title, String content, int payNote, boolean chooseValue, int walletCoin, int paymentType) {
        Bundle bundle = new Bundle();
        bundle.putString("ARG_TITLE", title);
        bundle.putString("ARG_CONTENT", content);
        bundle.putInt("ARG_PAY_NOTE", payNote);
        bundle.putBoolean("CHOOSE_VALUE", chooseValue);
        // walletCoin is boxed to an Integer and stored as a Serializable under "ARG_WALLET_COINT".
        bundle.putSerializable("ARG_WALLET_COINT", walletCoin);
        bundle.putInt("ARG_PAY_TYPE", paymentType);
        return bundle;
    }

    protected void trackPurchase(double amount) {
        // Zero or negative amounts log nothing to either service.
        if (amount <= 0) {
            return;
        }
        try {

            final String CHANNEL = "channel";
            final String ACCOUNT_NAME = "account_name";
            final String GAME_ID = "game_id";
            final String SERVER_ID = "server_id";
            final String TIME = "time";

            Bundle params = new Bundle();
            params.putString(CHANNEL, AppUtils.getChannel());
            params.putString(ACCOUNT_NAME, session.getUserId());
            params.putString(GAME_ID, session.getGameId());
            params.putString(SERVER_ID, MiteRexSDK.getInstance().getServerID());
            params.putString(TIME, MiscUtils.getCurrentDateTime());
            // Facebook purchase event with the amount as a BigDecimal in MMK; for example 1500.0
            // is sent as 1500.0 MMK along with the channel, account, game, server and time values
            // above.
            AppEventsLogger logger = AppEventsLogger.newLogger(getLoginActivity());
            Logger.debugMessage(MiscUtils.bundleToJson(params));
            logger.logPurchase(BigDecimal.valueOf(amount),
                    Currency.getInstance("MMK"), params);

            Bundle bundle = new Bundle();
            final String AMOUNT = "price";
            final String ACCOUNT_NAME_FIREBASE = "character";
            final String TIME_FIREBASE = "time";
            final String SERVER_ID_FIREBASE = "server_id";
            final String GAME_ID_FIREBASE = "game_id";
            final String CHANNEL_FIREBASE = "channel";
            final String CURRENCY_FIREBASE = "currency";
            bundle.putDouble(AMOUNT, amount);
            bundle.putString(ACCOUNT_NAME_FIREBASE, session.getUserId());
            bundle.putString(TIME_FIREBASE, MiscUtils.getCurrentDateTime());
            bundle.putString(SERVER_ID_FIREBASE, MiteRexSDK.getInstance().getServerID());
            bundle.putString(GAME_ID_FIREBASE, session.getGameId());
            bundle.putString(CHANNEL_FIREBASE, AppUtils.getChannel());
            bundle.putString(CURRENCY_FIREBASE, "MMK");

            // Firebase gets the same purchase as an ECOMMERCE_PURCHASE event, with the amount
            // under "price" and the user id under "character".
            FirebaseAnalytics mFirebaseAnalytics = MiteRexSdkApplication.getMiteRexAppContext().getmFirebaseAnalytics();
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, bundle);
        } catch (Exception e) {
            Logger.debugMessage(e.getMessage());
        }

    }

    protected void setTextIfValid(View textView, String text) {
        // When the text is empty or the view is not a TextView, the view is left as it is,
        // including its visibility.
        if (!MiscUtils.isNullOrEmpty(text)
                && textView instanceof TextView) {
            textView.setVisibility(View.VISIBLE);
            ((TextView) textView).setText(text);
        }
    }

    /**
     * The row's tag becomes an ItemInfo whose itemId holds the JSON "displayName"; optString gives
     * "" for a missing key rather than throwing.
     */
    protected void setPhoneBillTag(View convertView, JSONObject json) {
        try {
            ItemInfo item = new ItemInfo();
            item.name = json.optString("name");
            item.itemId = json.optString("displayName");
            convertView.setTag(item);
        } catch (Exception e) {
            Logger.debugMessage(e.getMessage());
        }
    }

    protected void showError(ErrorRes obj) {
        // A response with no body is treated as a network failure and shows the check-your-network
        // text in place of the server message.
        if (obj.getBody() != null) {
            Logger.debugMessage(obj.getErrMsg());
            DialogUtils.showDialog(getLoginActivity(), ResourceProvider.getInstance().getString(R.string.notice), obj.getErrMsg(), null);
        } else {
            DialogUtils.showDialog(getLoginActivity(), ResourceProvider.getInstance().getString(R.string.notice),
                    ResourceProvider.getInstance().getString(R.string.check_your_network), null);
        }
    }

    /**
     * clazz must declare a getWaitTime method that returns an int or Integer, because its result
     * is cast to int.
     */
    protected void showErrorWithWaitTime(ErrorRes obj, Class<T> clazz) {

        try {
            if (obj.getBody() != null) {
                Logger.debugMessage(obj.getErrMsg());
                // For error code -1504 the session is logged out first, except when the login type
                // is 4.
                if (obj.getCode() == -1504 && session.getLoginType() != 4) {
                    session.logout();
                }
                String description;
                // Uses getDeclaredMethod, so getWaitTime must be declared on clazz itself, not
                // only inherited; a missing method or a body of another type throws, and the catch
                // below only logs it, so no dialog appears.
                Method m = clazz.getDeclaredMethod("getWaitTime");
                Object body = obj.getBody();

                int waitTime = (int) m.invoke(body);
                // A wait time of, say, 30 shows the formatted wait message with "30"; a wait time
                // of 0 shows the server's error message.
                if (waitTime != 0) {
                    String stringWait = Integer.toString(waitTime);
                    description = ResourceProvider.getInstance().formatString(R.string.login_fail_and_wait, stringWait);
                    DialogUtils.showNoticeDialog(getLoginActivity(), description);
                } else {
                    DialogUtils.showNoticeDialog(getLoginActivity(), obj.getErrMsg());
                }
            } else {
                DialogUtils.showNoticeDialog(getLoginActivity(), getLoginActivity().getString(R.string.check_your_network));
            }
        } catch (Exception e) {
            Logger.debugMessage(e.getMessage());
        }
    }

    /**
     * The host activity; support-v4 22's Fragment has no getContext().
     */
    public Context getContext() {
        // Returns null while the fragment is not attached, so helpers using getContext() must run
        // while the fragment is attached.
        return getActivity();
    }

    protected LoginActivity getLoginActivity() {
        return loginActivity;
    }

    /**
     * Empty default; subclasses override it to handle back presses.
     */
    protected void onBackPress() {

    }

    protected String getToken() {
        // Falls back to the guest token when the account token is null or empty.
        return !MiscUtils.isNullOrEmpty(session.getToken()) ? session.getToken() : session.getGuestToken();
    }

    protected void updateChannel() {
        final String utmSource = AppUtils.getUtmSource();
        // Runs only when a UTM source is known; no request is sent otherwise.
        if (!MiscUtils.isNullOrEmpty(utmSource)) {
            // Sends session.getToken() directly, without the guest-token fallback of getToken().
            UpdateInfoRequest req = new UpdateInfoRequest(session.getToken(), utmSource);
            RequestTask<AccountUpdateInfoRes, UpdateInfoRequest> task = new RequestTask<>(
                    getLoginActivity(),
                    AccountUpdateInfoRes.class,
                    new RequestTask.ResultCallback<AccountUpdateInfoRes>() {
                        @Override
                        public void onSuccess(AccountUpdateInfoRes result) {
                            Logger.debugMessage("update channel : " + utmSource);
                            // Only a successful update sets "update_channel" to false; on error
                            // the preference is left unchanged.
                            PrefsUtils.saveBoolean(MiteRexSdkApplication.getMiteRexAppContext(),
                                    "update_channel", false);
                            Logger.debugMessage("Update channel successfuly");
                        }

                        @Override
                        public void onError(ErrorRes error) {
                            Logger.debugMessage("Update channel failed");
                        }
                    });
            task.execute(req);
        }
    }

    protected void applyLoginBackground() {

        // Has no effect unless a user is logged in.
        if (SessionManager.getInstance().isLoggedIn()) {
            getLoginActivity().getViewContainer().setBackgroundResource(R.drawable
                    .new_login_background);
            // Portrait stretches the container to full width and landscape to full height; the
            // other dimension keeps its current value.
            if (getResources().getConfiguration().orientation == Configuration
                    .ORIENTATION_PORTRAIT) {
                getLoginActivity().getViewContainer().getLayoutParams().width = ViewGroup
                        .LayoutParams.MATCH_PARENT;
            } else {
                getLoginActivity().getViewContainer().getLayoutParams().height = ViewGroup
                        .LayoutParams.MATCH_PARENT;
            }
        }
    }

    protected void trackLogin() {
        final String TIME = "time";
        final String CHANNEL = "channel";
        final String ACCOUNT_NAME = "character";
        final String SERVER_ID = "server_id";

        Bundle bundle = new Bundle();
        bundle.putString(TIME, MiscUtils.getCurrentDateTime());
        bundle.putString(CHANNEL, AppUtils.getChannel());
        bundle.putString(ACCOUNT_NAME, session.getUserId());
        bundle.putString(SERVER_ID, MiteRexSDK.getInstance().getServerID());
        FirebaseAnalytics mFirebaseAnalytics = MiteRexSdkApplication.getMiteRexAppContext().getmFirebaseAnalytics();
        // Firebase LOGIN event with the time, channel, user id (as "character") and server id;
        // unlike trackPurchase, an exception here is not caught.
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
    }

    /**
     * Same parsing as setPhoneBillTag, but the tag is an ItemDetail.
     */
    protected void setWalletTag(View convertView, JSONObject json) {
        try {
            ItemDetail item = new ItemDetail();
            item.name = json.optString("name");
            item.itemId = json.optString("displayName");
            convertView.setTag(item);
        } catch (Exception e) {
            Logger.debugMessage(e.getMessage());
        }
    }

    /**
     * Same parsing as setPhoneBillTag, but the tag is an ItemSummary.
     */
    protected void setCoinTag(View convertView, JSONObject json) {
        try {
            ItemSummary item = new ItemSummary();
            item.name = json.optString("name");
            item.itemId = json.optString("displayName");
            convertView.setTag(item);
        } catch (Exception e) {
            Logger.debugMessage(e.getMessage());
        }
    }

    protected void enableToolbar(boolean enabled) {
        // Does nothing before onCreate has stored the host activity.
        if (getLoginActivity() != null)
            getLoginActivity().enableToolbar(enabled);
    }

}
