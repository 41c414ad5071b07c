/*
 * A non-cancelable dialog with an activate-now button and a continue button, each forwarding its
 * tap to an optional ActiveAccountListener. The dialog never dismisses itself, so with no listener
 * set the taps do nothing and it stays open. show() then resizes the window to fixed dimension
 * resources.
 */
package com.miterex.sdk.uisdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.miterex.sdk.R;
import com.miterex.sdk.utils.TouchFeedback;

public class ActiveAccountDialog extends Dialog {
    private ActiveAccountListener listener;

    public void setListener(ActiveAccountListener listener) {
        this.listener = listener;
    }

    /**
     * Each tap gives one call. Because the dialog does not close itself, an implementation has to
     * dismiss it when it is done.
     */
    public static interface  ActiveAccountListener{
         void onContinue();
         void  onActivateNow();
    }

    public ActiveAccountDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sugess_active_account_layout);
        // With cancel disabled, back presses and outside touches leave the dialog open, so the
        // listener is the only way out.
        setCancelable(false);
        TouchFeedback.enableTouchFeedback(findViewById(R.id.btnActiveNow));
        TouchFeedback.enableTouchFeedback(findViewById(R.id.btnContinue));
        findViewById(R.id.btnActiveNow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 if (listener != null) {
                     listener.onActivateNow();
                 }
            }
        });
        findViewById(R.id.btnContinue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 if (listener != null) {
                     listener.onContinue();
                 }
            }
        });
    }

    @Override
    public void show() {
        // The attributes are applied after super.show(), once the window exists. Width and height
        // come from dimension resources, truncated to int pixels.
        super.show();
        WindowManager.LayoutParams param = new WindowManager.LayoutParams();
        param.copyFrom(this.getWindow().getAttributes());
        param.width = (int) getContext().getResources().getDimension(R.dimen.dialog_width);
        param.height = (int) getContext().getResources().getDimension(R.dimen.dialog_height);

        this.getWindow().setAttributes(param);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
