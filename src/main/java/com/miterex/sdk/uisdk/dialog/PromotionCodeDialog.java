/*
 * Asks for a promotion reference code and submits it to the server for the given PromotionEntry.
 * The confirm button ignores an empty field; otherwise it dismisses the dialog and calls
 * submitReferenceCode. That method wraps the code in a JSON object and sends it through
 * RequestTask with the promotion ID, condition ID and session token. The server's description or
 * error message is then shown in a notice dialog on the activity, which outlives this dialog
 * because the dialog is dismissed before the request runs.
 */
package com.miterex.sdk.uisdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.Logger;
import com.miterex.sdk.internal.RequestTask;
import com.miterex.sdk.internal.data.SessionManager;
import com.miterex.sdk.model.promotion.PromotionEntry;
import com.miterex.sdk.model.request.PromotionConditionRequest;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.PromotionConditionRes;
import com.miterex.sdk.uisdk.widget.MMTextView;
import com.miterex.sdk.utils.DialogUtils;
import com.miterex.sdk.utils.MiscUtils;

import org.json.JSONObject;

public class PromotionCodeDialog extends Dialog {


    private EditText codeInput;
    /**
     * Held for RequestTask and the notice dialogs, which run after this dialog has been dismissed.
     */
    private Activity activity;
    private PromotionEntry promotion;

    public PromotionCodeDialog(Activity activity, PromotionEntry promotion) {
        super(activity);
        this.activity = activity;
        this.promotion = promotion;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.input_promotion_code_layout);
        codeInput = this.findViewById(R.id.inputCode);

        this.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ((MMTextView)findViewById(R.id.title)).setText(promotion.name);
        ((MMTextView)findViewById(R.id.description)).setText(promotion.content.description);
        this.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is not trimmed, so a code of only spaces passes this check and is sent
                // as it is.
                if (!MiscUtils.isNullOrEmpty(codeInput.getText().toString())){
                    // Dismissing first means the result notice appears on the activity alone. A
                    // failed request does not reopen this dialog, so the user must open it again
                    // to retry.
                    dismiss();
                    submitReferenceCode(codeInput.getText().toString());
                }
            }
        });
    }

    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams param = new WindowManager.LayoutParams();
        param.copyFrom(this.getWindow().getAttributes());
        // Both height and width come from dimension resources, truncated to int pixels.
        param.height = (int) getContext().getResources().getDimension(R.dimen.dialog_while_height_input_refcode);
        param.width = (int) getContext().getResources().getDimension(R.dimen.dialog_while_width_input_refcode);

        this.getWindow().setAttributes(param);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void submitReferenceCode(String code){
        try {
            // A null promotion skips the request and shows no message.
            if (promotion != null) {
                JSONObject jsonObject = new JSONObject();
                // The body becomes a JSON string such as {"referenceCode":"ABC123"}, passed to the
                // request alongside the IDs and token.
                jsonObject.put("referenceCode", code);
                // A null condition throws here and is caught below, so no request is sent and
                // nothing is shown.
                PromotionConditionRequest request = new PromotionConditionRequest(promotion.id, promotion.condition.id,
                        SessionManager.getInstance().getToken(), jsonObject.toString());
                new RequestTask<>(activity, PromotionConditionRes.class, new RequestTask.ResultCallback<PromotionConditionRes>() {
                    @Override
                    public void onSuccess(PromotionConditionRes object) {
                        DialogUtils.showNoticeDialog(activity, object.getDescription());
                    }

                    @Override
                    public void onError(ErrorRes errorRes) {
                        // Only errors with a non-empty message produce a notice; any other failure
                        // shows nothing.
                        if (errorRes != null && !MiscUtils.isNullOrEmpty(errorRes.getErrMsg())){
                            DialogUtils.showNoticeDialog(activity, errorRes.getErrMsg());
                        }
                    }
                }).execute(request);
            }
        }catch (Exception e){
            // Any exception while building or starting the request is only logged.
            Logger.debugMessage(e.getMessage());
        }
    }
}
