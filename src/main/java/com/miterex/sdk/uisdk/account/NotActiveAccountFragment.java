/*
 * Builds an account menu that shows the user's ID line and wires up four buttons. Upgrade account,
 * update information and security each swap the hosting login activity's view through setView, and
 * logout is delegated to the SDK singleton. The flow matches ActiveAccountFragment, except for the
 * string resource used for the ID line and an UpgradeAccountFragment entry in place of change
 * password.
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

public class NotActiveAccountFragment extends BaseFragment {

    private Button upgradeAccountButton;
    private Button updateInfoButton;
    private Button logoutButton;
    private Button securityButton;

    private TextView myIdText;

    public static NotActiveAccountFragment newInstance() {
        return new NotActiveAccountFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_not_active_account, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //set title
        setTextIfValid(view.findViewById(R.id.title), getString(R.string.account));

        myIdText = view.findViewById(R.id.displayMyId);
        upgradeAccountButton = view.findViewById(R.id.btnUpgradeAcc);
        updateInfoButton = view.findViewById(R.id.btnUpdateInfo);
        logoutButton = view.findViewById(R.id.btnLogout);
        securityButton = view.findViewById(R.id.btnSecurity);

        // Filled only when session user info exists. The active_account resource is used as a
        // format string that receives the user ID, and the displayMyId view must be an MMTextView
        // for the cast to succeed.
        if (SessionManager.getInstance().getUserInfo() != null) {
            ((MMTextView) myIdText).setMyanmarText(String.format(getString(R.string.active_account), SessionManager.getInstance().getUserId()));
        }

        // Read once per view creation with a default of false, so the security button stays
        // visible unless the preference is stored as true.
        if(PrefsUtils.getBoolean(MiteRexSdkApplication.getMiteRexAppContext(), "UPDATE_SECRECT_QA_CHECK", false)){
            securityButton.setVisibility(View.GONE);
        }

        upgradeAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLoginActivity().setView(UpgradeAccountFragment.newInstance(),true, null);
            }
        });

        updateInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLoginActivity().setView(UpdateInformationFragment.newInstance(),true, null);
            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MiteRexSDK.getInstance().logout(getActivity(), false);
            }
        });

        securityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes FROM_UPDATE_INFO as true, matching the bundle the other account screens
                // send to ForgotPasswordFragment.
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
