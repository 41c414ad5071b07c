/*
 * Shows a help page in a WebView inside a dialog sized to 90% of the screen in each direction.
 * AppUtils.getLocalizedHelpLink builds the page URL from the name of the ItemDetail, ItemInfo or
 * ItemSummary passed as content. Any other content, including null, uses the fixed key
 * "activateAccount". HelpWebViewClient keeps link navigation inside the WebView, drives the
 * progress bar and closes the dialog on a load error.
 */
package com.miterex.sdk.uisdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.Logger;
import com.miterex.sdk.uisdk.payment.item.ItemDetail;
import com.miterex.sdk.uisdk.payment.item.ItemInfo;
import com.miterex.sdk.uisdk.payment.item.ItemSummary;
import com.miterex.sdk.utils.AppUtils;
import com.miterex.sdk.utils.MiscUtils;

public class HelpDialog extends Dialog {
    private int type;
    private Object content;
    private WebView webView;
    private ProgressBar progressBar;
    public HelpDialog(@NonNull Context context, int type, Object content) {
        super(context);
        this.type = type;
        this.content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.help_layout);
        String url;
        progressBar = findViewById(R.id.webLoading);
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new HelpWebViewClient());
        if (content instanceof ItemDetail){
            ItemDetail itemDetail = (ItemDetail) content;
            url = AppUtils.getLocalizedHelpLink(getContext(),itemDetail.name);
        }else if (content instanceof ItemInfo){
            ItemInfo itemInfo = (ItemInfo) content;
            url = AppUtils.getLocalizedHelpLink(getContext(),itemInfo.name);
        }else if (content instanceof ItemSummary){
            ItemSummary itemSummary = (ItemSummary) content;
            url = AppUtils.getLocalizedHelpLink(getContext(),itemSummary.name);
        }
        else {
            url = AppUtils.getLocalizedHelpLink(getContext(),"activateAccount");
        }

        // A null or empty link skips loading, leaving a blank WebView with the progress bar as the
        // layout sets it.
        if (!MiscUtils.isNullOrEmpty(url)){
            Logger.debugMessage(url);
            webView.loadUrl(url);
        }
        findViewById(R.id.close_img_popup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpDialog.this.dismiss();
            }
        });
    }

    @Override
    public void onDetachedFromWindow() {
        this.dismiss();
    }

    @Override
    public void show() {
        // Screen metrics are read before showing. On a 1080x1920 portrait screen the window
        // becomes 972x1728.
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        super.show();
        WindowManager.LayoutParams param = new WindowManager.LayoutParams();
        param.copyFrom(this.getWindow().getAttributes());
        param.width = (int)(metrics.widthPixels * 0.9);
        param.height = (int)(metrics.heightPixels * 0.9);

        this.getWindow().setAttributes(param);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private class HelpWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL into the same view and returning true keeps link taps inside the
            // dialog instead of handing them to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the spinner whenever a page, including any followed link, finishes loading;
            // onPageStarted shows it again for the next one.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // This overload reports errors for any resource on the page, so a single failing
            // subresource closes the whole dialog.
            super.onReceivedError(view, request, error);
            HelpDialog.this.dismiss();
        }
    }
}
