/*
 * Frame layout that stores the window manager and window layout params it was added with, so
 * subclasses can move it as an overlay, and tracks whether it is attached to a window. The
 * attached flag is set before the superclass attach callback and cleared before the detach
 * callback. The params and manager are only stored here; callers must set both before anything
 * reads them.
 */
package com.miterex.sdk.uisdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class BubbleBaseLayout extends FrameLayout {
    private boolean attached = false;
    private WindowManager.LayoutParams viewParams;
    private WindowManager windowManager;

    public BubbleBaseLayout(Context context) {
        super(context);
    }

    public BubbleBaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BubbleBaseLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isAttached() {
        return this.attached;
    }

    public WindowManager.LayoutParams getViewParams() {
        return this.viewParams;
    }

    public WindowManager getWindowManager() {
        return this.windowManager;
    }

    @Override
    public void onAttachedToWindow() {
        this.attached = true;
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        this.attached = false;
        super.onDetachedFromWindow();
    }

    public void setViewParams(WindowManager.LayoutParams viewParams) {
        this.viewParams = viewParams;
    }

    public void setWindowManager(WindowManager windowManager) {
        this.windowManager = windowManager;
    }
}
