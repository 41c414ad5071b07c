// Stand-in for the Facebook SDK's share dialog (com.facebook.share.widget.ShareDialog): a share is always posted,
// and the registered callback gets (on the main looper) a result whose post id is made from the shared link:
// "fb-post-<hex of the link's String.hashCode()>".
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private FacebookCallback<Sharer.Result> callback;

    public enum Mode { FEED }

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareLinkContent content, Mode mode) {
        final Sharer.Result result = new Sharer.Result("fb-post-" + Integer.toHexString(content.getContentUrl().toString().hashCode()));
        final FacebookCallback<Sharer.Result> cb = callback;
        if (cb != null) {
            new Handler(Looper.getMainLooper()).post(() -> cb.onSuccess(result));
        }
    }
}
