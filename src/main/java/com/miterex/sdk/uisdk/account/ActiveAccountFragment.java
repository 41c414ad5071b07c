/*
 * Builds an account menu screen: it inflates its layout, shows the user's ID line when session
 * user info exists, and wires up four buttons. Three of the buttons swap the hosting login
 * activity's view to another fragment through setView: change password, update information, and
 * ForgotPasswordFragment with a FROM_UPDATE_INFO flag. The fourth button hands logout to the SDK
 * singleton. The security button's visibility comes from a stored preference that is read once
 * each time the view is created.
 */
package com.miterex.sdk.uisdk.account;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.miterex.sdk.MiteRexSDK;
import com.miterex.sdk.MiteRexSdkApplication;
import com.miterex.sdk.R;
import com.miterex.sdk.internal.data.SessionManager;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.uisdk.extend.ForgotPasswordFragment;
import com.miterex.sdk.uisdk.widget.MMTextView;
import com.miterex.sdk.utils.PrefsUtils;

public class ActiveAccountFragment extends BaseFragment {

    private Button changePasswordButton;
    private Button updateInfoButton;
    private Button logoutButton;
    private Button securityButton;
    private TextView myIdText;

    /**
     * Takes no arguments, so the screen depends only on the session and preferences read in
     * onViewCreated.
     */
    public static ActiveAccountFragment newInstance() {
        return new ActiveAccountFragment();
    }

    private void openChangePassword() {

        getLoginActivity().setView(ChangePasswordFragment.newInstance(), true, null);

    }

    private void openUpdateInformation() {

        getLoginActivity().setView(UpdateInformationFragment.newInstance(), true, null);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_active_account, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //set title
        setTextIfValid(view.findViewById(R.id.title), getString(R.string.account));

        // myid text view
        myIdText = view.findViewById(R.id.displayMyId);
        changePasswordButton = view.findViewById(R.id.btnChangePassword);
        updateInfoButton = view.findViewById(R.id.btnUpdateInfo);
        securityButton = view.findViewById(R.id.btnSecurity);
        logoutButton = view.findViewById(R.id.btnLogout);

        // The ID line is filled only when user info is present; otherwise the layout's own text
        // stays. The cast requires the displayMyId view to be an MMTextView, or a
        // ClassCastException is thrown here.
        if (SessionManager.getInstance().getUserInfo() != null) {
            ((MMTextView) myIdText).setMyanmarText(String.format(getString(R.string.help_your_myid), SessionManager.getInstance().getUserId()));
        }

        // A missing preference reads as false, so the security button shows by default. The
        // preference is checked only here, so a change while this view exists has no effect until
        // the view is rebuilt.
        if(PrefsUtils.getBoolean(MiteRexSdkApplication.getMiteRexAppContext(), "UPDATE_SECRECT_QA_CHECK", false)){
            securityButton.setVisibility(View.GONE);
        }

        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChangePassword();
            }
        });

        updateInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUpdateInformation();
            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the hosting activity and false to the SDK logout; this screen clears no
                // session state of its own.
                MiteRexSDK.getInstance().logout(getActivity(), false);
            }
        });

        securityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bundle carries FROM_UPDATE_INFO set to true, the same flag the other account
                // screens pass when they open ForgotPasswordFragment.
                Bundle bundle = new Bundle();
                bundle.putBoolean("FROM_UPDATE_INFO", true);
                getLoginActivity().setView(ForgotPasswordFragment.newInstance() ,true , bundle);
            }
        });

    }

    @Override
    public void onBackPress() {
        // do nothing
    }

}
