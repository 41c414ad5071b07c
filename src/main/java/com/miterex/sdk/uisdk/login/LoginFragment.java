/*
 * The entry login screen, offering several ways to sign in. Every button goes through onClick,
 * which dispatches by view id. MyID, MyChat, register and forgot password push new fragments
 * through the activity's setView; Facebook is handed to the activity; quick login sends a guest
 * request from here. A successful guest login is written into the shared session and passed to the
 * activity, then the channel update and tracking run. On error code -1504 or -1506, the session is
 * logged out and the stored guest token reset before the error is shown.
 */
package com.miterex.sdk.uisdk.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.RequestTask;
import com.miterex.sdk.internal.data.SessionManager;
import com.miterex.sdk.model.request.GuestLoginRequest;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.LoginGuestRes;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.uisdk.extend.ForgotPasswordFragment;
import com.miterex.sdk.utils.MiscUtils;

public class LoginFragment extends BaseFragment implements View.OnClickListener {
    private Button myIdButton;
    private Button myChatButton;
    private Button facebookButton;
    private Button quickLoginButton;
    private TextView registerButton;
    private TextView forgotPasswordView;

    /**
     * Shared helper for the screens opened from here. Every caller in this class passes null args.
     */
    private void openFragment(Fragment fragment, Bundle args) {
        getLoginActivity().setView(fragment, true, args);
    }

    /**
     * Runs before the response is handed to the activity, so the logged-in flag, user id, token
     * and user info are already in the session by then.
     */
    private void saveGuestLoginResult(LoginGuestRes loginGuestRes) {
        session.setLoggedIn(true);
        session.setUserId(loginGuestRes.getUserInfo().getUserID());
        session.setToken(loginGuestRes.getToken());

        // The guest token is replaced only when the response carries a real one. An empty value,
        // or the literal text "null", keeps the stored token; "null" is also the text onError
        // stores to mark the token cleared.
        if (!MiscUtils.isNullOrEmpty(loginGuestRes.getGuestToken()) && !loginGuestRes.getGuestToken().equals("null")) {
            session.replaceGuestToken(loginGuestRes.getGuestToken());
        }
        session.setUserInfoJson(loginGuestRes.getUserInfo().toString());
        // Login type of a quick (guest) login
        session.setLoginType(4);
    }

    /**
     * Attaches an empty arguments bundle, so getArguments on this fragment returns a bundle rather
     * than null.
     */
    public static LoginFragment newInstance() {
        LoginFragment loginFragment = new LoginFragment();
        Bundle args = new Bundle();
        loginFragment.setArguments(args);
        return loginFragment;
    }

    private void openForgotPassword() {
        getLoginActivity().setView(ForgotPasswordFragment.newInstance(), true, null);

    }

    private void openRegister() {
        openFragment(MyIDRegisterFragment.newInstance(), null);
    }

    private void quickLogin() {
        SessionManager sessionManager = SessionManager.getInstance();
        // The stored token is sent as it is. After a reset in onError, that is the text "null".
        String guestToken = sessionManager.getGuestToken();
        GuestLoginRequest loginRequest = new GuestLoginRequest(guestToken);
        new RequestTask<>(getLoginActivity(), LoginGuestRes.class, new RequestTask.ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                onLoginSuccess((LoginGuestRes) data);
            }

            // Order: the session is written first, then the activity gets the response, then
            // updateChannel and trackLogin run.
            public void onLoginSuccess(LoginGuestRes data) {
                LoginGuestRes loginGuestRes = data;
                saveGuestLoginResult(loginGuestRes);
                getLoginActivity().finishWithLoginedInformation(loginGuestRes);
                updateChannel();
                trackLogin();
            }

            @Override
            public void onError(ErrorRes error) {
                // A null error is dropped silently, with no message and no session change.
                if (error != null) {
                    // The stored guest account is no longer valid: drop it
                    if (error.getCode() == -1504 || error.getCode() == -1506) {
                        session.logout();
                        session.setGuestToken("null");
                    }
                    // Every non-null error is shown, including the two codes handled above; for
                    // those, the reset has already happened.
                    showErrorWithWaitTime(error, LoginGuestRes.class);
                }
            }
        }).execute(loginRequest);
    }

    private void facebookLogin() {
        getLoginActivity().requestLoginFB();
    }

    private void openMyIdLogin() {
        openFragment(MyIDLoginFragment.newInstance(), null);
    }

    private void openMyChatLogin() {
        openFragment(MyChatLoginFragment.newInstance(), null);
    }


    @Override
    public void onBackPress() {

    }

    @Override
    public void onClick(View v) {
        // All six views share this listener, set in onViewCreated. A view with none of these ids
        // is ignored.
        int id = v.getId();
        if (id == R.id.btnMyID) {
            openMyIdLogin();
        } else if (id == R.id.btnMyChat) {
            openMyChatLogin();
        } else if (id == R.id.btnFacebook) {
            facebookLogin();
        } else if (id == R.id.btnQuickLogin) {
            quickLogin();
        } else if (id == R.id.btnRegister) {
            openRegister();
        } else if (id == R.id.forgotPassword) {
            openForgotPassword();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity's container is made visible before the layout is inflated; onViewCreated
        // then widens it to fill its parent.
        getLoginActivity().getViewContainer().setVisibility(View.VISIBLE);
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        enableToolbar(false);

        myIdButton = view.findViewById(R.id.btnMyID);
        myChatButton = view.findViewById(R.id.btnMyChat);
        facebookButton = view.findViewById(R.id.btnFacebook);
        quickLoginButton = view.findViewById(R.id.btnQuickLogin);
        registerButton = view.findViewById(R.id.btnRegister);
        forgotPasswordView = view.findViewById(R.id.forgotPassword);

        myIdButton.setOnClickListener(this);
        myChatButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        quickLoginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        forgotPasswordView.setOnClickListener(this);

        // Edits the container's existing LayoutParams object in place so it fills its parent in
        // both directions. The new sizes apply on the container's next layout.
        getLoginActivity().getViewContainer().getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
        getLoginActivity().getViewContainer().getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
    }
}
