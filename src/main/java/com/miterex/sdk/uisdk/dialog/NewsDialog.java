/*
 * Shows a web page in a borderless dialog that fills 83% of the screen in each dimension. The page
 * is the URL given through setTargetUrl or, when none is set, the session's fan page URL. It is
 * loaded once in onCreate in a WebView with JavaScript enabled. A nested WebViewClient keeps
 * followed links inside the same WebView and shows a progress bar while each page loads.
 */
package com.miterex.sdk.uisdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import com.miterex.sdk.internal.data.SessionManager;
import com.miterex.sdk.utils.MiscUtils;

public class NewsDialog extends Dialog {
    private String targetUrl;
    private WebView webView;
    private ProgressBar progressBar;

    public NewsDialog(Context context) {
        super(context);
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getTargetUrl() {
        // An unset or empty URL is replaced by the fan page URL and kept, so later calls return
        // the same value.
        if (MiscUtils.isNullOrEmpty(targetUrl)) {
            targetUrl = SessionManager.getInstance().getFanPageUrl();
        }
        return targetUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.news_layout);
        progressBar = findViewById(R.id.webLoading);
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setWebViewClient(new NewsWebViewClient());
        this.findViewById(R.id.close_img_popup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // When both the set URL and the fan page URL are empty, nothing is loaded.
        if (!MiscUtils.isNullOrEmpty(getTargetUrl())) {
            webView.loadUrl(getTargetUrl());
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Closes the dialog whenever its window is detached.
        dismiss();
    }

    @Override
    public void show() {
        super.show();

        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(this.getWindow().getAttributes());
        // Window sizing is applied after super.show(); for example a 1080x1920 screen gives 896 by
        // 1593 pixels, as the cast to int drops the fraction.
        params.width = (int) (displayMetrics.widthPixels * 0.83);
        params.height = (int) (displayMetrics.heightPixels * 0.83);
        this.getWindow().setAttributes(params);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

    private class NewsWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            //Fail load page, give up instead!
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads every link in this same WebView and returns true, so navigation stays inside
            // the dialog.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hidden when a page finishes and shown again by onPageStarted for the next page.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
