/*
 * Asks how much phone bill to convert, then opens the payment confirmation with the converted
 * figure. It shows the operator's value in a prompt, and the confirm button accepts only whole
 * amounts of at least 100. The amount is multiplied by a wallet rate or a game rate depending on
 * payType, and the charge type, amount, item and pay type go to PaymentConfirmFragment. A second
 * button returns to phone registration with the same item and pay type, so the user can change the
 * registered number. Both values come from the arguments read in onCreate.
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
import com.miterex.sdk.internal.Logger;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.uisdk.payment.PaymentConfirmFragment;
import com.miterex.sdk.uisdk.payment.item.ItemInfo;
import com.miterex.sdk.utils.AppUtils;
import com.miterex.sdk.utils.DialogUtils;
import com.miterex.sdk.utils.MiscUtils;

public class PhoneBillConvertToGameFragment extends BaseFragment {

    private Button confirmButton, changePhoneButton;

    private TextView contentText;

    private EditText coinInput;

    private ItemInfo phoneBill;

    private int payType;

    /**
     * The converted value is amount times a per-operator rate, floored. For example, 500 at rate
     * 0.8 gives 400, and 500 at 1.25 gives 625. Any payType other than 0 or 1 leaves chargeType and
     * msg null, so no screen opens.
     */
    private void showConfirm(ItemInfo item, int amount) {
        String chargeType, msg;

        // Pay type 1 converts to the wallet, 0 to game coins
        if (payType == 1) {
            chargeType = "wallet";
            double rate = AppUtils.getWalletExchangeRate(item.name);
            msg = resourceHelper.formatString(R.string.exchange_phone_bill, String.valueOf(amount), String.valueOf((int) Math.floor(amount * rate)));
        } else if (payType == 0) {
            chargeType = "game_coin";
            double rate = AppUtils.getGameExchangeRate(item.name);
            msg = resourceHelper.formatString(R.string.transfer_phone_bill, String.valueOf(amount), String.valueOf((int) Math.floor(amount * rate)) + " " + (session.getCurrency()));
        } else {
            chargeType = null;
            msg = null;
        }

        // Only the unknown-pay-type branch sets these to null. A formatted message that comes back
        // null or empty also stops here, so nothing opens.
        if (!MiscUtils.isNullOrEmpty(chargeType) && !MiscUtils.isNullOrEmpty(msg)) {
            // The helper receives amount 0. The puts that follow overwrite any value it stored
            // under the same keys, because a Bundle keeps the last value for a key.
            Bundle bundle = buildPhoneBillArgs(item.itemId, msg, 0, item, payType);
            bundle.putSerializable("ARG_PHONE_BILL", item);
            bundle.putString("ARG_CHARGE_TYPE", chargeType);
            bundle.putInt("ARG_AMOUNT", amount);
            bundle.putInt("ARG_PAY_TYPE", payType);
            getLoginActivity().setView(PaymentConfirmFragment.newInstance(), true, bundle);
        }
    }

    public static PhoneBillConvertToGameFragment newInstance() {
        return new PhoneBillConvertToGameFragment();
    }

    @Override
    public void onBackPress() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, payType stays 0, which is the game-coin branch, and phoneBill stays
        // null.
        if (getArguments() != null) {
            phoneBill = (ItemInfo) getArguments().getSerializable("ARG_PHONE_BILL");
            payType = getArguments().getInt("ARG_PAY_TYPE");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_phone_bill_convert_to_game, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Needs ARG_PHONE_BILL; a null phoneBill makes reading itemId throw.
        setTextIfValid(view.findViewById(R.id.title), phoneBill.itemId);

        coinInput = view.findViewById(R.id.txtNumCoin);
        contentText = view.findViewById(R.id.txtContent);
        confirmButton = view.findViewById(R.id.btnConfirm);
        changePhoneButton = view.findViewById(R.id.btnChangePhone);

        // The per-operator value is looked up by item name, and the layout's default text stays
        // when the result is empty.
        String content = resourceHelper.formatString(R.string.convert_phone_bill_to_any, AppUtils.getPhoneBillValue(phoneBill.name));
        if (!MiscUtils.isNullOrEmpty(content)) {
            contentText.setText(content);
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Empty or blank input is ignored silently, with no dialog.
                    String value = coinInput.getText().toString().trim();

                    if (!MiscUtils.isNullOrEmpty(value)) {
                        // Non-digit text, or a number beyond int range, throws
                        // NumberFormatException, which the catch below only logs. For example,
                        // "99" shows the limit dialog and "100" opens the confirmation.
                        int coin = Integer.parseInt(value);
                        if (coin >= 100) {
                            showConfirm(phoneBill, coin);
                        } else {
                            // The minimum of 100 is passed as text into the localized limit
                            // message.
                            String msg = String.format(getString(R.string.limit_convert_phonebill), Integer.toString(100));
                            DialogUtils.showNoticeDialog(getActivity(), msg);
                        }
                    }
                } catch (Exception e) {
                    Logger.debugMessage(e.getMessage());
                }
            }
        });

        changePhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registering a new number leads through verification and back to this screen with
                // the same item and pay type.
                Bundle bundle = new Bundle();
                bundle.putSerializable("ARG_PHONE_BILL", phoneBill);
                bundle.putInt("ARG_PAY_TYPE", payType);
                getLoginActivity().setView(PhoneBillRegisterFragment.newInstance(), true, bundle);
            }
        });
    }
}
