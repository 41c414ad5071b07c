/*
 * Shows the outcome of a promotion, chosen from the arguments in this order: an error text, a gift
 * code with a copy button, or a plain message. Text built from a string resource is rendered as
 * HTML.
 */
package com.miterex.sdk.uisdk.promotion;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.miterex.sdk.R;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.utils.DialogUtils;
import com.miterex.sdk.utils.MiscUtils;

public class PromotionMessageFragment extends BaseFragment {

    /**
     * Read from the arguments in onCreate. Any of them may be null, and each is tested for null or
     * empty before use.
     */
    private String giftCode, message, errorMessage;

    private TextView messageText;
    private Button copyButton;

    private void copyToClipboard(String code) {
        ClipboardManager clipboard = (ClipboardManager) getLoginActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // The code goes in as plain text with a fixed label, and a toast confirms the copy.
        ClipData clip = ClipData.newPlainText("Giftcode copied", code);
        clipboard.setPrimaryClip(clip);
        DialogUtils.showToast("Giftcode copied");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments()!=null){
            giftCode= getArguments().getString("GIFCODE");
            message = getArguments().getString("MESSAGE");
            errorMessage = getArguments().getString("ERROR");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_promotion_message,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTextIfValid(view.findViewById(R.id.title),getString(R.string.success));
        copyButton = view.findViewById(R.id.btnCopyGifCode);
        messageText = view.findViewById(R.id.promotionMessage);
        // An error message takes priority. The copy button then gets no click listener, and the
        // gift code is not shown.
        if (!MiscUtils.isNullOrEmpty(errorMessage)) {
            messageText.setText(errorMessage);
        } else {
            copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies only while the label reads "Copy Giftcode". After the first copy the
                    // label changes, so later taps do nothing.
                    if (copyButton.getText().toString().equals("Copy Giftcode")) {
                        copyToClipboard(giftCode);
                        copyButton.setText("Giftcode copied");
                    }
                }
            });
            // The button is made visible only when a gift code exists.
            if (!MiscUtils.isNullOrEmpty(giftCode)) {
                copyButton.setVisibility(View.VISIBLE);
                // The code is inserted into the message_giftcode resource, and the result is
                // parsed as HTML.
                String messageData = String.format(getString(R.string.message_giftcode), giftCode);
                messageText.setText(Html.fromHtml(messageData));


            } else if (!MiscUtils.isNullOrEmpty(message)) {
                // Used only when there is no gift code. If both the gift code and the message are
                // empty, the text is left as the layout sets it.
                String messageData = String.format(getString(R.string.message_des), message);
                messageText.setText(Html.fromHtml(messageData));
            }
        }
    }

    @Override
    public void onBackPress() {

    }
    /**
     * Arguments must be set with the GIFCODE, MESSAGE and ERROR keys for anything beyond the title
     * to show.
     */
    public static PromotionMessageFragment newInstance() {
        return new PromotionMessageFragment();
    }
}
