/*
 * Takes the PIN for the card type chosen on the previous screen and submits it as a card payment.
 * onCreate reads the pay type, the add-more-coin flag and the serialized ItemDetail from the
 * arguments. onViewCreated sets the title and subtitle and wires the pay button, which trims and
 * validates the PIN before calling requestTopup. requestTopup picks a top-up mode and a notice
 * type, sends a PayWithCardRequest through RequestTask, and on success opens PaymentNoticeFragment
 * with the result.
 */
package com.miterex.sdk.uisdk.payment.topupcard;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miterex.sdk.MiteRexSDK;
import com.miterex.sdk.R;
import com.miterex.sdk.internal.RequestTask;
import com.miterex.sdk.model.request.PayWithCardRequest;
import com.miterex.sdk.model.res.CardRes;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.uisdk.payment.PaymentNoticeFragment;
import com.miterex.sdk.uisdk.payment.item.ItemDetail;
import com.miterex.sdk.utils.InputValidator;
import com.miterex.sdk.utils.MiscUtils;
import com.miterex.sdk.utils.TouchFeedback;

public class TopupCardFragment extends BaseFragment{

    private int payType;
    /**
     * Set in requestTopup and read later in the success callback, where it goes into the notice
     * arguments.
     */
    private int noteType;
    private boolean addMoreCoin;
    private ItemDetail cardItem;

    private EditText pinInput;
    private TextView subTitleView;
    private LinearLayout payButton;

    /**
     * Sends nothing when cardItem is null, which is the case when the TOP_UP_CARD_OBJECT argument
     * was absent.
     */
    private void requestTopup (String pin) {

        if(cardItem != null) {

            String modeTopup = "";

            // payType 1 means wallet: noteType is 4 with a package, else 1. payType 0 gives
            // noteType 3. Any other payType leaves modeTopup empty and noteType at its last
            // value.
            if (payType == 1) {
                modeTopup = "wallet";
                if (getLoginActivity().isPaymentWithPackage()) {
                    noteType = 4;
                } else {
                    noteType = 1;
                }


            } else if (payType == 0) {
                // For payType 0, the mode is "game_package" only when paying for a package and not
                // adding coins; every other case gives "game_coin". For example, a package payment
                // with addMoreCoin true sends "game_coin".
                noteType = 3;
                if (getLoginActivity().isPaymentWithPackage()) {
                    if (addMoreCoin) {
                        modeTopup = "game_coin";
                    } else {
                        modeTopup = "game_package";
                    }
                } else {
                    modeTopup = "game_coin";
                }

            }

            // The request carries the session token, the PIN, the mode, the SDK server id, the
            // current package name and the card's name field (not its displayName).
            PayWithCardRequest payRequest = new PayWithCardRequest(session.getToken(), pin, modeTopup,
                    MiteRexSDK.getInstance().getServerID(), getLoginActivity().getCurrentPackageName(), cardItem.name);
            new RequestTask<>(getLoginActivity(), CardRes.class, new RequestTask.ResultCallback() {
                public void handleResult(CardRes data) {
                    // The notice uses the card's displayName and the server's return message, and
                    // noteType is read when the callback runs.
                    Bundle args = buildPaymentArgs(cardItem.itemId, data.getReturnMessage(), noteType, false, 0, payType);

                    // The wallet total is added only when it is positive, so a zero total leaves
                    // the key out.
                    if (data.getTotalWalletCoin() > 0)
                        args.putInt("ARG_WALLET_COINT", data.getTotalWalletCoin());

                    getLoginActivity().setView(PaymentNoticeFragment.newInstance(), true, args);

                    // trackPurchase runs for every payType except 1, and only after the notice
                    // screen has been set.
                    if (payType != 1)
                        trackPurchase(data.getMoney());
                }

                @Override
                public void onError(ErrorRes error) {
                    // showError is the only handling an error receives here.
                    showError(error);

                    if (error.getCode() == -2006) {
                    } else if (error.getCode() == -2017) {
                    }
                }

                @Override
                public void onSuccess(Object o) {
                    // The cast matches the CardRes class passed to RequestTask above.
                    handleResult((CardRes) o);
                }
            }).execute(payRequest);
        }

    }

    public static TopupCardFragment newInstance(Bundle arg) {

        TopupCardFragment fragment = new TopupCardFragment();
        fragment.setArguments(arg);

        return fragment;
    }

    @Override
    public void onBackPress() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            payType = getArguments().getInt("ARG_PAY_TYPE");
            addMoreCoin = getArguments().getBoolean("ADD_MORE_COIN", false);
            cardItem = (ItemDetail) getArguments().getSerializable("TOP_UP_CARD_OBJECT");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_topup_card, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTextIfValid(view.findViewById(R.id.title), cardItem.itemId);
        subTitleView = view.findViewById(R.id.subTitle);

        pinInput = view.findViewById(R.id.txtPin);
        payButton = view.findViewById(R.id.btnPay);
        TouchFeedback.enableTouchFeedback(payButton);

        // The subtitle appears only when a package name is set and package info exists. It reads
        // as the "buy" string followed directly by the package name; otherwise the subtitle keeps
        // the visibility set in the layout.
        if (!MiscUtils.isNullOrEmpty(getLoginActivity().getCurrentPackageName()) && getLoginActivity().getPackageInfo() != null) {
            subTitleView.setVisibility(View.VISIBLE);
            subTitleView.setText(getString(R.string.buy) + getLoginActivity().getPackageInfo().getPackageName());
        }

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pin = pinInput.getText().toString().trim();

                // Only a trimmed PIN that passes validatePin is submitted; nothing is sent
                // otherwise.
                if (InputValidator.getInstance().validatePin(pin, getContext())) {
                    requestTopup(pin);
                }
            }
        });

    }
}
