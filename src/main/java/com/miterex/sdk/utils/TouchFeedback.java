/*
 * Gives a view press feedback by dimming it to 70% opacity while touched and restoring full
 * opacity on release or cancel.
 */
package com.miterex.sdk.utils;

import android.view.MotionEvent;
import android.view.View;

public class TouchFeedback {

    public static void enableTouchFeedback(final View view) {

        // Replaces any OnTouchListener already set on the view. Returning false leaves the event
        // unconsumed, so click handling still runs.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setViewAlpha(view, 0.7f);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        setViewAlpha(view, 1f);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Dims only while the finger stays strictly inside the bounds: x = 0 or x
                        // = width counts as outside, so the view brightens as the finger slides
                        // off.
                        if (motionEvent.getX() > 0 &&
                                motionEvent.getX() < view.getWidth() &&
                                motionEvent.getY() > 0 &&
                                motionEvent.getY() < view.getHeight()) {
                            setViewAlpha(view, 0.7f);
                        } else {
                            setViewAlpha(view, 1f);
                        }
                        break;

                }
                return false;
            }
        });

    }

    private static void setViewAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }
}
