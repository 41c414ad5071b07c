/*
 * A title, message and optional action-button dialog, built entirely in its constructor. Its
 * setters return the dialog, so text and listener can be chained in one expression before show().
 * A tap on the action button goes to the listener from setButtonListener, with
 * R.id.btnActionDialog as the which argument. With no listener set, the dialog simply dismisses
 * itself.
 */
package com.miterex.sdk.uisdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.miterex.sdk.R;
import com.miterex.sdk.uisdk.widget.MMButtonView;
import com.miterex.sdk.uisdk.widget.MMTextView;
import com.miterex.sdk.utils.TouchFeedback;

public class MessageDialog extends Dialog implements DialogInterface.OnClickListener {
    /**
     * Read at click time, so a listener set after construction, or even after show(), still takes
     * effect. When one is set, dismiss() is not called, so the listener has to close the dialog.
     */
    public DialogInterface.OnClickListener buttonListener;
    private TextView titleView;
    private TextView messageView;
    private Button actionButton;
    /**
     * Passing false for showActionButton hides the action button entirely.
     */
    public MessageDialog(@NonNull Context context, boolean cancelable,boolean showActionButton) {
        super(context);
        // The content is set in the constructor, so the setters below work right after new.
        // requestWindowFeature still has to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.message_layout);
        // Outside touches never cancel the dialog; the cancelable flag only governs the back
        // press.
        setCanceledOnTouchOutside(false);
        setCancelable(cancelable);
        titleView = findViewById(R.id.titleDialog);
        messageView = findViewById(R.id.messageDialog);
        actionButton = findViewById(R.id.btnActionDialog);
        //set touchFeedback
        TouchFeedback.enableTouchFeedback(actionButton);
        if (!showActionButton){
            actionButton.setVisibility(View.GONE);
        }
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonListener != null){
                    buttonListener.onClick(MessageDialog.this,R.id.btnActionDialog);
                }else{
                    dismiss();
                }
            }
        });

    }

    public MessageDialog setActionText(String actionText){
        ((MMButtonView)actionButton).setMyanmarText(actionText);
        return this;
    }

    public MessageDialog setTitleText(String title){
        ((MMTextView)titleView).setMyanmarText(title);
        return this;
    }

    public MessageDialog setMessageText(String message){
        ((MMTextView)messageView).setMyanmarText(message);
        return this;
    }

    public MessageDialog setButtonListener(OnClickListener buttonListener) {
        this.buttonListener = buttonListener;
        return this;
    }

    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams param = new WindowManager.LayoutParams();
        param.copyFrom(this.getWindow().getAttributes());
        param.width = (int) getContext().getResources().getDimension(R.dimen.sdk_width_dialog);

        this.getWindow().setAttributes(param);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

    @Override
    public void onDetachedFromWindow() {
        this.dismiss();
    }
}
