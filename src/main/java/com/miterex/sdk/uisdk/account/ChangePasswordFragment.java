/*
 * Changes or resets the user's password, depending on whether a reset key arrived in the fragment
 * arguments. With no key, the user enters the current, new and confirmation passwords; after
 * validation and two comparisons, submitChangePassword sends a ChangePasswordRequest with the
 * session token, and on success a notice appears whose dismissal returns to ActiveAccountFragment.
 * With a key, the current-password field and the ID line are hidden, the button is relabelled, and
 * a ResetPasswordRequest carrying the key is sent; its success notice only closes itself. Both
 * requests go through RequestTask, whose onSuccess casts the result and forwards it to a local
 * handleSuccess, while onError goes to showError.
 */
package com.miterex.sdk.uisdk.account;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.RequestTask;
import com.miterex.sdk.internal.data.ResourceProvider;
import com.miterex.sdk.internal.data.SessionManager;
import com.miterex.sdk.model.request.ChangePasswordRequest;
import com.miterex.sdk.model.request.ResetPasswordRequest;
import com.miterex.sdk.model.res.AccountChangePasswordRes;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.ResetPasswordRes;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.utils.DialogUtils;
import com.miterex.sdk.utils.InputValidator;
import com.miterex.sdk.utils.MiscUtils;

public class ChangePasswordFragment extends BaseFragment {

    /**
     * Null or empty means normal change mode; any other value switches onViewCreated and the
     * confirm handler to reset mode, and the value is sent unchanged in the reset request.
     */
    private String resetKey;
    private Button confirmButton;
    private EditText curPasswordField;
    private EditText newPasswordField;
    private EditText reNewPasswordField;
    private TextView myIdText;

    public static ChangePasswordFragment newInstance() {
        return new ChangePasswordFragment();
    }

    /**
     * Sends the change only when the session is logged in and either the login type is 1 or the
     * stored user info reports active; otherwise it returns silently, with no dialog.
     */
    private void submitChangePassword(String curPassword, String newPassword) {

        if (SessionManager.getInstance().isLoggedIn()) {

            boolean isTwilioLogin = SessionManager.getInstance().getLoginType() == 1;
            boolean isActiveUser = SessionManager.getInstance().getUserInfo().isActive();

            if (isTwilioLogin || isActiveUser) {

                // The token comes from the base class's session field, while the checks above go
                // through SessionManager.getInstance().
                String token = session.getToken();
                final ChangePasswordRequest request = new ChangePasswordRequest(token, curPassword, newPassword);

                RequestTask<AccountChangePasswordRes, ChangePasswordRequest> task = new RequestTask<>(getLoginActivity(),
                    AccountChangePasswordRes.class,
                    new RequestTask.ResultCallback() {
                        public void handleSuccess(AccountChangePasswordRes result) {

                            DialogUtils.showDialog(getLoginActivity(), ResourceProvider.getInstance().getString(R.string.notice), result.getReturnMessage(),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Returns to a fresh ActiveAccountFragment, passing false
                                        // where the account menus pass true when they open
                                        // screens.
                                        getLoginActivity().setView(ActiveAccountFragment.newInstance(), false, null);
                                    }
                                });

                        }

                        @Override
                        public void onError(ErrorRes error) {
                            showError(error);
                        }

                        @Override
                        public void onSuccess(Object result) {
                            handleSuccess((AccountChangePasswordRes) result);
                        }

                    });

                task.execute(request);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them resetKey stays null and the screen runs in change
        // mode.
        if (getArguments() != null) {
            resetKey = getArguments().getString("");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_password, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //set title
        setTextIfValid(view.findViewById(R.id.title), getString(R.string.change_password));

        curPasswordField = view.findViewById(R.id.txtCurPassword);
        newPasswordField = view.findViewById(R.id.txtNewPassword);
        reNewPasswordField = view.findViewById(R.id.txtReNewPassword);
        confirmButton = view.findViewById(R.id.btnConfirm);

        myIdText = view.findViewById(R.id.txtMyID);

        // Reset mode is decided once, here, from resetKey, so resetKey must already be set in
        // onCreate before the view is built.
        if (!MiscUtils.isNullOrEmpty(resetKey)) {
            confirmButton.setText(getString(R.string.reset_password));
            curPasswordField.setVisibility(View.GONE);
            myIdText.setVisibility(View.GONE);
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each input is trimmed, so leading and trailing spaces are neither validated nor
                // sent: " abc1 " is checked and submitted as "abc1".
                String curPassword = curPasswordField.getText().toString().trim();
                String newPassword = newPasswordField.getText().toString().trim();
                String reNewPassword = reNewPasswordField.getText().toString().trim();

                // In reset mode both flags are true without the validator being called. In change
                // mode the chain short-circuits: if the current password fails validatePassword,
                // the new password is never validated and nothing is submitted.
                boolean curPasswordValid = !MiscUtils.isNullOrEmpty(resetKey) || InputValidator.getInstance().validatePassword(curPassword, getContext());
                boolean newPasswordValid = curPasswordValid && (!MiscUtils.isNullOrEmpty(resetKey) || InputValidator.getInstance().validatePassword(newPassword, getContext()));

                if (curPasswordValid && newPasswordValid) {

                    // Only change mode forbids reusing the current password: for example, current
                    // "pass123" and new "pass123" produce the notice and no request. The
                    // confirmation check below applies in both modes.
                    if (MiscUtils.isNullOrEmpty(resetKey) && newPassword.contentEquals(curPassword)) {
                        DialogUtils.showDialog(getContext(), ResourceProvider.getInstance().getString(R.string.notice),
                            ResourceProvider.getInstance().getString(R.string.new_password_have_to_be_different), null);
                    } else if (!newPassword.contentEquals(reNewPassword)) {
                        DialogUtils.showDialog(getContext(), ResourceProvider.getInstance().getString(R.string.notice),
                            ResourceProvider.getInstance().getString(R.string.no_match_confirm_password), null);
                    } else {
                        if (MiscUtils.isNullOrEmpty(resetKey)) {
                            submitChangePassword(curPassword, newPassword);
                        } else {
                            // reset account.
                            ResetPasswordRequest request = new ResetPasswordRequest(resetKey, newPassword);
                            RequestTask<ResetPasswordRes, ResetPasswordRequest> task = new RequestTask<>(getLoginActivity(), ResetPasswordRes.class,
                                new RequestTask.ResultCallback() {
                                    public void handleSuccess(ResetPasswordRes result) {
                                        DialogUtils.showDialog(getLoginActivity(), getLoginActivity().getString(R.string.notice), result.getReturnMessage(),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    }

                                    @Override
                                    public void onError(ErrorRes error) {
                                        showError(error);
                                    }

                                    @Override
                                    public void onSuccess(Object result) {
                                        handleSuccess((ResetPasswordRes) result);
                                    }
                                });

                            task.execute(request);

                        }
                    }
                }
            }
        });

        // The ID line is filled even in reset mode, where it was hidden above, so the text is set
        // but not shown.
        myIdText.setText(ResourceProvider.getInstance().getString(R.string.your_myid) + " " + SessionManager.getInstance().getUserId());

    }

    @Override
    public void onBackPress() {
        // do nothing
    }

}
