package com.miterex.sdk.uisdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row of tab views inside a SlidingTabLayout: child i is tab i. Draws a line under the
 * selected tab (sliding with the pager) and a divider between tabs.
 */
public class SlidingTabStrip extends LinearLayout {
    private final Paint indicatorPaint = new Paint();
    private final Paint dividerPaint = new Paint();
    private final float density;
    private int[] dividerColors = {0x20000000};
    private int selectedPosition;
    private float selectionOffset;

    SlidingTabStrip(Context context) {
        super(context);
        setWillNotDraw(false);
        density = getResources().getDisplayMetrics().density;
        indicatorPaint.setColor(0xFFFFCC00);
        dividerPaint.setStrokeWidth(Math.max(1, density));
    }

    void setDividerColors(int... colors) {
        dividerColors = colors;
        invalidate();
    }

    /**
     * positionOffset is how far (0 to 1) the pager has moved from page position towards the next.
     */
    void onViewPagerPageChanged(int position, float positionOffset) {
        selectedPosition = position;
        selectionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = getHeight();
        int count = getChildCount();
        if (selectedPosition < count) {
            View selected = getChildAt(selectedPosition);
            float left = selected.getLeft();
            float right = selected.getRight();
            if (selectionOffset > 0f && selectedPosition < count - 1) {
                View next = getChildAt(selectedPosition + 1);
                left = selectionOffset * next.getLeft() + (1f - selectionOffset) * left;
                right = selectionOffset * next.getRight() + (1f - selectionOffset) * right;
            }
            canvas.drawRect(left, height - 3 * density, right, height, indicatorPaint);
        }
        for (int i = 0; i < count - 1 && dividerColors.length > 0; i++) {
            int x = getChildAt(i).getRight();
            dividerPaint.setColor(dividerColors[i % dividerColors.length]);
            canvas.drawLine(x, height / 4f, x, height * 3 / 4f, dividerPaint);
        }
    }
}
