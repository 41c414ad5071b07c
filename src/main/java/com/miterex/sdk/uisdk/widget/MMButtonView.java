/*
 * Button that applies the FontHelper font and, unless the defaultStyle attribute is false, the
 * bg_yellow_button background. The one-argument constructor always gets the background, the
 * two-argument one reads the attribute, and the three-argument one sets the font only.
 */
package com.miterex.sdk.uisdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.Button;

import com.miterex.sdk.R;

public class MMButtonView extends Button {
    public MMButtonView(Context context) {
        super(context);
        FontHelper.applyZawgyiFont(context, this);
        applyDefaultStyle(context, null);
    }

    public MMButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontHelper.applyZawgyiFont(context, this);
        applyDefaultStyle(context, attrs);
    }

    public MMButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        FontHelper.applyZawgyiFont(context, this);
    }

    private void applyDefaultStyle(Context context, AttributeSet attrs) {
        boolean defaultStyle = true;
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MMButtonView);
            // A missing attribute counts as true; the typed array is recycled after the read, as
            // TypedArray requires.
            defaultStyle = typedArray.getBoolean(R.styleable.MMButtonView_defaultStyle, true);
            typedArray.recycle();
        }

        if (defaultStyle)
            setBackgroundResource(R.drawable.bg_yellow_button);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setMyanmarText(String text) {
        // Passes the text straight through, with no null or empty filtering, unlike MMTextView.
        setText(text);
    }
}
