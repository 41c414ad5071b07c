/*
 * Shows the logged-in user's referral code and invite text, and lets the user copy the code or
 * share its message. onViewCreated wires the copy and share buttons first, then sends one
 * ReferenceCodeRequest with the session token. The reply is kept in referenceCode, which both
 * buttons read, and it fills the code field and both invite lines.
 */
package com.miterex.sdk.uisdk.extend;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.RequestTask;
import com.miterex.sdk.model.request.ReferenceCodeRequest;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.ReferenceCodeRes;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.uisdk.widget.MMTextView;
import com.miterex.sdk.utils.DialogUtils;
import com.miterex.sdk.utils.MiscUtils;
import com.miterex.sdk.utils.TouchFeedback;

public class GetFreeGiftFragment extends BaseFragment {
    private EditText codeField;
    private MMTextView titleInviteView;
    private MMTextView contentInviteView;
    private MMTextView copyButton;
    /**
     * Null until the request succeeds; the copy handler checks for that, and the share handler
     * reads it inside a try block.
     */
    private ReferenceCodeRes referenceCode;

    public static Fragment newInstance() {
        return new GetFreeGiftFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_get_more_gift, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTextIfValid(view.findViewById(R.id.title), getString(R.string.free_gifts));

        codeField = view.findViewById(R.id.code);
        titleInviteView = view.findViewById(R.id.titleInvite);
        contentInviteView = view.findViewById(R.id.contentInvite);

        copyButton = view.findViewById(R.id.btnCopyCode);
        TouchFeedback.enableTouchFeedback(copyButton);
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies only when a non-empty code is held, placing it on the system clipboard as
                // plain text and confirming with a toast.
                if (referenceCode != null && !MiscUtils.isNullOrEmpty(referenceCode.getCode())) {
                    ClipboardManager clipboard = (ClipboardManager) getLoginActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Copy Code", referenceCode.getCode());
                    clipboard.setPrimaryClip(clip);
                    DialogUtils.showToast("Code copied");
                }
            }
        });

        view.findViewById(R.id.shareCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception here is caught and ignored, including a tap before the reply
                // arrives, so such a tap has no visible effect.
                try {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, referenceCode.getMessage());
                    sendIntent.setType("text/plain");
                    // The chooser lets the user pick which app sends the message text.
                    startActivity(Intent.createChooser(sendIntent, "Share"));
                } catch (Exception e) {

                }
            }
        });

        // Sent on each view creation, so coming back to this screen fetches the code again.
        ReferenceCodeRequest request = new ReferenceCodeRequest(session.getToken());


        new RequestTask<>(getLoginActivity(), ReferenceCodeRes.class,
                new RequestTask.ResultCallback<ReferenceCodeRes>() {
                    @Override
                    public void onSuccess(ReferenceCodeRes response) {
                        referenceCode = response;
                        // The code field is filled only for a non-empty code, while the title and
                        // content lines below are set either way.
                        if (response != null && !MiscUtils.isNullOrEmpty(referenceCode.getCode())) {
                            codeField.setText(referenceCode.getCode());
                        }
                        titleInviteView.setMyanmarText(referenceCode.getTitle());
                        contentInviteView.setMyanmarText(referenceCode.getContent());
                    }

                    @Override
                    public void onError(ErrorRes response) {
                        showError(response);
                    }
                }).execute(request);

    }


}
