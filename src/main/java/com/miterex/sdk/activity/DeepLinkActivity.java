/*
 * Handles an incoming deep link in two independent parts: a background task reads the link's
 * utm_source query parameter and records it through AppUtils, while the main thread relaunches the
 * app's launcher activity and finishes. The redirect does not wait for the source to be stored.
 * Nothing is recorded when the channel is fixed, when the intent has no data or action, or when
 * utm_source is empty.
 */
package com.miterex.sdk.activity;

import android.content.Intent;
import android.os.Bundle;

import com.miterex.sdk.internal.Logger;
import com.miterex.sdk.uisdk.base.BaseActivity;
import com.miterex.sdk.utils.AppUtils;
import com.miterex.sdk.utils.Callback;
import com.miterex.sdk.utils.MiscUtils;

/**
 * An activity used as a target when processing deep links.
 */
public class DeepLinkActivity extends BaseActivity {

    /**
     * Chooses which install source value is saved below: a non-empty value selects 4444, otherwise
     * 2222.
     */
    private String targetUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.runAsync(new Callback() {
            @Override
            public void call() {
                try {
                    if (!AppUtils.isChannelFixed()) {
                        Intent intent = getIntent();
                        if (intent != null && intent.getData() != null &&
                                !MiscUtils.isNullOrEmpty(intent.getAction())) {
                            String utmSource = intent.getData().getQueryParameter("utm_source");
                            Logger.debugMessage("deeplink:" + utmSource);
                            if (!MiscUtils.isNullOrEmpty(utmSource)) {
                                AppUtils.cacheUtmSource(utmSource);
                                // A non-empty targetUrl always writes 4444. Otherwise 2222 is
                                // written only when the stored value is neither 1111 nor 4444, so
                                // those two values are never replaced here.
                                if (!MiscUtils.isNullOrEmpty(targetUrl)) {
                                    AppUtils.saveInstallUtmSource(4444);
                                } else if (AppUtils.getInstallUtmSource() != 1111 && AppUtils.getInstallUtmSource() != 4444) {
                                    AppUtils.saveInstallUtmSource(2222);
                                }
                            }
                        }
                    } else {
                        Logger.debugMessage("channel fixed = true");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Runs right after the task is scheduled. If no launcher class is found, the activity
        // stays open and does not finish.
        String launcherClassName = MiscUtils.getLauncherClassName(DeepLinkActivity.this.getApplicationContext());
        if (!MiscUtils.isNullOrEmpty(launcherClassName)) {
            Intent intent = new Intent();
            intent.setClassName(DeepLinkActivity.this.getApplicationContext(), launcherClassName);
            DeepLinkActivity.this.startActivity(intent);
            this.finish();
        }

    }
}
