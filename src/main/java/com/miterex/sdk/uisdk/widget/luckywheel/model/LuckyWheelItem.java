package com.miterex.sdk.uisdk.widget.luckywheel.model;

import android.graphics.Bitmap;

/**
 * One prize sector of a LuckyWheelView; image and name may be null.
 */
public class LuckyWheelItem {
    public String id;
    public String name;
    public Bitmap image;
}
