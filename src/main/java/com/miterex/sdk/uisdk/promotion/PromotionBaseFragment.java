/*
 * Base for promotion screens. requestCondition sends a condition check for a promotion using the
 * session token, and handleCondition reacts to the response. Only a user status of 2 leads to any
 * UI: a gift code opens PromotionMessageFragment with that code, a description alone opens a
 * MessageDialog, and when neither is present the message screen opens with the received-giftcode
 * string as its error. Subclasses may also call handleCondition directly with a title of their
 * own.
 */
package com.miterex.sdk.uisdk.promotion;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.Logger;
import com.miterex.sdk.internal.RequestTask;
import com.miterex.sdk.model.request.PromotionConditionRequest;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.PromotionConditionRes;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.uisdk.dialog.MessageDialog;
import com.miterex.sdk.utils.MiscUtils;

public class PromotionBaseFragment extends BaseFragment {

    /**
     * Any status other than 2 does nothing. A gift code takes priority over a description, so a
     * response that has both only opens the message screen with the code.
     */
    protected void handleCondition (PromotionConditionRes res, String title) {

        if (res.getUserStatus() == 2) {
            Bundle args = new Bundle();

            if (!MiscUtils.isNullOrEmpty(res.getGiftcode()) || !MiscUtils.isNullOrEmpty(res.getDescription())) {

                if (!MiscUtils.isNullOrEmpty(res.getGiftcode())) {
                    args.putString("GIFCODE", res.getGiftcode());
                    getLoginActivity().setView(PromotionMessageFragment.newInstance(), true, args);
                } else if (!MiscUtils.isNullOrEmpty(res.getDescription())) {

                    MessageDialog dialog = new MessageDialog(getLoginActivity(), false, true);
                    dialog.setTitleText(title);
                    dialog.setMessageText(res.getDescription());
                    dialog.show();
                }
            } else {
                // With no gift code and no description, the ERROR key carries the
                // received_giftcode string instead.
                args.putString("ERROR", getString(R.string.received_giftcode));
                getLoginActivity().setView(PromotionMessageFragment.newInstance(), true, args);
            }
        }

    }

    protected void requestCondition (String conditionId, String extra, String promotionId) {

        // Returns silently without a request when the condition or promotion id is empty. The extra
        // may be empty.
        if (MiscUtils.isNullOrEmpty(conditionId) || MiscUtils.isNullOrEmpty(promotionId))
            return;

        Logger.debugMessage(promotionId);
        Logger.debugMessage(conditionId);

        // The promotion id comes first, followed by the condition id, the token and the extra.
        PromotionConditionRequest request = new PromotionConditionRequest(promotionId, conditionId, session.getToken(), extra);
        new RequestTask<>(getLoginActivity(), PromotionConditionRes.class, new RequestTask.ResultCallback() {
            public void handleResult(PromotionConditionRes data) {
                // When the response comes from this request, the dialog title is always the fixed
                // text "Promotion".
                handleCondition(data, "Promotion");
            }

            @Override
            public void onError(ErrorRes error) {
                // Errors go only to showError, and handleCondition is not called.
                showError(error);
            }

            @Override
            public void onSuccess(Object o) {
                handleResult((PromotionConditionRes) o);
            }
        }).execute(request);
    }

    @Override
    public void onBackPress() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
