/*
 * Lists promotional apps, each with one action button. The button's label and click behaviour
 * depend on a saved AppInfo record for the app's package, held by SessionManager. The record's
 * launchCount and sessionCount act as a small state machine. Launching an installed app moves it
 * to 1/1. Claiming the gift moves it to 1/0 once the server reports user status 2, and
 * notifyDataSetChanged then redraws the button. Clicks that leave the list start either the app
 * itself or a store or download page, and then finish the host activity.
 */
package com.miterex.sdk.uisdk.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.Logger;
import com.miterex.sdk.internal.RequestTask;
import com.miterex.sdk.internal.data.SessionManager;
import com.miterex.sdk.internal.image.AsyncImageLoader;
import com.miterex.sdk.model.app.AppInfo;
import com.miterex.sdk.model.promotion.PromotionEntry;
import com.miterex.sdk.model.request.PromotionClaimRequest;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.PromotionClaimRes;
import com.miterex.sdk.uisdk.widget.LabelTextView;
import com.miterex.sdk.uisdk.widget.MMButtonView;
import com.miterex.sdk.uisdk.widget.MMTextView;
import com.miterex.sdk.utils.AppUtils;
import com.miterex.sdk.utils.DialogUtils;

import java.net.URLEncoder;
import java.util.List;

public class PromotionAppAdapter extends ArrayAdapter<PromotionEntry> {

    private LayoutInflater inflater;

    private AsyncImageLoader imageLoader;

    /**
     * Kept as an Activity rather than a plain Context because clicks start activities and finish
     * this one.
     */
    private Activity activity;

    public PromotionAppAdapter(Activity activity, List<PromotionEntry> apps) {
        super(activity, 0, apps);

        inflater = LayoutInflater.from(activity);

        imageLoader = new AsyncImageLoader(activity);

        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_promotion_app, parent, false);
            holder = new AppViewHolder();
            holder.appLogoView = convertView.findViewById(R.id.appLogo);
            holder.actionButton = convertView.findViewById(R.id.promotionAction);
            holder.titleView = convertView.findViewById(R.id.gameTitle);
            holder.descriptionView = convertView.findViewById(R.id.gameDescription);
            holder.statusLabel = convertView.findViewById(R.id.status);
            convertView.setTag(holder);
        } else {
            holder = (AppViewHolder) convertView.getTag();
        }

        final PromotionEntry promo = getItem(position);

        // content and condition.detail are dereferenced without checks, so every entry given to
        // this adapter must carry both.
        holder.titleView.setMyanmarText(promo.name);
        holder.descriptionView.setMyanmarText(promo.content.description);
        imageLoader.display(promo.image, holder.appLogoView);

        final String downloadUrl = promo.condition.detail.downloadUrl;
        final String packageName = promo.condition.detail.packageName;

        // This is null when the package has no saved record, and every branch below checks for
        // that.
        final AppInfo savedApp = SessionManager.getInstance().findPromotion(packageName);

        // A record at sessionCount 1 reads Claimed Gift. Otherwise, an installed package or a 1/0
        // record reads Open, and anything else reads Download. For example, launchCount 1 with
        // sessionCount 1 gives Claimed Gift even when the app is not installed.
        if (savedApp != null && savedApp.sessionCount == 1) {
            holder.actionButton.setMyanmarText("Claimed Gift");
            holder.actionButton.setBackgroundResource(R.drawable.bg_btn_claim);
        } else if(AppUtils.isPackageInstalled(getContext(), packageName)
				|| (savedApp != null && savedApp.launchCount == 1 && savedApp.sessionCount == 0)){
            holder.actionButton.setMyanmarText("Open");
            holder.actionButton.setBackgroundResource(R.drawable.bg_btn_claim);


        } else {
            // The background is set in every branch so that a recycled row changes colour along
            // with its label.
            holder.actionButton.setText(R.string.pay_label_download);
            holder.actionButton.setBackgroundResource(R.drawable.bg_yellow_button);
        }

        // The label is hidden first so that a recycled row loses an old one. When both flags are
        // 1, the later check wins and the label reads Hot.
        holder.statusLabel.setVisibility(View.GONE);
        if (promo.condition.detail.newFlag == 1) {
            holder.statusLabel.setVisibility(View.VISIBLE);
            holder.statusLabel.setLabelText("New");
        }
        if (promo.condition.detail.hotFlag == 1) {
            holder.statusLabel.setVisibility(View.VISIBLE);
            holder.statusLabel.setLabelText("Hot");
        }

        // A new listener is attached on each bind, replacing the one from the row's previous
        // position. It captures this entry's record, package and download link.
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a saved record drives the click. With a null record none of the branches
                // run, and the click has no effect.
                try {
                    // With launchCount 0, an installed app is launched and its gift becomes claimable
                    // (1/1). Otherwise the click is recorded and the user is sent to the store or download link.
                    if (savedApp != null && savedApp.launchCount == 0) {
                        if(AppUtils.isPackageInstalled(getContext(), packageName)){
                            savedApp.launchCount = 1;
                            savedApp.sessionCount = 1;
                            SessionManager.getInstance().updatePromotion(savedApp);
                            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
                            activity.startActivity(intent);
                            activity.finish();
                        } else {
                            AppInfo appInfo = new AppInfo();
                            appInfo.versionCode = 1;
                            appInfo.installTime = System.currentTimeMillis();
                            appInfo.packageName = packageName;
                            SessionManager.getInstance().updateClick(appInfo);

                            openApp(promo,packageName, downloadUrl);
                        }
                    } else if (savedApp != null && savedApp.launchCount == 1 && savedApp.sessionCount == 1) {
                        claimGift(savedApp, packageName);
                    } else if (savedApp != null && savedApp.launchCount == 1 && savedApp.sessionCount == 0) {
                        if(AppUtils.isPackageInstalled(getContext(), packageName)){
                            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
                            activity.startActivity(intent);
                            activity.finish();
                        } else {
                            openApp(promo,packageName, downloadUrl);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return convertView;
    }

    private void claimGift(final AppInfo appInfo, final String packageName) {
        // The request carries the record's appVersion and the session token, and the result
        // arrives on the RequestTask callbacks below.
        PromotionClaimRequest request = new PromotionClaimRequest(appInfo.appVersion, SessionManager
                .getInstance().getToken());

        RequestTask<PromotionClaimRes, PromotionClaimRequest> task = new RequestTask<>(activity, PromotionClaimRes.class,
                new RequestTask.ResultCallback() {
                    public void onClaimResult(PromotionClaimRes promotionClaimRes) {
                        // Only user status 2 shows a dialog and changes state; any other status
                        // leaves the record as it was and shows nothing.
                        if (promotionClaimRes.getUserStatus() == 2) {
                            DialogUtils.showDialog(activity, "Promotion", promotionClaimRes
                                    .getDescription(), new
                                    DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();

                                            // A fresh record with launchCount 1 and sessionCount 0
                                            // is saved for the package. On the next bind the
                                            // button reads Open, and a click opens the app instead
                                            // of claiming again.
                                            AppInfo appInfo = new AppInfo();
                                            appInfo.packageName = packageName;
                                            appInfo.sessionCount = 0;
                                            appInfo.launchCount = 1;
                                            SessionManager.getInstance().updatePromotion(appInfo);
                                            // Redraws the rows so that the button picks up the new
                                            // state.
                                            notifyDataSetChanged();
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onError(ErrorRes error) {
                        // The error dialog has no click handler, and the saved record keeps its
                        // 1/1 state, so the button still offers the claim.
                        DialogUtils.showDialog(activity, "Error", error.getErrMsg(), null);
                    }

                    @Override
                    public void onSuccess(Object data) {
                        // RequestTask delivers the parsed response as Object. The cast relies on
                        // the PromotionClaimRes class passed to the task.
                        onClaimResult((PromotionClaimRes) data);
                    }
                });
        task.execute(request);
    }

    private void openApp(PromotionEntry promo,final String packageName, String downloadUrl) {

        try {
            String appUrl = "";
            // Play Store link with install referrer when available, otherwise the direct link
            if(AppUtils.isGooglePlayInstalled(getContext())) {
                // The referrer pairs the promotion's utm source with the current user id. For
                // example, source ab and user 7 give utm_source=ab&utm_medium=7, which URLEncoder
                // turns into utm_source%3Dab%26utm_medium%3D7 so it travels as one query
                // parameter.
                StringBuilder referrer = new StringBuilder();
                referrer.append("utm_source=").append(promo.condition.detail.utmSource);
                referrer.append("&utm_medium=").append(SessionManager.getInstance().getUserId());

                appUrl = String.format("https://play.google.com/store/apps/details?id=%s&referrer=%s", packageName, URLEncoder.encode(referrer.toString(), "UTF-8"));
            } else {
                // Without Google Play, the app's own download link is opened as given.
                appUrl = downloadUrl;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(appUrl));
            activity.startActivity(intent);
            // The host activity is finished after handing off to the viewer, as on the launch
            // paths.
            activity.finish();
        } catch (Exception e) {
            // Failures such as an unsupported encoding or no activity for the URL are only logged.
            // The host activity then stays open because finish is skipped.
            Logger.debugMessage(e.getMessage());
        }
    }

    static class AppViewHolder {
        public ImageView appLogoView;
        public MMButtonView actionButton;
        public MMTextView titleView;
        public MMTextView descriptionView;
        public LabelTextView statusLabel;
    }
}
