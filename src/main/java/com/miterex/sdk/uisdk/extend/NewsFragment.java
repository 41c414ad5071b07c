/*
 * Shows a web page inside this fragment, using a URL read from the shared SessionManager singleton
 * once the view exists. The nested WebViewClient shows the progress bar while a page loads and
 * hides it when loading ends. It also keeps link taps inside the same WebView. When the stored URL
 * is null or empty, nothing is loaded and the web area stays blank.
 */
package com.miterex.sdk.uisdk.extend;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.data.SessionManager;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.utils.MiscUtils;

public class NewsFragment extends BaseFragment {
    private WebView webView;
    private ProgressBar progressBar;

    public static Fragment newInstance() {
        return new NewsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTextIfValid(view.findViewById(R.id.title), "News");

        progressBar = view.findViewById(R.id.webLoading);
        webView = view.findViewById(R.id.webView);
        // JavaScript is turned on for pages that build their content with scripts. Overview mode
        // plus a wide viewport make a page zoom out to fit the screen width instead of showing at
        // its full layout width.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // The client is set before loadUrl, so the progress callbacks also fire for the first page
        // and not only for later navigation.
        webView.setWebViewClient(new NewsWebViewClient());
        SessionManager sessionManager = SessionManager.getInstance();
        String url = sessionManager.getFanPageUrl();

        if (!MiscUtils.isNullOrEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    private class NewsWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The start and finish callbacks fire for each navigation, so the bar reappears
            // whenever a link is followed and hides again once that page is done.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps every followed link in this WebView
            // instead of letting the system hand it to another app.
            view.loadUrl(url);
            return true;
        }
    }

    @Override
    public void onBackPress() {

    }


}
