/*
 * Records install attribution from the referrer extra of the broadcast it receives. The work is
 * handed to AppUtils.runAsync. It parses the referrer as a query string. When a usable utm_source
 * is present, it saves a source code along with the utm_medium and utm_campaign values, and caches
 * the source itself.
 */
package com.miterex.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.miterex.sdk.internal.Logger;
import com.miterex.sdk.utils.AppUtils;
import com.miterex.sdk.utils.Callback;
import com.miterex.sdk.utils.MiscUtils;

import java.util.Map;

public class InstallListener extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        AppUtils.runAsync(new Callback() {
            @Override
            public void call() {

                try {
                    // Once the channel is fixed, later referrer broadcasts are ignored and nothing
                    // is overwritten.
                    if (AppUtils.isChannelFixed()) {
                        Logger.debugMessage("channel fixed = true");
                        return;
                    }


                    String referrer = intent.getExtras().getString("referrer");

                    if (MiscUtils.isNullOrEmpty(referrer)) {
                        return;
                    }

                    Logger.debugMessage("Referrer : " + referrer);


                    Map<String, String> queryParams = MiscUtils.parseQueryString(referrer);
                    String utm_source = queryParams.get("utm_source");

                    String utm_medium = queryParams.get("utm_medium");
                    String utm_campaign = queryParams.get("utm_campaign");

                    // A missing source, or one containing not set in any letter case such as (not
                    // set), stops here before anything is saved; medium and campaign are saved
                    // even when they are null.
                    if (MiscUtils.isNullOrEmpty(utm_source) || utm_source.toLowerCase().contains("not set")) {
                        return;
                    }


                    Logger.debugMessage("google : " + utm_source);
                    AppUtils.saveInstallUtmSource(1111);
                    AppUtils.saveInstallUserSource(utm_medium);
                    AppUtils.saveInstallCampaign(utm_campaign);
                    AppUtils.cacheUtmSource(utm_source);
                } catch (Exception ex) {
                    Logger.debugMessage(ex.getMessage());
                }
            }
        });
    }
}
