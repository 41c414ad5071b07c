/*
 * Lets the user edit name, address, email, phone and date of birth, prefilled from the session's
 * user info, and submits them in an UpdateInfoRequest with the session token. On success the same
 * values are saved into the session, the login activity is finished through
 * finishWithLoginedInformation, and the server's message is shown as a toast. When the arguments
 * carry a required-fields JSON string, back navigation is disabled and the listed phone or email
 * fields get a hint in the chosen language. The date-of-birth field opens a DatePickerDialog and
 * holds yyyy-MM-dd text, and the security button is checked against a preference when the view is
 * created and again on each resume.
 */
package com.miterex.sdk.uisdk.account;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.miterex.sdk.MiteRexSdkApplication;
import com.miterex.sdk.R;
import com.miterex.sdk.internal.Logger;
import com.miterex.sdk.internal.RequestTask;
import com.miterex.sdk.internal.data.ResourceProvider;
import com.miterex.sdk.internal.data.SessionManager;
import com.miterex.sdk.model.request.UpdateInfoRequest;
import com.miterex.sdk.model.res.AccountUpdateInfoRes;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.uisdk.extend.ForgotPasswordFragment;
import com.miterex.sdk.utils.DialogUtils;
import com.miterex.sdk.utils.InputValidator;
import com.miterex.sdk.utils.MiscUtils;
import com.miterex.sdk.utils.PrefsUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class UpdateInformationFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private EditText nameField;
    private EditText addressField;
    private EditText emailField;
    private EditText phoneField;
    private EditText dobField;
    private Button saveButton;

    private TextView myIdText;
    private TextView securityButton;

    /**
     * JSON text from the REQUIRE_UPTATE_INFO argument. When it is non-empty it disables back
     * navigation and drives the field hints; when it is null or empty, the screen is a plain
     * optional edit.
     */
    private String requiredFieldsJson;
    /**
     * Used both for parsing in onClick and for formatting in onDateSet, so the field's text and
     * the picker's start date follow the same pattern, e.g. "1990-05-07".
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public static UpdateInformationFragment newInstance() {
        return new UpdateInformationFragment();
    }

    /**
     * Only ever hides the button; once hidden, it stays hidden for this view even if the
     * preference later reads false.
     */
    private void refreshSecurityVisibility(){

    if(PrefsUtils.getBoolean(MiteRexSdkApplication.getMiteRexAppContext(), "UPDATE_SECRECT_QA_CHECK", false)){
        securityButton.setVisibility(View.GONE);
    }

}

        @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            requiredFieldsJson = getArguments().getString("REQUIRE_UPTATE_INFO");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_update_information, container, false);
        return rootView;
    }

    /**
     * Does nothing when the session is not logged in. The parameters are final so the success
     * callback saves exactly the values that were sent.
     */
    private void submitUpdate(final String dob, final String name, final String email, final String address, final String phone) {

        if (SessionManager.getInstance().isLoggedIn()) {

            String token = session.getToken();
            final UpdateInfoRequest request = new UpdateInfoRequest(token, dob, name, email, address, phone);

            RequestTask<AccountUpdateInfoRes, UpdateInfoRequest> task = new RequestTask<>(getLoginActivity(), AccountUpdateInfoRes.class,
                new RequestTask.ResultCallback() {
                    public void handleSuccess(AccountUpdateInfoRes result) {
                        // The session is updated before the activity is finished, so the stored
                        // user info already holds the new values at that point.
                        UpdateInformationFragment.this.session.saveUserInfo(name, email, phone, address, dob);
                        UpdateInformationFragment.this.getLoginActivity().finishWithLoginedInformation(null);
                        DialogUtils.showToast(result.getReturnMessage());
                    }

                    @Override
                    public void onError(ErrorRes error) {
                        showError(error);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        handleSuccess((AccountUpdateInfoRes) result);
                    }

                });

            task.execute(request);
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views are looked up on rootView, which onCreateView stored and returned, so it is the
        // same view passed in here.
        myIdText = rootView.findViewById(R.id.txtMyID);
        nameField = rootView.findViewById(R.id.txtName);
        addressField = rootView.findViewById(R.id.txtAddress);
        emailField = rootView.findViewById(R.id.txtEmail);
        phoneField = rootView.findViewById(R.id.txtPhone);
        dobField = rootView.findViewById(R.id.txtDob);
        saveButton = rootView.findViewById(R.id.btnSave);
        securityButton = rootView.findViewById(R.id.btnSecurity);

        emailField.setTag("email");
        phoneField.setTag("phone");

        dobField.setOnClickListener(this);

        // Back is disabled whenever required-fields JSON is present, even if that JSON later fails
        // to parse.
        if (!MiscUtils.isNullOrEmpty(requiredFieldsJson)) {
            getLoginActivity().enableBack(false);
        }

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each validator runs only if the previous one passed, so a tap stops at the first
                // invalid field. The name is passed on without any validator call.
                boolean emailValid = InputValidator.getInstance().validateEmail(emailField.getText().toString(), getContext());
                boolean phoneValid = emailValid && InputValidator.getInstance().validatePhone(phoneField.getText().toString(), getContext());
                boolean addressValid = phoneValid && InputValidator.getInstance().validateAddress(addressField.getText().toString(), getContext());
                boolean dobValid = addressValid && InputValidator.getInstance().validateDob(dobField.getText().toString(), getContext());

                if (emailValid && phoneValid && addressValid && dobValid) {

                    String dob = dobField.getText().toString();
                    String name = nameField.getText().toString();
                    String email = emailField.getText().toString();
                    String address = addressField.getText().toString();
                    String phone = phoneField.getText().toString();
                    submitUpdate(dob, name, email, address, phone);
                }

            }
        });

        refreshSecurityVisibility();

        securityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    Bundle bundle = new Bundle();
                    bundle.putBoolean("FROM_UPDATE_INFO", true);
                    getLoginActivity().setView(ForgotPasswordFragment.newInstance(), true, bundle);

            }
        });

            // Set before the user-info check, so the ID line is filled even when no user info is
            // stored.
            myIdText.setText(ResourceProvider.getInstance().getString(R.string.your_myid) + " " + session.getUserId());

        // Without user info the fields stay empty and the required-fields hints are skipped
        // entirely.
        if (session.getUserInfo() != null) {

            nameField.setText(session.getUserInfo().getName());
            addressField.setText(session.getUserInfo().getAddr());
            phoneField.setText(session.getUserInfo().getPhone());
            emailField.setText(session.getUserInfo().getEmail());
            dobField.setText(session.getUserInfo().getBirthDay());

            try {

                if (!MiscUtils.isNullOrEmpty(requiredFieldsJson)) {

                    JSONObject infoJson = new JSONObject(requiredFieldsJson);

                    // A missing language preference defaults to "my_MM" and picks the "my" hint;
                    // any other stored value picks "en".
                    String enOrMyMm = PrefsUtils.getString(getLoginActivity(), "language_id", "my_MM");
                    String hint;
                    if (enOrMyMm.equals("my_MM")) {
                        hint = infoJson.getJSONObject("hint").getString("my");
                    } else {
                        hint = infoJson.getJSONObject("hint").getString("en");
                    }

                    // Expects a comma-separated string such as "phone,email"; with hint
                    // "required", the phone hint becomes the phone label, then " - ", then
                    // "required". Items are not trimmed, so "phone, email" matches phone but not "
                    // email".
                    String fieldString = infoJson.getString("fields");

                    if (!MiscUtils.isNullOrEmpty(fieldString)) {

                        String[] fields = fieldString.split(",");

                        if (fields != null && fields.length > 0) {

                            for (int i = 0; i < fields.length; i++) {

                                if (fields[i].equals("phone") && !MiscUtils.isNullOrEmpty(hint)) {
                                    phoneField.setHint(getString(R.string.phone) + " - " + hint);
                                }


                                if (fields[i].equals("email") && !MiscUtils.isNullOrEmpty(hint)) {
                                    emailField.setHint(getString(R.string.email) + " - " + hint);
                                }

                            }

                        }
                    }
                }

            } catch (Exception e) {
                // A missing "hint", "my", "en" or "fields" key, or malformed JSON, ends up here
                // before any hint is set; the prefilled values stay as they are.
                Logger.debugMessage(e.getMessage());
            }

        }
    }

    @Override
    public void onClick(View v) {

        // The date-of-birth field is the only view registered with this listener; any other view
        // id is ignored.
        if (v.getId() == dobField.getId()) {

            Calendar cal = Calendar.getInstance();

            // The picker starts at the field's current date when that text parses, and otherwise
            // at today; a parse failure is logged and also falls back to today.
            if (!MiscUtils.isNullOrEmpty(dobField.getText().toString())) {
                try {
                    cal.setTime(dateFormat.parse(dobField.getText().toString()));
                } catch (ParseException e) {
                    Logger.error(this, "could not parse txtDob");
                }
            }

            DatePickerDialog dpd = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    // This Date constructor takes years since 1900 and a zero-based month, the
                    // same month numbering the picker reports: year 1990, month 4, day 7 gives
                    // "1990-05-07".
                    Date date = new Date(year - 1900, month, dayOfMonth);
                    dobField.setText(dateFormat.format(date));
                }
            }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

            dpd.show();

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecked on each resume as well as at view creation, so a preference that became true
        // while this fragment was paused takes effect.
        refreshSecurityVisibility();
    }

    @Override
    public void onBackPress() {
        // do nothing
    }

}
