/*
 * Registers a phone number for the selected operator. The screen shows the session's user id and a
 * phone field. On a tap, the number is checked by InputValidator, then the session token, the
 * number and the operator's item name are sent as a PhoneRegisterRequest. A successful
 * PhoneBillRes is passed, together with the item and pay type, to the verification screen. Errors
 * are shown through showError.
 */
package com.miterex.sdk.uisdk.payment.phonebill;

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
import com.miterex.sdk.model.request.PhoneRegisterRequest;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.PhoneBillRes;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.uisdk.payment.item.ItemInfo;
import com.miterex.sdk.utils.InputValidator;
import com.miterex.sdk.utils.MiscUtils;

public class PhoneBillRegisterFragment extends BaseFragment {

    private Button registerButton;
    private EditText phoneInput;
    /**
     * Must come from ARG_PHONE_BILL: its name identifies the operator in the request, and its
     * itemId titles the screen.
     */
    private ItemInfo phoneBill;
    /**
     * Defaults to 0 when absent from the arguments and is only forwarded to verification.
     */
    private int payType;

    private TextView myIdText;


    public static PhoneBillRegisterFragment newInstance() {
        return new PhoneBillRegisterFragment();
    }

    @Override
    public void onBackPress() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            payType = getArguments().getInt("ARG_PAY_TYPE");
            phoneBill = (ItemInfo) getArguments().getSerializable("ARG_PHONE_BILL");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_phone_bill, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTextIfValid(view.findViewById(R.id.title), phoneBill.itemId);

        phoneInput = view.findViewById(R.id.txtPhone);
        myIdText = view.findViewById(R.id.myId);
        registerButton = view.findViewById(R.id.btnRegister);

        // Built from the session's user id, so it shows "MyID: null" if the session has none.
        myIdText.setText("MyID: " + session.getUserId());

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not trimmed, unlike the inputs on the other phone-bill screens, so the validator
                // sees any surrounding spaces.
                String phone = phoneInput.getText().toString();
                if (InputValidator.getInstance().validatePhone(phone, getContext())) {
                    String token = session.getToken();
                    // Without a session token, the tap does nothing: no request and no message.
                    if (!MiscUtils.isNullOrEmpty(token)) {
                        PhoneRegisterRequest phoneRegisterRequest =
                                new PhoneRegisterRequest(token, phone, phoneBill.name);

                        // The outcome reaches this callback. Only onSuccess navigates, casting the
                        // raw result to the PhoneBillRes class given here.
                        RequestTask task = new RequestTask<>(getLoginActivity(), PhoneBillRes.class, new RequestTask.ResultCallback() {
                            // Not an override; reached only through onSuccess. The response is
                            // sent as ARG_PHONE_BILL_REGISTER because verification needs its
                            // phone-bill token.
                            public void onRegistered(PhoneBillRes result) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("ARG_PAY_TYPE", payType);
                                bundle.putSerializable("ARG_PHONE_BILL", phoneBill);
                                bundle.putSerializable("ARG_PHONE_BILL_REGISTER", result);
                                getLoginActivity().setView(PhoneBillVerifyPhoneFragment.newInstance(), true, bundle);
                            }

                            @Override
                            public void onError(ErrorRes error) {
                                showError(error);
                            }

                            @Override
                            public void onSuccess(Object result) {
                                onRegistered((PhoneBillRes) result);
                            }
                        });
                        task.execute(phoneRegisterRequest);
                    }
                }
            }
        });
    }
}
