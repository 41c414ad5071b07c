package com.miterex.sdk.uisdk.widget;

import android.content.Context;
import android.widget.TextView;

import com.miterex.sdk.utils.DialogUtils;

/**
 * Gives the SDK's text widgets the Zawgyi font (assets fonts/Zawgyi-One.ttf) that Myanmar text needs.
 */
public class FontHelper {
    public static void applyZawgyiFont(Context context, TextView view) {
        view.setTypeface(DialogUtils.getZawgyiTypeface(context));
    }
}
