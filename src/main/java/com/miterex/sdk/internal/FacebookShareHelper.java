/*
 * Opens Facebook dialogs from the login activity to share a link or send a game request, and
 * passes successful results, with the caller's tag, to a registered ShareListener. Each call
 * builds a new dialog and registers its callback with the stored CallbackManager, so
 * setCallbackManager must run before shareLink or sendGameRequest. Cancels are ignored, and errors
 * are shown as a toast with the exception message. The listener is optional; when none is set,
 * results are simply dropped.
 */
package com.miterex.sdk.internal;

import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.miterex.sdk.activity.LoginActivity;
import com.miterex.sdk.utils.DialogUtils;
import com.miterex.sdk.utils.MiscUtils;

public class FacebookShareHelper {
    private LoginActivity activity;
    private CallbackManager callbackManager;
    /**
     * Read when a result arrives, not when the dialog opens, so a listener set or replaced after a
     * dialog is shown still receives that dialog's result.
     */
    private ShareListener listener;

    public interface ShareListener {
        /**
         * The tag is the string passed to shareLink and is handed back unchanged, so a caller can
         * tell its shares apart.
         */
        void onShareResult(Sharer.Result result, String tag);
        void onGameRequestResult(GameRequestDialog.Result result, String tag);
    }

    public FacebookShareHelper(LoginActivity activity) {
        this.activity = activity;
    }

    public void setCallbackManager(CallbackManager callbackManager) {
        this.callbackManager = callbackManager;
    }

    public void setListener(ShareListener listener) {
        this.listener = listener;
    }

    /**
     * A null or empty link returns at once with no dialog and no callback; the description may be
     * empty.
     */
    public void shareLink(final String description, final String link, final String tag) {
        if (MiscUtils.isNullOrEmpty(link)) {
            return;
        }

        // open share dialog and handle share event
        ShareDialog shareDialog = new ShareDialog(activity);
        // The anonymous callback captures this call's tag, so two shares in flight each report
        // their own tag.
        shareDialog.registerCallback(callbackManager, new FacebookCallback() {
            @Override
            public void onSuccess(Object result) {
                handleShareResult((Sharer.Result) result);
            }

            @Override
            public void onCancel() {
                    // nothing to do
            }

            @Override
            public void onError(FacebookException error) {
                DialogUtils.showToast(error.getMessage());
            }

            private void handleShareResult(Sharer.Result result) {
                if (listener != null) {
                    listener.onShareResult(result, tag);
                }
            }
        });

        // If the platform reports that link content can't be shown, nothing appears and no
        // callback ever fires for this call.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentDescription(description)
                    .setContentUrl(Uri.parse(link))
                    .build();
            shareDialog.show(linkContent, ShareDialog.Mode.FEED);
        }
    }

    public void sendGameRequest(final String title, final String message, final String tag) {
        // All three arguments must be non-empty, including the tag, which shareLink does not
        // require; any empty one returns silently.
        if (MiscUtils.isNullOrEmpty(title)
                || MiscUtils.isNullOrEmpty(message)
                || MiscUtils.isNullOrEmpty(tag)) {
            return;
        }

        // open request dialog and handle request event

        final GameRequestDialog gameRequestDialog = new GameRequestDialog(activity);
        gameRequestDialog.registerCallback(callbackManager, new FacebookCallback() {
            @Override
            public void onSuccess(Object result) {
                handleGameResult((GameRequestDialog.Result)result);
            }

            @Override
            public void onCancel() {
                // nothing to do
            }

            @Override
            public void onError(FacebookException error) {
                DialogUtils.showToast(error.getMessage());
            }

            private void handleGameResult(GameRequestDialog.Result result) {
                if (listener != null) {
                    listener.onGameRequestResult(result, tag);
                }
            }
        });

        GameRequestContent gameRequestContent = new GameRequestContent.Builder()
                .setTitle(title)
                .setMessage(message)
                .build();
        // A successful result reaches the listener through onGameRequestResult, by the same
        // listener field that shareLink uses.
        gameRequestDialog.show(gameRequestContent);
    }
}
