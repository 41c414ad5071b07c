/*
 * Shows a reward popup with the logged-in user's id and the promotion's HTML description. Its size
 * comes from dimension resources. The close and done buttons both just dismiss it. The
 * PromotionConditionRes passed to the constructor and the session's user info must not be null
 * when the dialog is shown, because onCreate reads both.
 */
package com.miterex.sdk.uisdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.data.SessionManager;
import com.miterex.sdk.model.res.PromotionConditionRes;
import com.miterex.sdk.uisdk.widget.MMTextView;

public class RewardDialog extends Dialog {

    private MMTextView usernameView;
    private MMTextView messageView;
    /**
     * Read only in onCreate for the description; not changed after construction.
     */
    private PromotionConditionRes promotionCondition;

    public RewardDialog(Context context, PromotionConditionRes promotionCondition){
        super(context);
        this.promotionCondition = promotionCondition;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.reward_layout);
        usernameView = findViewById(R.id.username);
        messageView = findViewById(R.id.message);
        // The user id shown here comes from the session when the dialog is created, not when the
        // object is constructed.
        usernameView.setMyanmarText(SessionManager.getInstance().getUserInfo().getUserID());
        // The description is treated as HTML by the MMTextView.
        messageView.setMyanmarTextAsHtmlContent(promotionCondition.getDescription());
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(this.getWindow().getAttributes());
        // Set after super.show(), together with the transparent background, so the window takes
        // the fixed height and width from resources.
        params.height = (int) getContext().getResources().getDimension(R.dimen.dialog_while_height);
        params.width = (int) getContext().getResources().getDimension(R.dimen.dialog_while_width);
        this.getWindow().setAttributes(params);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
