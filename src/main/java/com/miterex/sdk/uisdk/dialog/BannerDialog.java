/*
 * Shows a banner image in a dialog and turns a tap on the image into navigation, chosen from the
 * banner's action string. The target is an in-app NewsDialog, the external browser or an event
 * posted on the ServiceLocator bus. SimpleImageLoader fetches the image, and its callbacks toggle
 * the progress bar and close button, or dismiss the dialog on failure. While the dialog is
 * attached, the "bubble_clickabke" preference is false; the close button and detach set it back to
 * true. The bitmap passed to the constructor only sizes the window in show(), to the image's
 * aspect ratio.
 */
package com.miterex.sdk.uisdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.Logger;
import com.miterex.sdk.internal.ServiceLocator;
import com.miterex.sdk.internal.image.SimpleImageLoader;
import com.miterex.sdk.model.event.ActionEvent;
import com.miterex.sdk.model.event.ClickEvent;
import com.miterex.sdk.model.event.DataEvent;
import com.miterex.sdk.model.event.ReferrerEvent;
import com.miterex.sdk.model.event.RewardEvent;
import com.miterex.sdk.model.event.SessionEvent;
import com.miterex.sdk.model.event.StartEvent;
import com.miterex.sdk.model.res.Banner;
import com.miterex.sdk.utils.MiscUtils;
import com.miterex.sdk.utils.PrefsUtils;

public class BannerDialog extends Dialog implements SimpleImageLoader.ImageLoadCallback {

    /**
     * Supplies the action, link and image URL. It must be non-null by the time onCreate runs,
     * because onCreate loads its image.
     */
    private Banner banner;
    /**
     * Used only to compute the window size in show(). The image actually displayed is the one
     * loaded from the banner's URL.
     */
    private Bitmap bitmap;

    public BannerDialog(@NonNull Context context,Bitmap bitmap,Banner banner) {
        super(context);
        this.banner = banner;
        this.bitmap = bitmap;
    }



    private ImageView imageView;
    private ProgressBar progressBar;
    private FrameLayout closeButton;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Cleared while the dialog is on screen. The close button and onDetachedFromWindow each
        // write true back.
        PrefsUtils.saveBoolean(getContext(),"bubble_clickabke", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.banner_layout);
        imageView = findViewById(R.id.image);
        progressBar = findViewById(R.id.progressLoadingImage);
        closeButton = findViewById(R.id.close_img_popup);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefsUtils.saveBoolean(getContext(),"bubble_clickabke", true);
                dismiss();
            }
        });


        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (banner != null){
                    // When the action is null or empty nothing happens and the dialog stays open.
                    // Otherwise dismiss() runs after the switch, whichever branch was taken.
                    if (banner != null && !MiscUtils.isNullOrEmpty(banner.getAction())){
                        switch (banner.getAction()){
                            // The "empty" action still navigates: it opens the link inside a
                            // NewsDialog rather than leaving the app.
                            case "empty":
                                if (!MiscUtils.isNullOrEmpty(banner.getLink())){
                                    NewsDialog newsDialog = new NewsDialog(getContext());
                                    newsDialog.setTargetUrl(banner.getLink());
                                    newsDialog.show();
                                }
                                break;
                            case "web_out":
                                if (!MiscUtils.isNullOrEmpty(banner.getLink())){
                                    // Opens the link with ACTION_VIEW. startActivity throws
                                    // ActivityNotFoundException if no app can handle the URI.
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(banner.getLink()));
                                    getContext().startActivity(browserIntent);
                                }
                                break;
                            case "promotion":
                                // Each fixed action name maps to one event type on the bus. The
                                // dialog only posts the event and then dismisses; it does not wait
                                // for any handling.
                                ServiceLocator.getBus().post(new StartEvent());
                                break;
                            case "payment":
                                ServiceLocator.getBus().post(new ClickEvent());
                                break;
                            case "user_edit":
                                ServiceLocator.getBus().post(new RewardEvent());
                                break;
                            case "user_secret":
                                ServiceLocator.getBus().post(new SessionEvent());
                                break;
                            case "user_active":
                                ServiceLocator.getBus().post(new ActionEvent());
                                break;
                            default:
                                // Unmatched actions are checked by prefix. "mail/..." posts the
                                // whole string as DataEvent data, and "promotion_detail/..." posts
                                // the second path segment as referrer. Any other value posts
                                // nothing, but the dialog is still dismissed.
                                String action = banner.getAction();
                                if(action.startsWith("mail/")){
                                    DataEvent dataEvent = new DataEvent();
                                    dataEvent.setData(action);
                                    ServiceLocator.getBus().post(dataEvent);
                                }else if(action.startsWith("promotion_detail/")){
                                    // For "promotion_detail/42/x" the split yields
                                    // ["promotion_detail", "42", "x"], so the referrer is "42".
                                    String[] split = action.split("/");
                                    ReferrerEvent referrerEvent = new ReferrerEvent();
                                    referrerEvent.setReferrer(split[1]);
                                    ServiceLocator.getBus().post(referrerEvent);
                                }
                        }
                        dismiss();
                    }
                }
            }
        });

        // Loading starts in onCreate, so the request begins the first time the dialog is shown.
        // The dialog itself receives the prepare, finish and error callbacks.
        SimpleImageLoader imageLoader = new SimpleImageLoader(getContext());
        imageLoader.setCallback(this);
        imageLoader.load(banner.getImage());
    }

    @Override
    public void onDetachedFromWindow() {
        // Runs on every detach, including after a normal dismiss, so the preference ends as true
        // however the dialog closes.
        super.onDetachedFromWindow();
        PrefsUtils.saveBoolean(getContext(),"bubble_clickabke", true);
        dismiss();
    }

    @Override
    public void onErrorLoadingImage() {
        // A failed load closes the dialog instead of leaving an empty banner, and the preference
        // is restored through onDetachedFromWindow.
        progressBar.setVisibility(View.GONE);
        dismiss();
    }

    @Override
    public void onFinishLoadingImage(Bitmap resource) {
        progressBar.setVisibility(View.GONE);
        // The close button stays invisible during loading and appears only once the image is in
        // place.
        closeButton.setVisibility(View.VISIBLE);
        imageView.setImageBitmap(resource);
    }

    @Override
    public void onPrepareLoadingImage() {
        progressBar.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void show() {
        // Any Exception thrown while showing or resizing is logged and swallowed, so show() never
        // passes one to the caller.
        try {
            super.show();

            // Without a bitmap, the window keeps its default size and background.
            if (bitmap != null){
                DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
                WindowManager.LayoutParams param = new WindowManager.LayoutParams();
                param.copyFrom(this.getWindow().getAttributes());
                int orientation = getContext().getResources().getConfiguration().orientation;
                if (orientation != Configuration.ORIENTATION_LANDSCAPE){
                    //portrait
                    param.width = (int)(metrics.widthPixels * 0.9);
                    // Height keeps the bitmap's aspect ratio against the chosen width. On a
                    // 1080-pixel-wide portrait screen with a 600x300 bitmap, width is 972 and
                    // height is 972 * 300 / 600 = 486.
                    param.height = (int)(param.width * ((float)bitmap.getHeight() / (float) bitmap.getWidth()));
                }
                else {
                    // landscape
                    param.width = (int)(metrics.widthPixels * 0.7);
                    // Landscape uses 70% of the width instead. A 1920-pixel-wide screen gives
                    // width 1344 and, with the same 600x300 bitmap, height 672.
                    param.height = (int)(param.width * ((float)bitmap.getHeight() / (float) bitmap.getWidth()));
                }

                this.getWindow().setAttributes(param);
                this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }catch (Exception e){
            Logger.debugMessage(e.getMessage());
        }

    }
}
