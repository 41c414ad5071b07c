/*
 * Registers a new account from a username, password and confirmation, then signs the user in with
 * the data the server returns. A click validates the trimmed inputs and checks that the two
 * passwords match. It then calls register, which refuses to send while a server-imposed wait
 * stored in waitUntil is still running. On success saveLoginState fills the session and finishes
 * the login activity; on error the response body either starts a new wait or supplies the message
 * shown.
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
import com.miterex.sdk.internal.data.ResourceProvider;
import com.miterex.sdk.model.request.RegisterRequest;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.RegisterInfoRes;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.utils.DialogUtils;
import com.miterex.sdk.utils.InputValidator;

import java.util.Date;

public class MyIDRegisterFragment extends BaseFragment {
    private EditText userNameField;
    private EditText passwordField;
    private EditText rePasswordField;
    private Button registerButton;
    /**
     * Epoch time in seconds before which register sends nothing. The start value 0 never blocks,
     * because the current time is always larger. It is set only from the wait time in an error
     * response.
     */
    private long waitUntil = 0;

    public MyIDRegisterFragment() {
    }


    /**
     * Writes the new user id, token and user-info JSON into the shared session and marks login
     * type 1. It then finishes the login activity with no extra data.
     */
    private void saveLoginState(RegisterInfoRes res) {
        session.setLoggedIn(true);
        session.setUserId(res.getUserInfo().getUserID());
        session.setToken(res.getToken());
        session.setUserInfoJson(res.getUserInfo().toString());
        session.setLoginType(1);
        session.setLoggedIn(true);
        getLoginActivity().finishWithLoginedInformation(null);
    }

    public static MyIDRegisterFragment newInstance() {
        return new MyIDRegisterFragment();
    }

    @Override
    public void onBackPress() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_my_idregister, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        userNameField = view.findViewById(R.id.txtUserName);
        passwordField = view.findViewById(R.id.txtPassword);
        rePasswordField = view.findViewById(R.id.txtRePassword);
        registerButton = view.findViewById(R.id.btnRegister);
        applyLoginBackground();
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = userNameField.getText().toString().trim();
                String password = passwordField.getText().toString().trim();
                String confirmPassword = rePasswordField.getText().toString().trim();

                // If either validator returns false, the click ends with nothing shown here. The
                // passwords are compared only after both checks pass, and after trimming, so "abc
                // " and "abc" count as equal.
                if (InputValidator.getInstance().validateUsername(username, getContext(), false) && InputValidator.getInstance().validatePassword(password, getContext())) {
                    if (password.contentEquals(confirmPassword)) {
                        register(username, password);
                    } else {
                        DialogUtils.showDialog(getContext(), ResourceProvider.getInstance().getString(R.string.notice),
                                ResourceProvider.getInstance().getString(R.string.no_match_confirm_password), null);
                    }
                }
            }
        });
    }

    private void register(String username, String password) {
        Date date = new Date();
        // Seconds since the epoch, the same unit as waitUntil. Example: a wait of 30 set at 1000
        // gives waitUntil 1030, and a click at 1010 shows the wait dialog with 20 and sends
        // nothing.
        long localCurrentTime = date.getTime() / 1000;
        if (localCurrentTime < waitUntil) {
            DialogUtils.showNoticeDialog(getLoginActivity(), ResourceProvider.getInstance().formatString(R.string.login_fail_and_wait, Long.toString(waitUntil - localCurrentTime)));
            return;
        }

        RegisterRequest registerRequest = new RegisterRequest(username, password);
        RequestTask<RegisterInfoRes, RegisterRequest> requestTask = new RequestTask<>(getLoginActivity(), RegisterInfoRes.class, new RequestTask.ResultCallback() {
            public void onResult(RegisterInfoRes res) {
                // The session is saved first, then the channel is updated, then the login is
                // tracked.
                saveLoginState(res);
                updateChannel();
                trackLogin();
            }

            @Override
            public void onError(ErrorRes res) {
                if (res.getBody() != null) {
                    // The error body is read as a RegisterInfoRes. A non-zero wait time starts a
                    // new lockout counted from now. A zero wait time shows the server's return
                    // message instead.
                    RegisterInfoRes body = (RegisterInfoRes) res.getBody();
                    if (body.getWaitTime() != 0) {
                        Date d = new Date();
                        long currentTime = d.getTime() / 1000;
                        waitUntil = currentTime + body.getWaitTime();
                        DialogUtils.showNoticeDialog(getLoginActivity(), ResourceProvider.getInstance().formatString(R.string.login_fail_and_wait, Integer.toString(body.getWaitTime())));
                    } else {
                        DialogUtils.showNoticeDialog(getLoginActivity(), body.getReturnMessage());
                    }
                } else {
                    // A missing body is reported as a network problem rather than as a server
                    // refusal.
                    DialogUtils.showNoticeDialog(getLoginActivity(), getLoginActivity().getString(R.string.check_your_network));
                }
            }

            @Override
            public void onSuccess(Object o) {
                // Casts the generic result and hands it to onResult, which does the real handling.
                onResult((RegisterInfoRes) o);
            }
        });
        requestTask.execute(registerRequest);
    }
}
