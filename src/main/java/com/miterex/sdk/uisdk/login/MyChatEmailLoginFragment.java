/*
 * Email-and-password login for the MyChat account type. Tapping login reads both fields and checks
 * them with InputValidator. Only if both pass is a UserLoginRequest sent through RequestTask. On
 * success, saveLoginResult fills the session with login type 2 and hands the response to the
 * activity, after which the channel update and tracking run. On failure, the error goes to
 * showErrorWithWaitTime.
 */
package com.miterex.sdk.uisdk.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.RequestTask;
import com.miterex.sdk.model.request.UserLoginRequest;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.LoginMyChatRes;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.utils.InputValidator;

public class MyChatEmailLoginFragment extends BaseFragment {
    private EditText emailField;
    private EditText passwordField;
    private Button loginButton;


    /**
     * Same steps as the phone page's saveLoginResult, and both write login type 2, so either
     * MyChat page leaves the session in the same state.
     */
    private void saveLoginResult(LoginMyChatRes loginMyChatRes) {
        session.setLoggedIn(true);
        session.setUserId(loginMyChatRes.getUserInfo().getUserID());
        session.setToken(loginMyChatRes.getToken());
        session.setUserInfoJson(loginMyChatRes.getUserInfo().toString());
        session.setLoginType(2);
        getLoginActivity().finishWithLoginedInformation(loginMyChatRes);
    }

    public static MyChatEmailLoginFragment newInstance() {
        return new MyChatEmailLoginFragment();
    }

    private void loginWithEmail(String email, String password) {
        // A first argument of 1 with a null country code marks the email form; the phone page
        // sends 2 together with its selected code.
        UserLoginRequest userLoginRequest = new UserLoginRequest(1, email, password, null);

        new RequestTask<>(getLoginActivity(), LoginMyChatRes.class, new RequestTask.ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                // The callback delivers an Object. The cast matches the LoginMyChatRes.class given
                // to RequestTask above.
                onLoginSuccess((LoginMyChatRes) data);
            }

            public void onLoginSuccess(LoginMyChatRes data) {
                saveLoginResult(data);
                updateChannel();
                trackLogin();
            }

            @Override
            public void onError(ErrorRes error) {
                // Unlike the guest login, no error code is checked here and the stored session is
                // left as it was.
                showErrorWithWaitTime(error, LoginMyChatRes.class);

            }
        }).execute(userLoginRequest);

    }


    @Override
    public void onBackPress() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_chat_email_login, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loginButton = view.findViewById(R.id.btnLogin);
        emailField = view.findViewById(R.id.txtEmail);
        passwordField = view.findViewById(R.id.txtPassword);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailField.getText().toString();
                String password = passwordField.getText().toString();

                // Because && short-circuits, the password is checked only if the email passes, and
                // no request is sent unless both pass.
                if (InputValidator.getInstance().validateEmail(email, getContext())
                        && InputValidator.getInstance().validatePassword(password, getContext())) {
                    loginWithEmail(email, password);
                }

            }
        });
    }
}
