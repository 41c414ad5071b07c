/*
 * Small UI helpers for toasts, message dialogs, a bundled Zawgyi typeface and a simulated tap on
 * an EditText. Dialogs are built with MessageDialog and shown at once. showNoticeDialog posts to
 * the UI thread, so it can be called from a worker thread.
 */
package com.miterex.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Toast;

import com.miterex.sdk.MiteRexSdkApplication;
import com.miterex.sdk.R;
import com.miterex.sdk.internal.data.ResourceProvider;
import com.miterex.sdk.uisdk.dialog.MessageDialog;

public class DialogUtils {

    /**
     * Null or empty text shows nothing. The toast uses the SDK application context, but it still
     * needs a thread with a Looper, normally the main thread.
     */
    public static void showToast(String info) {
        if (!MiscUtils.isNullOrEmpty(info)) {
            Toast.makeText(MiteRexSdkApplication.getMiteRexAppContext(), info,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the shown dialog so the caller can dismiss it later; listener may be null, as
     * showNoticeDialog passes.
     */
    public static MessageDialog showDialog(Context context, String title,
                                  String message, DialogInterface.OnClickListener listener) {
        MessageDialog dialog = new MessageDialog(context, true, true)
                .setTitleText(title)
                .setMessageText(message)
                .setButtonListener(listener);
        dialog.show();
        return dialog;
    }

    public static void showSimpleDialog(Context context, String title,
                                        String message) {
        new MessageDialog(context, false, false)
                .setTitleText(title)
                .setMessageText(message)
                .setButtonListener(null)
                .show();
    }

    /**
     * Loads the font from assets again on each call; a missing asset makes createFromAsset throw.
     */
    public static Typeface getZawgyiTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(),
                "fonts/Zawgyi-One.ttf");
    }

    /**
     * Sends a DOWN then an UP event at the view's top-left corner, both stamped with the current
     * uptime, so the EditText handles them like a tap.
     */
    public static void simulateTap(EditText editText) {
        editText.dispatchTouchEvent(MotionEvent.obtain(SystemClock
                .uptimeMillis(), SystemClock
                .uptimeMillis(), MotionEvent.ACTION_DOWN, 0.0f, 0.0f, 0));
        editText.dispatchTouchEvent(MotionEvent.obtain(SystemClock
                .uptimeMillis(), SystemClock
                .uptimeMillis(), MotionEvent.ACTION_UP, 0.0f, 0.0f, 0));
    }

    public static void showNoticeDialog(final Activity activity, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDialog(activity, ResourceProvider.getInstance().getString(R.string.notice),
                        message, null);
            }
        });
    }
}
