/*
 * Asks the user to confirm a purchase and, on Yes, sends one charge request. It charges the wallet
 * for the current package when no phone-bill item was passed, and otherwise charges the phone bill
 * with the stored amount and charge type. All values come from the arguments read in onCreate,
 * while onViewCreated renders the text and wires the buttons. A successful reply opens
 * PaymentNoticeFragment with the server's message and wallet balance, a failure goes to showError,
 * and No finishes the whole activity.
 */
package com.miterex.sdk.uisdk.payment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.miterex.sdk.MiteRexSDK;
import com.miterex.sdk.R;
import com.miterex.sdk.internal.RequestTask;
import com.miterex.sdk.model.request.PhoneBillPaymentRequest;
import com.miterex.sdk.model.request.ChargeWalletRequest;
import com.miterex.sdk.model.res.ChargePhoneBillRes;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.PaymentChargeWalletRes;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.uisdk.payment.item.ItemInfo;
import com.miterex.sdk.uisdk.widget.MMTextView;
import com.miterex.sdk.utils.MiscUtils;

public class PaymentConfirmFragment extends BaseFragment {
    private String chargeType;
    private int walletCoin;
    private String title;
    private int payType;
    private Button yesButton;
    private Button noButton;
    private TextView subTitleView;
    private int amount;
    private MMTextView contentView;
    /**
     * A null phoneBill selects the wallet charge on Yes; a non-null one selects the phone-bill
     * charge and allows the package subtitle.
     */
    private ItemInfo phoneBill;
    private String content;

    public PaymentConfirmFragment() {
    }

    public static PaymentConfirmFragment newInstance() {
        return new PaymentConfirmFragment();
    }

    /**
     * The empty override gives this screen no back-press action of its own.
     */
    @Override
    public void onBackPress() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, the numbers stay 0 and phoneBill stays null, so no balance line is
        // shown and Yes charges the wallet.
        if (getArguments() != null) {
            phoneBill = (ItemInfo) getArguments().getSerializable("ARG_PHONE_BILL");
            title = getArguments().getString("ARG_TITLE") ;
            payType = getArguments().getInt("ARG_PAY_TYPE");
            content = getArguments().getString("ARG_CONTENT");
            chargeType = getArguments().getString("ARG_CHARGE_TYPE");
            amount = getArguments().getInt("ARG_AMOUNT");
            walletCoin = getArguments().getInt("ARG_WALLET");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_payment_confirm, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTextIfValid(view.findViewById(R.id.title), title);

        contentView = view.findViewById(R.id.txtContent);
        subTitleView = view.findViewById(R.id.subTitle);
        noButton = view.findViewById(R.id.btnNo);
        yesButton = view.findViewById(R.id.btnYes);
        // Removes every "()" pair, so "Gold pack ()" becomes "Gold pack ".
        if (!MiscUtils.isNullOrEmpty(content)) {
            content = content.replace("()", "");
        }
        // A positive balance is put on its own line first: a balance of 120 formats your_balance
        // with "120" and adds the content after a newline, while 0 or less shows the content
        // alone.
        if (walletCoin > 0) {
            String value = String.valueOf(walletCoin);
            String strWallet = String.format(getResources().getString(R.string.your_balance), value) + "\n";
            contentView.setMyanmarTextAsHtmlContent(strWallet + content);
        } else {
            contentView.setMyanmarTextAsHtmlContent(content);
        }
        // The buy subtitle is shown only for phone-bill payments made for a package the activity
        // can describe; otherwise it keeps its layout visibility.
        if (phoneBill != null && !MiscUtils.isNullOrEmpty(getLoginActivity().getCurrentPackageName()) && getLoginActivity().getPackageInfo() != null) {
            subTitleView.setVisibility(View.VISIBLE);
            subTitleView.setText(getString(R.string.buy) + getLoginActivity().getPackageInfo().getPackageName());
        }
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No ends the whole payment flow by finishing the hosting activity, not just this
                // screen.
                getLoginActivity().finish();
            }
        });
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phoneBill == null) {
                    // The wallet charge names the current package under the "game_package" type,
                    // with a final argument of 0.
                    ChargeWalletRequest request = new ChargeWalletRequest(session.getToken(), MiteRexSDK.getInstance().getServerID(), "game_package", getLoginActivity().getCurrentPackageName(), 0);
                    RequestTask<PaymentChargeWalletRes, ChargeWalletRequest> requestTask = new RequestTask<>(getLoginActivity(), PaymentChargeWalletRes.class, new RequestTask.ResultCallback() {
                        public void onChargeWalletSuccess(PaymentChargeWalletRes response) {
                            Bundle bundle = buildPaymentArgs(resourceHelper.getString(R.string.miterex_wallet),
                                    response.getReturnMessage(),
                                    3, false,
                                    response.getWalletCoin(), payType);
                            getLoginActivity().setView(PaymentNoticeFragment.newInstance(), true, bundle);
                            // Purchases are tracked with the money the server reports, except when
                            // payType is 1, the value ChoosePaymentTypeFragment sets for a wallet
                            // selection.
                            if (payType != 1) {
                                trackPurchase(response.getMoney());
                            }
                        }

                        @Override
                        public void onError(ErrorRes response) {
                            showError(response);
                        }

                        @Override
                        public void onSuccess(Object o) {
                            onChargeWalletSuccess((PaymentChargeWalletRes) o);
                        }
                    });
                    requestTask.execute(request);
                } else {
                    String serverID = MiteRexSDK.getInstance().getServerID();
                    // The amount is sent as a decimal string, so 5000 becomes "5000", together
                    // with the phone-bill name chosen earlier.
                    PhoneBillPaymentRequest phoneBillRequest = new PhoneBillPaymentRequest(phoneBill.name, getToken(),
                            String.valueOf(amount), serverID, getLoginActivity().getCurrentPackageName(), chargeType);
                    RequestTask<ChargePhoneBillRes, PhoneBillPaymentRequest> requestTask = new RequestTask<>(getLoginActivity(), ChargePhoneBillRes.class, new RequestTask.ResultCallback() {
                        public void onChargePhoneBillSuccess(ChargePhoneBillRes response) {
                            // payType 0, which ChoosePaymentTypeFragment sets for card and
                            // phone-bill selections, passes 3 here, the same value the wallet
                            // charge always passes; any other payType passes 2.
                            int type = 2;
                            if (payType == 0) {
                                type = 3;
                            }
                            Bundle bundle = buildPaymentArgs(phoneBill.itemId,
                                    response.getReturnMessage(),
                                    type, false,
                                    response.getWalletCoin(), payType);
                            getLoginActivity().setView(PaymentNoticeFragment.newInstance(), true, bundle);

                        }

                        @Override
                        public void onError(ErrorRes response) {
                            showError(response);
                        }

                        @Override
                        public void onSuccess(Object o) {
                            onChargePhoneBillSuccess((ChargePhoneBillRes) o);
                        }
                    });
                    requestTask.execute(phoneBillRequest);
                }
            }
        });
    }
}
