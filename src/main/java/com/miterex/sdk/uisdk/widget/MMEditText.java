/*
 * Edit text that applies the FontHelper font when built with attributes, as in XML inflation; the
 * context-only constructor leaves the default typeface.
 */
package com.miterex.sdk.uisdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class MMEditText extends EditText {
    public MMEditText(Context context) {
        super(context);
    }

    public MMEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontHelper.applyZawgyiFont(getContext(), this);
    }

    public MMEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        FontHelper.applyZawgyiFont(getContext(), this);
    }
}
