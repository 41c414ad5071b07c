// Stand-in for the Facebook SDK's like button (com.facebook.share.internal.LikeButton), the button inside a LikeView.
package com.facebook.share.internal;

import android.content.Context;
import android.widget.Button;

public class LikeButton extends Button {
    public LikeButton(Context context) {
        super(context);
        setText("Like");
    }
}
