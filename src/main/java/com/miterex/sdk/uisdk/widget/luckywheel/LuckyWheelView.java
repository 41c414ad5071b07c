/*
 * Draws the wheel from the rotation field and animates that field to bring a chosen sector under
 * the fixed cursor. setData and the background and cursor setters only store their input and
 * redraw. startSpin runs a ValueAnimator whose updates write rotation and invalidate, and onDraw
 * turns the whole canvas by it. When the animation ends, rotation is folded back into one turn and
 * then the listener is called. startSpin reads the item count when it starts, so the target angle
 * follows the list held at that moment.
 */
package com.miterex.sdk.uisdk.widget.luckywheel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.miterex.sdk.uisdk.widget.luckywheel.model.LuckyWheelItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A wheel of equal sectors, one per item (its image and name), over an optional background bitmap
 * that turns with it, with the cursor image fixed in the centre pointing up. Sector i is centred
 * at the top when the wheel's rotation is -i * 360 / count degrees.
 */
public class LuckyWheelView extends View {
    /**
     * Alternating sector fills, used only when no background bitmap is set.
     */
    private static final int[] SECTOR_COLORS = {0xFFFFC107, 0xFFFF7043};
    private final Paint sectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF wheelRect = new RectF();
    private final RectF imageRect = new RectF();
    private List<LuckyWheelItem> items = new ArrayList<>();
    private Bitmap backgroundBitmap;
    private Drawable cursor;
    private OnLuckyRoundItemSelectedListener listener;
    /**
     * With the default 10 a spin lasts 2500 ms.
     */
    private int round = 10;
    /**
     * Degrees, clockwise; brought back into 0 to 360 after each spin.
     */
    private float rotation;

    public LuckyWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setLuckyWheelBackgrouldBitmap(Bitmap bitmap) {
        backgroundBitmap = bitmap;
        invalidate();
    }

    public void setData(List<LuckyWheelItem> items) {
        this.items = items;
        invalidate();
    }

    public void setLuckyWheelCursorImage(int drawableRes) {
        cursor = ContextCompat.getDrawable(getContext(), drawableRes);
        invalidate();
    }

    public void setLuckyRoundItemSelectedListener(OnLuckyRoundItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Full turns the next spin makes before it slows onto its sector.
     */
    public void setRound(int round) {
        this.round = round;
    }

    /**
     * Spins round full turns (250 ms each, slowing down) and stops with sector index under the
     * cursor; an index outside the items stops at a random angle. Then calls the listener with
     * index and payload.
     */
    public void startSpin(final int index, final Object payload) {
        // max with 1 keeps an empty list from dividing by zero.
        float sweep = 360f / Math.max(items.size(), 1);
        // With 8 items the sweep is 45, and index 2 gives 360 - 90 = 270, the same angle as -90,
        // which brings sector 2 to the top; index 0 gives 360, one extra full turn.
        float target = index >= 0 && index < items.size() ? 360f - index * sweep : new Random().nextInt(360);
        // Starts from the current angle within one turn, so the wheel does not jump. Round 10 with
        // target 270 animates up to 3870.
        ValueAnimator animator = ValueAnimator.ofFloat(rotation % 360f, round * 360f + target);
        // 250 ms per full turn; a round of 0 gives a spin with no duration.
        animator.setDuration(round * 250L);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rotation = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // 3870 becomes 270, so the next spin starts from the same visible angle.
                rotation %= 360f;
                if (listener != null) {
                    listener.onItemSelected(index, payload);
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The wheel is the largest circle that fits the view, centred in a square rect.
        float radius = Math.min(cx, cy);
        wheelRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.save();
        // The background, sectors, names and images all turn together; the cursor is drawn after
        // the restore, so it stays fixed.
        canvas.rotate(rotation, cx, cy);
        if (backgroundBitmap != null) {
            canvas.drawBitmap(backgroundBitmap, null, wheelRect, null);
        }
        int count = items.size();
        float sweep = 360f / Math.max(count, 1);
        // Text scales with the wheel: a radius of 400 px gives 40 px text.
        textPaint.setTextSize(radius / 10f);
        for (int i = 0; i < count; i++) {
            // drawArc's 0 degrees is 3 o'clock, so -90 puts sector 0's centre at the top.
            float start = i * sweep - 90f - sweep / 2f;
            if (backgroundBitmap == null) {
                sectorPaint.setColor(SECTOR_COLORS[i % 2]);
                canvas.drawArc(wheelRect, start, sweep, true, sectorPaint);
            }
            canvas.drawArc(wheelRect, start, sweep, true, linePaint);
            LuckyWheelItem item = items.get(i);
            canvas.save();
            // Each item is drawn as if at the top and then turned into its sector, so names and
            // images point outwards.
            canvas.rotate(i * sweep, cx, cy);
            if (item.name != null) {
                canvas.drawText(item.name, cx, cy - radius * 0.78f, textPaint);
            }
            if (item.image != null) {
                float size = radius / 4f;
                // The image is a quarter of the radius wide and tall, and its top is 0.7 radius
                // above the centre, just inside the name.
                imageRect.set(cx - size / 2f, cy - radius * 0.7f, cx + size / 2f, cy - radius * 0.7f + size);
                canvas.drawBitmap(item.image, null, imageRect, null);
            }
            canvas.restore();
        }
        canvas.restore();
        if (cursor != null) {
            int h = (int) (radius / 2f);
            // The cursor is half the radius high and keeps its aspect ratio: radius 400 with a 50
            // x 100 image gives 200 high and 100 wide. With no intrinsic height it is square.
            int w = cursor.getIntrinsicHeight() > 0 ? h * cursor.getIntrinsicWidth() / cursor.getIntrinsicHeight() : h;
            cursor.setBounds((int) cx - w / 2, (int) cy - h / 2, (int) cx + w / 2, (int) cy + h / 2);
            cursor.draw(canvas);
        }
    }

    public interface OnLuckyRoundItemSelectedListener {
        void onItemSelected(int index, Object item);
    }
}
