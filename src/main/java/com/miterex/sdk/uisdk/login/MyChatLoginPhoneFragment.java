/*
 * Phone-number login for MyChat. When the view is created, a CountryCodeAdapter fills the spinner
 * and the entry whose text is "95" is preselected. Tapping login takes the selected code, phone
 * and password, checks the phone and then the password, and sends a UserLoginRequest through
 * RequestTask. On success, the session is filled with login type 2 and the activity gets the
 * response before the channel update and tracking run. On failure, the error is shown with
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
import android.widget.Spinner;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.RequestTask;
import com.miterex.sdk.model.request.UserLoginRequest;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.LoginMyChatRes;
import com.miterex.sdk.uisdk.adapter.CountryCodeAdapter;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.utils.InputValidator;

public class MyChatLoginPhoneFragment extends BaseFragment {
    private EditText phoneField;
    private EditText passwordField;
    private Button loginButton;
    private Spinner countrySpinner;

    public static MyChatLoginPhoneFragment newInstance() {
        return new MyChatLoginPhoneFragment();
    }

    private void saveLoginResult(LoginMyChatRes loginMyChatRes) {
        session.setLoggedIn(true);
        session.setUserId(loginMyChatRes.getUserInfo().getUserID());
        session.setToken(loginMyChatRes.getToken());
        session.setUserInfoJson(loginMyChatRes.getUserInfo().toString());
        session.setLoginType(2);
        getLoginActivity().finishWithLoginedInformation(loginMyChatRes);
    }

    private void loginWithPhone(String countryCode, String phone, String password) {
        // Type 2, with the country code as a separate argument. The phone text is sent exactly as
        // typed, without the code added to it.
        UserLoginRequest userLoginRequest = new UserLoginRequest(2, phone, password, countryCode);

        new RequestTask<>(getLoginActivity(), LoginMyChatRes.class, new RequestTask.ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                onLoginSuccess((LoginMyChatRes) data);
            }

            // saveLoginResult already passes the response to the activity, so updateChannel and
            // trackLogin run after that hand-off.
            public void onLoginSuccess(LoginMyChatRes data) {
                saveLoginResult(data);
                updateChannel();
                trackLogin();
            }

            @Override
            public void onError(ErrorRes error) {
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
        return inflater.inflate(R.layout.fragment_my_chat_login_phone, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loginButton = view.findViewById(R.id.btnLogin);
        phoneField = view.findViewById(R.id.txtPhone);
        countrySpinner = view.findViewById(R.id.spinerZip);
        passwordField = view.findViewById(R.id.txtPassword);

        CountryCodeAdapter countryCodeAdapter = new CountryCodeAdapter(getContext(), R.layout.spinner_item);
        countrySpinner.setAdapter(countryCodeAdapter);

        // Preselect the "95" country code
        final int count = countryCodeAdapter.getCount();
        // The loop stops at the first match: with entries "1", "95", "95", index 1 is selected.
        // Null items are skipped. If nothing matches, the spinner keeps its initial selection.
        for (int i = 0; i < count; i++) {
            CharSequence item = (CharSequence) countryCodeAdapter.getItem(i);
            if (item != null) {
                if (item.toString().equals("95")) {
                    countrySpinner.setSelection(i);
                    break;
                }
            }
        }

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time, so the user's current choice is used. The adapter's items must
                // be Strings for this cast to hold.
                String countryCode = (String) countrySpinner.getSelectedItem();
                String phone = phoneField.getText().toString();
                String password = passwordField.getText().toString();
                // The password is checked only after the phone passes, and nothing is sent unless
                // both pass.
                if (InputValidator.getInstance().validatePhone(phone, getContext())
                        && InputValidator.getInstance().validatePassword(password, getContext())) {
                    loginWithPhone(countryCode, phone, password);
                }
            }
        });
    }
}
