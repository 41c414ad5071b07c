/*
 * Username-and-password login for the MyID account type, with a link to the MyID registration
 * screen. Tapping login checks the username and then the password through InputValidator. When
 * both pass, it sends a PasswordLoginRequest through RequestTask. A successful response is stored
 * in the session with login type 1 and passed to the activity, then updateChannel and trackLogin
 * run. Any error goes to showErrorWithWaitTime.
 */
package com.miterex.sdk.uisdk.login;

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
import com.miterex.sdk.model.request.PasswordLoginRequest;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.LoginMyIDRes;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.utils.InputValidator;

public class MyIDLoginFragment extends BaseFragment {

    private EditText userNameField;
    private EditText passwordField;
    private Button loginButton;
    private TextView registerButton;

    /**
     * Unlike the MyChat pages, this writes login type 1. Like them, it calls
     * finishWithLoginedInformation only after the session fields are set, so the activity receives
     * the response with the session already filled.
     */
    private void saveLoginResult(LoginMyIDRes loginMyIDRes) {
        session.setLoggedIn(true);
        session.setUserId(loginMyIDRes.getUserInfo().getUserID());
        session.setToken(loginMyIDRes.getToken());
        session.setUserInfoJson(loginMyIDRes.getUserInfo().toString());
        session.setLoginType(1);
        getLoginActivity().finishWithLoginedInformation(loginMyIDRes);
    }

    public static MyIDLoginFragment newInstance() {
        return new MyIDLoginFragment();
    }

    private void loginWithMyId(String username, String password) {
        PasswordLoginRequest loginRequest = new PasswordLoginRequest(username, password);

        new RequestTask<>(getLoginActivity(), LoginMyIDRes.class, new RequestTask.ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                // The Object result is cast to the same LoginMyIDRes class that was given to
                // RequestTask.
                onLoginSuccess((LoginMyIDRes) data);
            }

            public void onLoginSuccess(LoginMyIDRes data) {
                saveLoginResult(data);
                updateChannel();
                trackLogin();
            }

            @Override
            public void onError(ErrorRes error) {
                // No error code is inspected and the session is left unchanged, unlike the guest
                // login's reset on two codes.
                showErrorWithWaitTime(error, LoginMyIDRes.class);

            }
        }).execute(loginRequest);

    }


    @Override
    public void onBackPress() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_idlogin, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        userNameField = view.findViewById(R.id.txtUserName);
        passwordField = view.findViewById(R.id.txtPassword);
        loginButton = view.findViewById(R.id.btnLogin);
        registerButton = view.findViewById(R.id.btnRegister);
        applyLoginBackground();
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = userNameField.getText().toString();
                String password = passwordField.getText().toString();

                // The username check takes an extra true flag. Because of short-circuiting, the
                // password is only checked once the username has passed.
                if (InputValidator.getInstance().validateUsername(username, getContext(), true)
                        && InputValidator.getInstance().validatePassword(password, getContext())) {
                    loginWithMyId(username, password);
                }
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the same registration screen as the register link in LoginFragment, with
                // the same true second argument to setView.
                getLoginActivity().setView(MyIDRegisterFragment.newInstance(), true, null);
            }
        });

    }
}
