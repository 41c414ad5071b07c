/*
 * Shows a promotion web page in a WebView with JavaScript enabled. The title and address come from
 * the fragment arguments read in onCreate.
 */
package com.miterex.sdk.uisdk.promotion;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.miterex.sdk.R;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.utils.MiscUtils;

public class WebPromotionFragment extends BaseFragment {

    private String link,title;
    private WebView webView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments()!=null){
            link = getArguments().getString("WEB_LINK");
            title = getArguments().getString("PROMOTION_TITLE");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web_promotion, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTextIfValid(view.findViewById(R.id.title),title);
        webView = view.findViewById(R.id.webView);
        // Enabled before loadUrl, so scripts on the loaded page can run.
        webView.getSettings().setJavaScriptEnabled(true);
        // A null or empty link loads nothing, which leaves the WebView blank under the title.
        if(!MiscUtils.isNullOrEmpty(link))
        {
            webView.loadUrl(link);
        }
    }

    @Override
    public void onBackPress() {

    }

    /**
     * Returns a fragment with no arguments. The caller must set WEB_LINK and PROMOTION_TITLE for a
     * page and title to appear.
     */
    public static WebPromotionFragment newInstance() {
        return new WebPromotionFragment();
    }
}
