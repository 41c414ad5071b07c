/*
 * Confirms a registered phone with the code the user enters. The phone-bill token from the
 * registration response and the trimmed code are sent as a VerifyPhoneBillRequest. On success, the
 * verified type → phone pair is written into the session's phone-bill JSON. The screen then
 * continues like the choose-type screen does for an operator that is already registered: a package
 * payment opens the confirmation, and any other payment opens the conversion screen. All three
 * values come from the arguments: the registration response, the item and the pay type.
 */
package com.miterex.sdk.uisdk.payment.phonebill;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.Logger;
import com.miterex.sdk.internal.RequestTask;
import com.miterex.sdk.model.request.VerifyPhoneBillRequest;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.PhoneBillRes;
import com.miterex.sdk.model.res.VerifyPhoneRes;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.uisdk.payment.PaymentConfirmFragment;
import com.miterex.sdk.uisdk.payment.item.ItemInfo;
import com.miterex.sdk.utils.MiscUtils;

import org.json.JSONObject;

public class PhoneBillVerifyPhoneFragment extends BaseFragment {

    /**
     * From ARG_PHONE_BILL_REGISTER; verifyCode needs its token, so this screen only works when
     * opened from registration.
     */
    private PhoneBillRes registerResult;
    private ItemInfo phoneBill;
    private EditText codeInput;
    private Button verifyButton;
    private int payType;


    /**
     * The request's outcome reaches the callback below, and onSuccess hands the cast result to
     * onVerified.
     */
    private void verifyCode(String code) {
        VerifyPhoneBillRequest verifyRequest = new VerifyPhoneBillRequest(registerResult.getPhoneBillToken(), code);
        new RequestTask<>(getLoginActivity(), VerifyPhoneRes.class, new RequestTask.ResultCallback() {

            public void onVerified(VerifyPhoneRes result) {
                try {
                    String phoneBillInfoString = session.getPhoneBillInfo();

                    // With nothing stored, a fresh object holds this single entry. For example,
                    // type "T" with phone "P" stores {"T":"P"}.
                    if (MiscUtils.isNullOrEmpty(phoneBillInfoString)) {
                        JSONObject phoneBillInfo = new JSONObject();
                        phoneBillInfo.put(result.getType(), result.getPhone());
                        // The choose-type screen looks up this object by the card's item name, so
                        // a later tap skips registration only when the stored key equals that
                        // name.
                        session.setPhoneBill(phoneBillInfo.toString());
                    } else {
                        JSONObject phoneBillInfo = new JSONObject(phoneBillInfoString);
                        // The newly verified phone replaces or adds the entry for this type, and
                        // entries for other types are kept.
                        phoneBillInfo.put(result.getType(), result.getPhone());
                        // For example, stored {"A":"1"} plus a verified type "B" with phone "2"
                        // becomes {"A":"1","B":"2"}.
                        session.setPhoneBill(phoneBillInfo.toString());
                    }
                    // Package payments need no amount, so they go straight to confirmation with
                    // amount 0 and charge type "game_package".
                    if (getLoginActivity().isPaymentWithPackage()){
                        String msg = buildPhoneBillPackageConfirm(phoneBill);

                        Bundle bundle = buildPhoneBillArgs(phoneBill.itemId, msg, 0, phoneBill, payType);
                        bundle.putString("ARG_CHARGE_TYPE", "game_package");

                        getLoginActivity().setView(PaymentConfirmFragment.newInstance(), true, bundle);
                    }else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("ARG_PAY_TYPE", payType);
                        bundle.putSerializable("ARG_PHONE_BILL", phoneBill);
                        getLoginActivity().setView(PhoneBillConvertToGameFragment.newInstance(), true, bundle);
                    }
                } catch (Exception e) {
                    Logger.debugMessage(e.getMessage());
                }
            }

            @Override
            public void onError(ErrorRes error) {
                showError(error);
            }

            @Override
            public void onSuccess(Object result) {
                onVerified((VerifyPhoneRes) result);
            }
        }).execute(verifyRequest);
    }


    public static PhoneBillVerifyPhoneFragment newInstance() {
        return new PhoneBillVerifyPhoneFragment();
    }

    @Override
    public void onBackPress() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // A missing response or item leaves the field null, which fails later in verifyCode or
            // when the title is set.
            registerResult = (PhoneBillRes) getArguments().getSerializable("ARG_PHONE_BILL_REGISTER");
            phoneBill = (ItemInfo) getArguments().getSerializable("ARG_PHONE_BILL");
            payType = getArguments().getInt("ARG_PAY_TYPE");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_verify_phone, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTextIfValid(view.findViewById(R.id.title), phoneBill.itemId);

        codeInput = view.findViewById(R.id.txtCode);
        verifyButton = view.findViewById(R.id.btnVerify);

        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = codeInput.getText().toString().trim();
                // Blank codes are ignored; length and format are left to the server.
                if (!MiscUtils.isNullOrEmpty(code)) {
                    verifyCode(code);
                }
            }
        });
    }
}
