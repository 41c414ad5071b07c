/*
 * Shows a form where the logged-in user sets a password to upgrade the current account, then sends
 * it to the server. onViewCreated binds the views, fills the ID line from SessionManager and wires
 * the confirm button. A click validates the trimmed password with InputValidator and compares it
 * with the confirmation field, and only then calls activateAccount. activateAccount checks the
 * session state again, then builds an ActivateRequest and runs it through RequestTask. On success
 * it marks the stored user info active and finishes the hosting activity once the notice is
 * dismissed; errors go to showError.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.RequestTask;
import com.miterex.sdk.internal.data.ResourceProvider;
import com.miterex.sdk.internal.data.SessionManager;
import com.miterex.sdk.model.request.ActivateRequest;
import com.miterex.sdk.model.res.AccountActiveRes;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.uisdk.widget.MMTextView;
import com.miterex.sdk.utils.DialogUtils;
import com.miterex.sdk.utils.InputValidator;

public class UpgradeAccountFragment extends BaseFragment {

    public static UpgradeAccountFragment newInstance() {
        return new UpgradeAccountFragment();
    }

    private Button confirmButton;
    private EditText passwordInput;
    private EditText rePasswordInput;
    private TextView myIdView;
    private TextView successMessageView;
    private LinearLayout formLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_upgrade_account, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTextIfValid(view.findViewById(R.id.title),getString(R.string.upgrade_account));
        confirmButton = view.findViewById(R.id.btnConfirm);
        passwordInput = view.findViewById(R.id.txtPassword);
        rePasswordInput = view.findViewById(R.id.txtRePassword);
        myIdView = view.findViewById(R.id.txtMyID);
        successMessageView = view.findViewById(R.id.txtSuccessMessage);
        formLayout = view.findViewById(R.id.layoutForm);

        // The ID line is the localized label, a space and the session user ID. The view is cast to
        // MMTextView, so the layout must supply that widget type or the cast throws
        // ClassCastException.
        String myidInfo = ResourceProvider.getInstance().getString(R.string.your_myid) + " "
                +SessionManager.getInstance().getUserId();
        ((MMTextView)myIdView).setMyanmarText(myidInfo);


        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this field is trimmed, and the confirmation is compared untrimmed. So "abc
                // " typed in both fields compares "abc" with "abc " and shows the mismatch notice.
                String password = passwordInput.getText().toString().trim();
                // When validatePassword returns false, this handler shows no dialog of its own and
                // the click ends here.
                boolean pwdValid = InputValidator.getInstance().validatePassword(password,getContext());
                if (pwdValid){
                    if(password.contentEquals(rePasswordInput.getText())){
                        activateAccount(password);
                    }
                    else {
                        DialogUtils.showDialog(getContext(), ResourceProvider.getInstance().getString(R.string.notice),
                                ResourceProvider.getInstance().getString(R.string.no_match_confirm_password), null);
                    }
                }
            }
        });

    }

    /**
     * Sends the activation only when the session is logged in, the login type is not 1 and the
     * stored user info is not yet active. In every other case the method returns with no request
     * and no message.
     */
    private void activateAccount(String password){
        // accounts of login type 1 are not upgraded
        if (SessionManager.getInstance().isLoggedIn()
                && SessionManager.getInstance().getLoginType() != 1
                && !SessionManager.getInstance().getUserInfo().isActive()){
            // The request pairs the session token with the trimmed password that passed validation
            // and the confirmation check.
            String token = session.getToken();
            ActivateRequest activateRequest = new ActivateRequest(token,password);
            // RequestTask is bound to the login activity and given AccountActiveRes.class as the
            // response type, then calls back onSuccess or onError.
            new RequestTask<>(getLoginActivity(), AccountActiveRes.class, new RequestTask.ResultCallback<AccountActiveRes>() {
                @Override
                public void onSuccess(final AccountActiveRes object) {
                    // Updates the local user info before the notice is shown, so the session
                    // reflects the upgrade even if the dialog is never dismissed.
                    session.activateUserInfo();
                    DialogUtils.showDialog(getLoginActivity(),ResourceProvider.getInstance().getString(R.string.notice),
                            getString(R.string.upgrade_success), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Dismissing the notice closes the whole login activity, not
                                    // just this fragment.
                                    getLoginActivity().finish();
                                }
                            });
                }

                @Override
                public void onError(ErrorRes errorRes) {
                    showError(errorRes);
                }
            }).execute(activateRequest);
        }
    }

    /**
     * Left empty, so a back press delivered through this hook causes no action from this fragment.
     */
    @Override
    public void onBackPress() {
    }



}
