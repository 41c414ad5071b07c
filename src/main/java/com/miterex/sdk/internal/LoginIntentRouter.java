/*
 * Chooses the screen the login activity shows from boolean extras on its launch intent.
 * routeIntent tests the flags in a fixed order and acts only on the first one that is set. Most
 * branches make the view container visible and set one fragment, sometimes with arguments copied
 * from the intent. The payment flag first fetches package info from the server, then shows the
 * payment chooser on success, or an error dialog that closes the activity on failure. With no
 * known flag it falls back to the login screen unless one is already present.
 */
package com.miterex.sdk.internal;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.miterex.sdk.R;
import com.miterex.sdk.activity.LoginActivity;
import com.miterex.sdk.internal.data.ResourceProvider;
import com.miterex.sdk.internal.data.SessionManager;
import com.miterex.sdk.model.request.PackageInfoRequest;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.PaymentPackageInfoRes;
import com.miterex.sdk.uisdk.account.ActiveAccountFragment;
import com.miterex.sdk.uisdk.account.NotActiveAccountFragment;
import com.miterex.sdk.uisdk.account.UpdateInformationFragment;
import com.miterex.sdk.uisdk.account.UpgradeAccountFragment;
import com.miterex.sdk.uisdk.dialog.MessageDialog;
import com.miterex.sdk.uisdk.extend.ForgotPasswordFragment;
import com.miterex.sdk.uisdk.extend.InformationFragment;
import com.miterex.sdk.uisdk.extend.SettingFragment;
import com.miterex.sdk.uisdk.login.LoginFragment;
import com.miterex.sdk.uisdk.mailbox.MailBoxFragment;
import com.miterex.sdk.uisdk.mailbox.MailBoxMessageDetailFragment;
import com.miterex.sdk.uisdk.payment.ChoosePaymentTypeFragment;
import com.miterex.sdk.uisdk.promotion.PromotionDetailFragment;
import com.miterex.sdk.uisdk.promotion.PromotionFragment;
import com.miterex.sdk.utils.AppUtils;
import com.miterex.sdk.utils.Callback;
import com.miterex.sdk.utils.DialogUtils;

public class LoginIntentRouter {
    private LoginActivity activity;

    public LoginIntentRouter(LoginActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs a PackageInfoRequest through RequestTask, which shows a progress dialog while the
     * request runs and calls back on the main thread.
     */
    private void loadPackageInfo(String packageName) {

        final PackageInfoRequest request = new PackageInfoRequest(packageName);

        RequestTask<PaymentPackageInfoRes, PackageInfoRequest> requestTask = new RequestTask<PaymentPackageInfoRes, PackageInfoRequest>(activity, PaymentPackageInfoRes.class, new RequestTask.ResultCallback<PaymentPackageInfoRes>() {

            @Override
            public void onSuccess(PaymentPackageInfoRes res) {
                // Stored on the activity before the chooser fragment is set.
                activity.setPackageInfo(res);

                Bundle bundle = new Bundle();

                // Pay type 0 is the same argument the coin route passes, so both routes open the
                // chooser the same way.
                bundle.putInt("ARG_PAY_TYPE", 0);

                activity.setView(ChoosePaymentTypeFragment.newInstance(),false, bundle);

                // Here the container is revealed half a second after the fragment is set, not
                // straight away as in the other routes; until then its visibility stays as it was.
                AppUtils.runDelayed(new Callback() {
                    @Override
                    public void call() {
                        activity.getViewContainer().setVisibility(View.VISIBLE);
                    }
                }, 500);

            }

            @Override
            public void onError(ErrorRes errorRes) {
                // The dialog uses the activity as its context, so the activity finishes once the
                // dialog is closed (by its button or back), not before. A body with the error means
                // the server sent a message to show. No body is treated as a network problem.
                MessageDialog dialog;
                if(errorRes.getBody() != null) {
                    Logger.debugMessage(errorRes.getErrMsg());
                    dialog = DialogUtils.showDialog(activity, ResourceProvider.getInstance().getString(R.string.notice),
                            errorRes.getErrMsg(), null);

                }
                else {
                    dialog = DialogUtils.showDialog(activity, ResourceProvider.getInstance().getString(R.string.notice),
                            ResourceProvider.getInstance().getString(R.string.check_your_network), null);
                }
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        activity.finish();
                    }
                });
            }
        });

        requestTask.execute(request);
    }

    /**
     * Only a fragment stored under a tag equal to LoginFragment's class name counts as present.
     */
    private void showLoginFragment() {
        // don't add new fragment instance if there's already one in stack.
        if (!(activity.getSupportFragmentManager().findFragmentByTag(LoginFragment.class.getName()) instanceof LoginFragment)) {
            activity.setView(LoginFragment.newInstance(), false, null);
        }
    }

    /**
     * If an intent carries several flags, only the first in this order wins; for example,
     * ARG_SHOW_ACCOUNT and ARG_SHOW_PAYMENT both true shows the account screen.
     */
    public void routeIntent(Intent intent) {
        if (intent.getBooleanExtra("ARG_SHOW_ACCOUNT", false)) {

            activity.getViewContainer().setVisibility(View.VISIBLE);

            // Session state is read at routing time: active users get the active-account screen,
            // all others the not-active one.
            if(SessionManager.getInstance().isUserActive()) {
                activity.setView(ActiveAccountFragment.newInstance(),false, null);
            }
            else {
                activity.setView(NotActiveAccountFragment.newInstance(),false, null);
            }

        } else if (intent.getBooleanExtra("ARG_SHOW_PAYMENT", false)) {

            // Null when the extra is missing, and passed on as it is to both the activity and the
            // request.
            String packageName = intent.getStringExtra("ARG_PACKAGE_NAME");

            activity.setPackageName(packageName);

            // The container is not made visible here; loadPackageInfo does that only on success.
            loadPackageInfo(packageName);

        } else if (intent.getBooleanExtra("ARG_SHOW_COIN", false)) {
            activity.getViewContainer().setVisibility(View.VISIBLE);

            Bundle bundle = new Bundle();

            bundle.putInt("ARG_PAY_TYPE", 0);

            activity.setView(ChoosePaymentTypeFragment.newInstance(),false, bundle);

        } else if (intent.getBooleanExtra("ARG_SHOW_SETTINGS", false)) {
            activity.getViewContainer().setVisibility(View.VISIBLE);

            activity.setView(SettingFragment.newInstance(),false, null);

        } else if (intent.getBooleanExtra("ARG_SHOW_PROMOTION", false)) {
            activity.getViewContainer().setVisibility(View.VISIBLE);

            activity.setView(PromotionFragment.newInstance(),false, null);

        } else if (intent.getBooleanExtra("ARG_SHOW_MAIL_BOX", false)) {

            activity.getViewContainer().setVisibility(View.VISIBLE);

            activity.setView(MailBoxFragment.newInstance(),false, null);

        } else if (intent.getBooleanExtra("ARG_SHOW_INFORMATION", false)) {

            activity.getViewContainer().setVisibility(View.VISIBLE);

            activity.setView(InformationFragment.newInstance(),false, null);


        } else if (intent.getBooleanExtra("ARG_SHOW_LOGIN", false)) {

            activity.getViewContainer().setVisibility(View.VISIBLE);

            // Adds a new login fragment even if one is already shown, unlike the fallback path.
            activity.setView(LoginFragment.newInstance(),false, null);

        } else if (intent.getBooleanExtra("ARG_ACTIVE_ACCOUNT", false)) {

            activity.getViewContainer().setVisibility(View.VISIBLE);

            activity.setView(UpgradeAccountFragment.newInstance(),false, null);

        } else if (intent.getBooleanExtra("ARG_SECRET_QUESTION", false)) {

            activity.getViewContainer().setVisibility(View.VISIBLE);

            Bundle bundle = new Bundle();
            // The secret-question route reuses ForgotPasswordFragment and marks it with
            // FROM_UPDATE_INFO set to true.
            bundle.putBoolean("FROM_UPDATE_INFO", true);
            activity.setView(ForgotPasswordFragment.newInstance(),false, bundle);

        } else if (intent.getBooleanExtra("ARG_USER_INFO", false)) {

            activity.getViewContainer().setVisibility(View.VISIBLE);

            activity.setView(UpdateInformationFragment.newInstance(),false, null);

        } else if (intent.getBooleanExtra("ARG_OPEN_PROMOTION_NOTIFICATION", false)) {

            activity.getViewContainer().setVisibility(View.VISIBLE);
            Bundle bundle = new Bundle();

            // The promotion id is copied from the intent, and PROMOTION_DEFAULT is set to true for
            // every notification open.
            bundle.putString("PROMOTION_ID",intent.getStringExtra("PROMOTION_ID"));
            bundle.putBoolean("PROMOTION_DEFAULT", true);
            activity.setView(PromotionDetailFragment.newInstance(),false, bundle);

        } else if (intent.getBooleanExtra("ARG_OPEN_MAIL_NOTIFICATION", false)) {

            activity.getViewContainer().setVisibility(View.VISIBLE);
            Bundle bundle = new Bundle();

            // Both ids are copied as strings and are null when the intent lacks them.
            bundle.putString("CATE_ID",intent.getStringExtra("CATE_ID"));
            bundle.putString("MESSAGE_ID",intent.getStringExtra("MESSAGE_ID"));
            activity.setView(MailBoxMessageDetailFragment.newInstance(),false, bundle);

        } else {
            showLoginFragment();
        }
    }
    
}
