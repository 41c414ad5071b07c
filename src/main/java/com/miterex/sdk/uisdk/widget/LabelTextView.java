package com.miterex.sdk.uisdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A small tag such as a sale-off text or a "New"/"Hot" status: the label text drawn on a rounded
 * red badge that fills the view.
 */
public class LabelTextView extends TextView {
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF badgeRect = new RectF();

    public LabelTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        badgePaint.setColor(0xFFE53935);
    }

    public void setLabelText(String label) {
        setText(label);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The badge goes under the text; its corners are rounded by a quarter of the height.
        badgeRect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(badgeRect, getHeight() / 4f, getHeight() / 4f, badgePaint);
        super.onDraw(canvas);
    }
}
