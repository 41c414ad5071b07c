// Stand-in for the Facebook SDK's like view (com.facebook.share.widget.LikeView): a frame holding a row with the
// LikeButton. A click on the button toggles the like of the object set by setObjectIdAndType and, as Facebook's
// like dialog does on return, hands its hosting activity an activity result (request code 0xface + 3,
// RESULT_OK) whose extra "com.facebook.platform.protocol.RESULT_ARGS" is a bundle with "object_is_liked"
// (boolean) and "object_id". The activity's onActivityResult is called directly, on the main looper.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.facebook.share.internal.LikeButton;

import java.lang.reflect.Method;

public class LikeView extends FrameLayout {
    private String objectId;
    private boolean liked;

    public enum ObjectType { OPEN_GRAPH }

    public enum AuxiliaryViewPosition { BOTTOM }

    public LikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout row = new LinearLayout(context);
        final LikeButton button = new LikeButton(context);
        row.addView(button);
        addView(row);
        button.setOnClickListener(v -> {
            liked = !liked;
            button.setSelected(liked);
            button.setText(liked ? "Liked" : "Like");
            Bundle args = new Bundle();
            args.putBoolean("object_is_liked", liked);
            args.putString("object_id", objectId);
            final Intent data = new Intent().putExtra("com.facebook.platform.protocol.RESULT_ARGS", args);
            new Handler(Looper.getMainLooper()).post(() -> deliverResult(data));
        });
    }

    private void deliverResult(Intent data) {
        Context c = getContext();
        while (!(c instanceof Activity) && c instanceof ContextWrapper) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        if (c instanceof Activity) {
            try {
                Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                m.setAccessible(true);
                m.invoke(c, 0xface + 3, Activity.RESULT_OK, data);
            } catch (ReflectiveOperationException e) {
                e.printStackTrace();
            }
        }
    }

    public void setObjectIdAndType(String objectId, ObjectType objectType) {
        this.objectId = objectId;
    }

    // the stand-in shows no like count or social sentence, so these change nothing
    public void setForegroundColor(int foregroundColor) {
    }

    public void setAuxiliaryViewPosition(AuxiliaryViewPosition position) {
    }
}
