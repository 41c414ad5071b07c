/*
 * Draggable floating bubble moved by changing its window layout params. A touch down records the
 * start positions and stops any snap animation; each move places the bubble at its start position
 * plus the finger's travel; release snaps it to the nearer side, decides whether the touch was a
 * click, and reports which half of the screen it ended on. onClick fires the bubble listener only
 * when that release marked a click, which relies on onTouch returning false so the view's own
 * click handling still runs. The snap runs on a shared main-thread handler through StickAnimator.
 */
package com.miterex.sdk.uisdk.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.miterex.sdk.internal.Logger;

public class BubbleLayout extends BubbleBaseLayout implements View.OnClickListener,
        View.OnTouchListener {
    /**
     * Static main-looper handler shared by every bubble, so animation frames run on the UI thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    private OnBubbleClickListener bubbleClickListener;
    private float downRawX;
    private float downRawY;
    private int downViewX;
    private int downViewY;
    /**
     * Half the display width, taken once in setup; used only for the left or right report on
     * release.
     */
    private int halfScreenWidth;
    private boolean isClick = false;
    private StickAnimator stickAnimator;
    private long touchDownTime;
    private OnTrackLeftRightListener trackLeftRightListener;
    /**
     * Largest x for the bubble, set by getWidthSize and refreshed on each touch down.
     */
    private int width;
    /**
     * Window manager obtained from the context; moveBy uses this one, while dragging uses the one
     * set on the base class.
     */
    private WindowManager windowManager;
    private boolean shouldStickToWall = true;

    public BubbleLayout(Context context) {
        super(context);
        stickAnimator = new StickAnimator();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        setup();
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        stickAnimator = new StickAnimator();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        setup();
    }

    public BubbleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        stickAnimator = new StickAnimator();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        setup();
    }

    private void moveBy(float dx, float dy) {
        WindowManager.LayoutParams params = getViewParams();
        // Offsets are added to the current params and truncated by the int casts, e.g. x 100 plus
        // 2.7 gives 102.
        params.x = (int) (params.x + dx);
        params = getViewParams();
        params.y = (int) (params.y + dy);
        this.windowManager.updateViewLayout(this, getViewParams());
    }

    private void setup() {
        // Read once at construction, so it does not follow a later change of display width.
        this.halfScreenWidth = (getDeviceWidth() / 2);
        setClickable(true);
        setOnClickListener(this);
        setOnTouchListener(this);
    }

    private void updateWidth() {
        this.width = getWidthSize();
    }

    private int getDeviceWidth() {
        try {
            int deviceWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            return deviceWidth;
        } catch (Exception ex) {
            Logger.error(this, ex.getMessage());
        }
        // Falls back to 300 pixels when reading the display metrics throws.
        return 300;
    }

    public void snapToWall() {
        if (!shouldStickToWall) return;
        // Picks the nearer side by comparing x with half of width, e.g. with width 1000 an x of
        // 620 snaps to 1000 and 380 snaps to 0; y is kept.
        int middleOfScreen = this.width / 2;

        float finalX = getViewParams().x >= middleOfScreen ? this.width : 0.0f;
        this.stickAnimator.animateTo(finalX, getViewParams().y);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public int getWidthSize() {
        Display defaultDisplay = this.windowManager.getDefaultDisplay();
        // Above HONEYCOMB the result is display width minus this view's width, the largest x that
        // keeps the bubble fully on screen; older levels use the raw display width.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            Point point = new Point();
            defaultDisplay.getSize(point);
            this.width = (point.x - getWidth());
        } else {
            this.width = defaultDisplay.getWidth();
        }

        return this.width;
    }

    @Override
    public void onClick(View view) {
        // isClick is set in ACTION_UP only after a press shorter than 150 ms that stayed within the
        // touch slop, so a drag never counts as a click.
        if (this.bubbleClickListener == null || !isClick) return;
        this.bubbleClickListener.onBubbleClick(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                isClick = false;
                // New position is the down position plus raw finger travel, so the bubble keeps
                // its offset under the finger, e.g. down at x 50 with the finger moving from 300
                // to 340 puts it at 90.
                int newViewX = this.downViewX + (int) (event.getRawX() - this.downRawX);
                int newViewY = this.downViewY + (int) (event.getRawY() - this.downRawY);
                getViewParams().x = newViewX;
                getViewParams().y = newViewY;
                getWindowManager().updateViewLayout(this, getViewParams());
                break;
            case MotionEvent.ACTION_DOWN:
                // isClick is cleared on down and on move, so a click stands only when the up
                // branch sets it.
                isClick = false;
                touchDownTime = System.currentTimeMillis();
                this.downViewX = getViewParams().x;
                this.downViewY = getViewParams().y;
                this.downRawX = event.getRawX();
                this.downRawY = event.getRawY();
                // Width is refreshed on each down so snapToWall uses the current display and
                // bubble size.
                updateWidth();
                // Stops a running snap so it does not move the bubble during the drag.
                this.stickAnimator.stop();
                break;
            case MotionEvent.ACTION_UP:
                snapToWall();
                // a short press that did not move beyond the touch slop counts as a click
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (System.currentTimeMillis() - touchDownTime < 150 && Math.abs(event.getRawX() - downRawX) < slop
                        && Math.abs(event.getRawY() - downRawY) < slop) {
                    isClick = true;
                }

                // An x exactly equal to halfScreenWidth fires neither callback.
                if (getViewParams().x < halfScreenWidth && trackLeftRightListener != null) {
                    trackLeftRightListener.onLeftScreen(this);
                } else if (getViewParams().x > halfScreenWidth && trackLeftRightListener != null) {
                    trackLeftRightListener.onRightScreen(this);
                }
                break;
        }
        // Returning false leaves the event to the view's own handling, which is what leads to
        // onClick.
        return false;
    }

    public void setOnBubbleClickListener(OnBubbleClickListener listener) {
        this.bubbleClickListener = listener;
    }

    public void setOnTrackLeftRightListener(OnTrackLeftRightListener listener) {
        this.trackLeftRightListener = listener;
    }

    public void setShouldStickToWall(boolean shouldStickToWall) {
        this.shouldStickToWall = shouldStickToWall;
    }

    /**
     * Eases toward the target over 400 ms: each frame moves the remaining distance times the
     * elapsed fraction, so steps shrink near the end and the frame at progress 1 lands on the
     * target. For example, 100 ms in with 200 px left it moves 50 px.
     */
    private class StickAnimator implements Runnable{
        private float targetX;
        private float targetY;
        private long startTime;

        private void animateTo(float targetX, float targetY) {
            this.targetX = targetX;
            this.targetY = targetY;
            this.startTime = System.currentTimeMillis();
            handler.post(this);
        }

        private void stop() {
            handler.removeCallbacks(this);
        }

        @Override
        public void run() {
            // When the root view has no parent the bubble is out of its window, and the animation
            // ends without posting another frame.
            if (getRootView() == null || getRootView().getParent() == null) {
                return;
            }

            float progress = Math.min(1.0f, (float) (System.currentTimeMillis() - this.startTime) / 400.0f);
            float deltaX = (this.targetX - BubbleLayout.this.getViewParams().x) * progress;
            float deltaY = (this.targetY - BubbleLayout.this.getViewParams().y) * progress;
            moveBy(deltaX, deltaY);
            if (progress < 1.0f) {
                handler.post(this);
            }
        }
    }

    /**
     * Called from onClick after a release that counted as a click.
     */
    public static abstract interface OnBubbleClickListener {
        public abstract void onBubbleClick(BubbleLayout bubbleLayout);
    }

    /**
     * Called on release with the half of the screen the bubble's x ended in.
     */
    public static abstract interface OnTrackLeftRightListener {
        public abstract void onLeftScreen(BubbleLayout bubbleLayout);

        public abstract void onRightScreen(BubbleLayout bubbleLayout);
    }
}
