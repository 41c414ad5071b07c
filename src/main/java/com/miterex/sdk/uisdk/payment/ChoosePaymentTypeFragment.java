/*
 * Lists the payment gates found in the session's payment-gate JSON (card, wallet, phone bill) as
 * buttons and sends a tap to the matching next screen. A tap goes through choosePaymentType, which
 * may first show the activation dialog, and then onPaymentTypeSelected, which sets payType and
 * either opens the card or phone-bill chooser or asks the server for the wallet balance. The
 * balance reply is handled one of two ways. With no package being bought, the user is sent to coin
 * conversion or told the wallet is empty. With a package, the balance is checked against its coin
 * price before confirmation. onCreate must run before any tap, because it creates the dialog and
 * reads the package info and arguments those steps use.
 */
package com.miterex.sdk.uisdk.payment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.miterex.sdk.R;
import com.miterex.sdk.activity.LoginActivity;
import com.miterex.sdk.internal.Logger;
import com.miterex.sdk.internal.RequestTask;
import com.miterex.sdk.internal.data.SessionManager;
import com.miterex.sdk.model.request.WalletCoinRequest;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.PaymentPackageInfoRes;
import com.miterex.sdk.model.res.PaymentWalletRemainCoinRes;
import com.miterex.sdk.uisdk.account.UpgradeAccountFragment;
import com.miterex.sdk.uisdk.dialog.ActiveAccountDialog;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.uisdk.payment.item.ItemInfo;
import com.miterex.sdk.uisdk.payment.phonebill.PhoneBillChooseTypeFragment;
import com.miterex.sdk.uisdk.payment.topupcard.TopupCardChooseTypeFragment;
import com.miterex.sdk.uisdk.widget.HelpView;
import com.miterex.sdk.utils.MiscUtils;

import org.json.JSONObject;

public class ChoosePaymentTypeFragment extends BaseFragment implements LoginActivity.BackPressListener {
    private PaymentPackageInfoRes packageInfo;
    private ActiveAccountDialog confirmDialog;
    private int payType;
    private LinearLayout paymentContainer;
    private boolean addMoreCoin = false;
    private int walletBalance = 0;

    /**
     * Used when no package is being bought: a balance of exactly 0 opens a notice screen, and any
     * other value opens the coin conversion screen with the balance and the current payType.
     */
    private void showWalletBalanceResult(PaymentWalletRemainCoinRes response) {
        int walletBalance = response.getWalletCoin();
        Logger.debug(this, "wallet balance:" + walletBalance);
        if (walletBalance == 0) {
            // No balance
            Bundle bundle = buildPaymentArgs(resourceHelper.getString(R.string.miterex_wallet),
                    resourceHelper.getString(R.string.wallet_balance_is_zero), 2, false, response.getWalletCoin(), payType);
            getLoginActivity().setView(PaymentNoticeFragment.newInstance(), true, bundle);
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("ARG_BALANCE", response.getWalletCoin());
            bundle.putInt("ARG_PAY_TYPE", payType);
            getLoginActivity().setView(WalletConvertIntoGameFragment.newInstance(), true, bundle);
        }
    }

    /**
     * An account that is not active must get past the activation dialog first. "Continue" replays
     * the same selection, so item and paymentCode are captured as final.
     */
    private void choosePaymentType(final Object item, final int paymentCode) {
        // The dialog created in onCreate is reused, and each tap installs a fresh listener, so
        // Continue always replays the latest selection; Activate Now drops the selection and opens
        // the account upgrade screen.
        if (!SessionManager.getInstance().getUserInfo().isActive()) {
            this.confirmDialog.setListener(new ActiveAccountDialog.ActiveAccountListener() {
                @Override
                public void onActivateNow() {
                    ChoosePaymentTypeFragment.this.confirmDialog.dismiss();
                    getLoginActivity().setView(UpgradeAccountFragment.newInstance(), true, null);
                }

                @Override
                public void onContinue() {
                    ChoosePaymentTypeFragment.this.confirmDialog.dismiss();
                    onPaymentTypeSelected(item, paymentCode);
                }
            });
            this.confirmDialog.show();
        } else {
            onPaymentTypeSelected(item, paymentCode);
        }
    }

    public static ChoosePaymentTypeFragment newInstance() {
        return new ChoosePaymentTypeFragment();
    }

    /**
     * Sends the session token to fetch the wallet balance; the reply arrives through the callback,
     * so the next screen is chosen later, and errors go to showError without changing the screen.
     */
    private void requestWalletBalance() {
        String token = SessionManager.getInstance().getToken();
        WalletCoinRequest request = new WalletCoinRequest(token);
        RequestTask<PaymentWalletRemainCoinRes, WalletCoinRequest> requestTask = new RequestTask<>(getLoginActivity(), PaymentWalletRemainCoinRes.class, new RequestTask.ResultCallback() {
            public void handleResult(PaymentWalletRemainCoinRes response) {
                // An empty or missing current package name means there is nothing to pay for, so
                // the balance alone decides the next screen.
                if (MiscUtils.isNullOrEmpty(getLoginActivity().getCurrentPackageName()))
                    showWalletBalanceResult(response);
                else
                    handleWalletBalance(response);
            }

            @Override
            public void onError(ErrorRes response) {
                showError(response);
            }

            @Override
            public void onSuccess(Object o) {
                handleResult((PaymentWalletRemainCoinRes) o);
            }
        });
        requestTask.execute(request);
    }

    /**
     * Stores the fetched balance in the field and compares it with the package's coin price. For
     * example, a balance of 50 against a price of 80 shows a notice naming both numbers, while 80
     * or more leads to confirmation, since equal amounts count as enough.
     */
    private void handleWalletBalance(PaymentWalletRemainCoinRes response) {
        walletBalance = response.getWalletCoin();
        Logger.debug(this, "wallet balance:" + walletBalance);
        if (walletBalance < packageInfo.getWalletCoin()) {
            // Not enough balance for the package
            Bundle bundle = buildPaymentArgs(resourceHelper.getString(R.string.miterex_wallet),
                    resourceHelper.formatString(R.string.wallet_not_enough_money_to_buy_package_id, walletBalance, (packageInfo.getWalletCoin())), 2, true, response.getWalletCoin(), payType);

            getLoginActivity().setView(PaymentNoticeFragment.newInstance(), true, bundle);
        } else {
            // The confirmation text carries the price, package name and description;
            // PaymentConfirmFragment charges the wallet whenever no ARG_PHONE_BILL item reaches
            // it.
            String content = resourceHelper.formatString(R.string.payment_confirm_buy_package_with_coin,
                    Integer.toString(packageInfo.getWalletCoin()), packageInfo.getPackageName(), packageInfo.getDescriptTion());

            Bundle bundle = buildPhoneBillArgs(resourceHelper.getString(R.string.miterex_wallet),
                    content, response.getWalletCoin(), null, payType);
            getLoginActivity().setView(PaymentConfirmFragment.newInstance(), true, bundle);

        }
    }

    /**
     * paymentCode is 1 for card, 2 for wallet and 3 for phone bill, matching the buttons built in
     * onViewCreated; any other code does nothing. In add-more-coin mode, payType is not reset, so
     * the value from the arguments is forwarded unchanged.
     */
    private void onPaymentTypeSelected(Object item, int paymentCode) {
        Bundle bundle = new Bundle();
        // ADD_MORE_COIN only reaches the card chooser through this bundle; the wallet and
        // phone-bill paths build their own bundles without it.
        bundle.putBoolean("ADD_MORE_COIN", addMoreCoin);
        switch (paymentCode) {
            case 1:
                if (!addMoreCoin)
                    payType = 0;
                bundle.putInt("ARG_PAY_TYPE", payType);
                getLoginActivity().setView(TopupCardChooseTypeFragment.newInstance(), true, bundle);
                break;
            case 2:
                // Selecting the wallet sets payType to 1 before the request, and
                // PaymentConfirmFragment tracks a purchase only when payType is not 1.
                if (!addMoreCoin)
                    payType = 1;
                requestWalletBalance();
                break;
            case 3:
                if (!addMoreCoin)
                    payType = 0;
                showPhoneBillChooser(item);
                break;
        }
    }

    /**
     * item must be null or an ItemInfo (the phone-bill button creates one); a non-null item of
     * another type throws ClassCastException.
     */
    private void showPhoneBillChooser(Object item) {
        ItemInfo phone = (ItemInfo) item;
        Bundle bundle = new Bundle();
        bundle.putSerializable("ARG_PHONE_BILL", phone);
        bundle.putInt("ARG_PAY_TYPE", payType);
        getLoginActivity().setView(PhoneBillChooseTypeFragment.newInstance(), true, bundle);
    }

    /**
     * Registered in onCreate as the activity's back-press listener; the empty body takes no action
     * for this screen.
     */
    @Override
    public void onBackPress() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog must exist before any button tap, because choosePaymentType uses it without a
        // null check.
        confirmDialog = new ActiveAccountDialog(getLoginActivity());
        // Read once here; handleWalletBalance dereferences it, and that method is reached only
        // when the activity reports a current package name.
        packageInfo = getLoginActivity().getPackageInfo();
        getLoginActivity().setBackPressListener(this);
        // Without arguments, payType starts at 0 and addMoreCoin at false; PaymentNoticeFragment
        // reopens this screen with ADD_MORE_COIN set to true.
        if (getArguments() != null) {
            payType = getArguments().getInt("ARG_PAY_TYPE");
            addMoreCoin = getArguments().getBoolean("ADD_MORE_COIN", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_choose_payment_type, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissed on pause so the activation dialog does not stay on screen after the fragment
        // leaves the foreground.
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTextIfValid(view.findViewById(R.id.title), getString(R.string.mysquare_payment));

        // Rows are added in the order card, wallet, phone bill, and a gate key absent from the
        // JSON adds no row.
        paymentContainer = view.findViewById(R.id.payment_container);
        // One try block covers every row, so a JSON error such as a missing displayName stops the
        // rows after it from being built and is only logged.
        try {
            final JSONObject paymentGate = SessionManager.getInstance().getPaymentGate();
            if (paymentGate.has("card")) {
                View card = getActivity().getLayoutInflater().inflate(R.layout.payment_item, paymentContainer, false);
                HelpView itemTag = card.findViewById(R.id.payment_help);
                Button btnPayment = card.findViewById(R.id.btnPayment);
                setWalletTag(itemTag, paymentGate.getJSONObject("card"));
                String displayName = paymentGate.getJSONObject("card").getString("displayName");
                // getString throws on a missing key, so this check only guards an empty name,
                // which leaves the layout's default button text.
                if (!MiscUtils.isNullOrEmpty(displayName))
                    btnPayment.setText(displayName);
                paymentContainer.addView(card);
                btnPayment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        choosePaymentType(null, 1);
                    }
                });
            }
            // The wallet row is left out when ADD_MORE_COIN was passed in the arguments.
            if (paymentGate.has("wallet") && !addMoreCoin) {
                View wallet = getActivity().getLayoutInflater().inflate(R.layout.payment_item, paymentContainer, false);
                HelpView itemTag = wallet.findViewById(R.id.payment_help);
                Button btnPayment = wallet.findViewById(R.id.btnPayment);
                setCoinTag(itemTag, paymentGate.getJSONObject("wallet"));
                String displayName = paymentGate.getJSONObject("wallet").getString("displayName");
                if (!MiscUtils.isNullOrEmpty(displayName))
                    btnPayment.setText(displayName);
                paymentContainer.addView(wallet);
                btnPayment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        choosePaymentType(null, 2);
                    }
                });
            }
            if (paymentGate.has("phoneBill")) {
                View phoneBill = getActivity().getLayoutInflater().inflate(R.layout.payment_item, paymentContainer, false);
                HelpView itemTag = phoneBill.findViewById(R.id.payment_help);
                Button btnPayment = phoneBill.findViewById(R.id.btnPayment);
                setPhoneBillTag(itemTag, paymentGate.getJSONObject("phoneBill"));
                // Unlike the other two rows, the phone-bill label is set without an emptiness
                // check.
                btnPayment.setText(paymentGate.getJSONObject("phoneBill").getString("displayName"));
                paymentContainer.addView(phoneBill);
                btnPayment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The item carries the gate's name, which PaymentConfirmFragment sends
                            // in the phone-bill charge request, and its displayName as itemId,
                            // which is used again when the result notice is built; it travels
                            // under ARG_PHONE_BILL, the key PaymentConfirmFragment reads.
                            ItemInfo phone = new ItemInfo();
                            phone.name = paymentGate.getJSONObject("phoneBill").optString("name");
                            phone.itemId = paymentGate.getJSONObject("phoneBill").optString("displayName");
                            choosePaymentType(phone, 3);
                        } catch (Exception e) {
                            Logger.debugMessage(e.getMessage());
                        }
                    }
                });
            }
        } catch (Exception e) {
            Logger.debugMessage(e.getMessage());
        }
    }
}
