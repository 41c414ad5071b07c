/*
 * Lets the user move a typed number of wallet coins into game coin. onCreate reads the balance and
 * pay type from the fragment arguments. onViewCreated shows the balance in the message and wires
 * two buttons. Confirm checks the amount against that balance and sends a charge request with the
 * session token and server id; on success it opens the payment notice screen and records the
 * purchase. The add-more button instead opens the payment type chooser and passes the same pay
 * type along.
 */
package com.miterex.sdk.uisdk.payment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.miterex.sdk.MiteRexSDK;
import com.miterex.sdk.R;
import com.miterex.sdk.internal.Logger;
import com.miterex.sdk.internal.RequestTask;
import com.miterex.sdk.internal.data.ResourceProvider;
import com.miterex.sdk.model.request.ChargeWalletRequest;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.PaymentChargeWalletRes;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.uisdk.widget.MMTextView;
import com.miterex.sdk.utils.DialogUtils;

public class WalletConvertIntoGameFragment extends BaseFragment {

    private TextView contentView;
    private EditText coinInput;
    /**
     * Coins held in the wallet, read from ARG_BALANCE. It stays 0 when no arguments are given, so
     * any positive amount is then refused.
     */
    private int balance;
    private Button confirmButton;
    private Button addMoreButton;
    /**
     * Pay type read from ARG_PAY_TYPE and passed unchanged to both the notice screen and the
     * payment type chooser.
     */
    private int payType;

    public static WalletConvertIntoGameFragment newInstance() {
        return new WalletConvertIntoGameFragment();
    }

    @Override
    public void onBackPress() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields keep their default of 0.
        if (getArguments() != null) {
            balance = getArguments().getInt("ARG_BALANCE");
            payType = getArguments().getInt("ARG_PAY_TYPE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wallet_convert_into_game, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTextIfValid(view.findViewById(R.id.title), getString(R.string.miterex_wallet));
        contentView = view.findViewById(R.id.txtContent);
        confirmButton = view.findViewById(R.id.btnConfirm);
        coinInput = view.findViewById(R.id.txtNumCoin);
        addMoreButton = view.findViewById(R.id.btnAddMoreCoin);
        ((MMTextView) contentView).setMyanmarTextAsHtmlContent(
            ResourceProvider.getInstance().formatString(R.string.wallet_convert_message, Integer.toString(balance)));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int convertValue;

                try {
                    // Empty or non-numeric text throws NumberFormatException, which the catch
                    // below only logs, so no request is sent. For example, with a balance of 50,
                    // typing 60 shows the not-enough notice, while typing 50 goes on to the
                    // request.
                    convertValue = Integer.parseInt(coinInput.getText().toString());
                    if (convertValue > balance) {
                        DialogUtils.showNoticeDialog(getActivity(),
                                ResourceProvider.getInstance().getString(R.string.not_enough_coin_to_convert));
                        DialogUtils.simulateTap(coinInput);
                        // Stops here so an amount over the balance never reaches the server.
                        return;
                    }
                    // Targets "game_coin" for the checked amount; the fourth constructor argument
                    // is passed as null.
                    ChargeWalletRequest req = new ChargeWalletRequest(session.getToken(), MiteRexSDK.getInstance().getServerID(),
                        "game_coin", null, convertValue);
                    new RequestTask<>(getLoginActivity(), PaymentChargeWalletRes.class, new RequestTask.ResultCallback(){

                        public void handleChargeResult(PaymentChargeWalletRes result) {
                            // The notice gets the wallet title, the server's return message and
                            // the pay type; the 3, false and 0 values go to buildPaymentArgs as
                            // they stand.
                            Bundle bundle = buildPaymentArgs(resourceHelper.getString(R.string.miterex_wallet), result.getReturnMessage(),
                                    3, false, 0, payType);
                            getLoginActivity().setView(PaymentNoticeFragment.newInstance(), true, bundle);
                            // Records the money amount the server returned, not the typed amount.
                            trackPurchase(result.getMoney());
                        }

                        @Override
                        public void onError(ErrorRes result) {
                            showError(result);
                        }

                        @Override
                        public void onSuccess(Object result) {
                            handleChargeResult((PaymentChargeWalletRes) result);
                        }
                    }).execute(req);

                } catch (NumberFormatException e) {
                    Logger.debugMessage(e.getMessage());
                }
            }
        });
        addMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flags the chooser with ADD_MORE_COIN and carries the current pay type over.
                Bundle bundle = new Bundle();
                bundle.putBoolean("ADD_MORE_COIN", true);
                bundle.putInt("ARG_PAY_TYPE", payType);
                getLoginActivity().setView(ChoosePaymentTypeFragment.newInstance(), true, bundle);
            }
        });
    }
}
