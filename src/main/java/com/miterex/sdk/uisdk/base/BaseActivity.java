package com.miterex.sdk.uisdk.base;

import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;

import com.miterex.sdk.utils.LogoutUtils;
import com.miterex.sdk.utils.PrefsUtils;

/**
 * Base of the SDK's activities: the request progress dialog and the SDK language.
 */
public class BaseActivity extends FragmentActivity {
    private ProgressDialog progressDialog;

    public void showProgressDialog(boolean cancelable) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCancelable(cancelable);
        if (!isFinishing() && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Applies the saved language ("language_id": "en" or "my_MM", default "my_MM").
     */
    public void configLang() {
        LogoutUtils.changeLanguage(this, PrefsUtils.getString(this, "language_id", "my_MM"));
    }
}
