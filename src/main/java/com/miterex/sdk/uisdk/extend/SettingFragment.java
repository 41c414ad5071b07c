/*
 * A personal settings screen with two buttons. The settings button opens a LanguageDialog; picking
 * a language applies it through LogoutUtils, closes the dialog and finishes the hosting login
 * activity. The account button reads SessionManager at tap time and shows either the
 * active-account or the not-active-account fragment in the activity's container.
 */
package com.miterex.sdk.uisdk.extend;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.data.SessionManager;
import com.miterex.sdk.uisdk.account.ActiveAccountFragment;
import com.miterex.sdk.uisdk.account.NotActiveAccountFragment;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.uisdk.dialog.LanguageDialog;
import com.miterex.sdk.utils.LogoutUtils;

public class SettingFragment extends BaseFragment {
    private Button settingsButton;
    private Button accountButton;

    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTextIfValid(view.findViewById(R.id.title), getString(R.string.personal));

        settingsButton = view.findViewById(R.id.btnSettings);
        accountButton = view.findViewById(R.id.btnAccount);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap. It is final so the listener below can dismiss
                // this same instance.
                final LanguageDialog languageDialog = new LanguageDialog(getLoginActivity());
                languageDialog.setListener(new LanguageDialog.LanguageListener() {
                    @Override
                    public void onLanguageSelected(String language) {
                        // The language is applied while the activity is still alive. The dialog is
                        // then dismissed before the activity finishes, so its window is not left
                        // attached to a finishing activity.
                        LogoutUtils.changeLanguage(getLoginActivity(), language);
                        languageDialog.dismiss();
                        getLoginActivity().finish();
                    }
                });
                languageDialog.show();
            }
        });
        accountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The active flag is read when the button is tapped, not when the view was built.
                // A session change between taps therefore picks the matching screen.
                SessionManager sessionManager = SessionManager.getInstance();
                if (sessionManager.isUserActive()) {
                    getLoginActivity().setView(ActiveAccountFragment.newInstance(), false, null);
                } else {
                    getLoginActivity().setView(NotActiveAccountFragment.newInstance(), false, null);
                }
            }
        });
    }


    @Override
    public void onBackPress() {

    }
}
