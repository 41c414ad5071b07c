/*
 * Shows a result or warning message from the payment flow with an action button whose label and
 * effect depend on the note type in the arguments. Type 1 goes on to coin conversion, and type 4
 * re-checks the balance against the package price. Types 2 and 5 send the user back to choose a
 * way to add coins, and type 3 finishes the activity with a result. A second button, made visible
 * for types 2 and 5 when CHOOSE_VALUE is true, opens the coin conversion screen directly.
 */
package com.miterex.sdk.uisdk.payment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.data.ResourceProvider;
import com.miterex.sdk.model.res.PaymentPackageInfoRes;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.uisdk.widget.MMButtonView;
import com.miterex.sdk.utils.MiscUtils;

public class PaymentNoticeFragment extends BaseFragment {
    private String title;
    private int payType;
    private TextView contentView;
    private Button actionButton;
    private Button chooseValueButton;
    private int noteType;
    private boolean chooseValue;
    private String content;
    private int walletCoin;

    public PaymentNoticeFragment() {
    }

    public static PaymentNoticeFragment newInstance() {
        return new PaymentNoticeFragment();
    }

    /**
     * Does nothing when the balance is 0 or below, so the press has no effect; otherwise the
     * bundle, which already holds ARG_PAY_TYPE, also gets the balance.
     */
    private void showConvertWallet(Bundle bundle) {
        if (walletCoin > 0) {
            bundle.putInt("ARG_BALANCE", walletCoin);
            getLoginActivity().setView(WalletConvertIntoGameFragment.newInstance(), true, bundle);
        }
    }

    @Override
    public void onBackPress() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // walletCoin is read from the ARG_WALLET_COINT key and stays 0 when that key is absent.
        if (getArguments() != null) {
            title = getArguments().getString("ARG_TITLE");
            content = getArguments().getString("ARG_CONTENT");
            payType = getArguments().getInt("ARG_PAY_TYPE");
            noteType = getArguments().getInt("ARG_PAY_NOTE");
            chooseValue = getArguments().getBoolean("CHOOSE_VALUE");
            walletCoin = getArguments().getInt("ARG_WALLET_COINT");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_payment_notice, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTextIfValid(view.findViewById(R.id.title), title);
        contentView = view.findViewById(R.id.txtContent);
        chooseValueButton = view.findViewById(R.id.btnChooseValue);
        actionButton = view.findViewById(R.id.btnAction);
        // Null or empty content leaves the layout's text; any other content is parsed as HTML.
        if (!MiscUtils.isNullOrEmpty(content))
            contentView.setText(Html.fromHtml(content));
        chooseValueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This bundle carries only the balance, without ARG_PAY_TYPE.
                Bundle bundle = new Bundle();
                bundle.putInt("ARG_BALANCE", walletCoin);
                getLoginActivity().setView(WalletConvertIntoGameFragment.newInstance(), true, bundle);
            }
        });
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("ARG_PAY_TYPE", payType);
                // A noteType other than 1 to 5 makes the button do nothing.
                switch (noteType) {
                    case 1:
                        showConvertWallet(bundle);
                        break;
                    case 2:
                    case 5:
                        // Reopening the chooser in add-more-coin mode leaves out its wallet row
                        // and keeps the payType passed here.
                        bundle.putBoolean("ADD_MORE_COIN", true);
                        getLoginActivity().setView(ChoosePaymentTypeFragment.newInstance(), true, bundle);
                        break;
                    case 3:
                        // Returns result code 0 with these two extras to the activity's caller
                        // before finishing.
                        Intent data = new Intent();
                        data.putExtra("ACTION_TYPE", 104);
                        data.putExtra("RETURN_CODE", 0);
                        getLoginActivity().setResult(0, data);
                        getLoginActivity().finish();
                        break;
                    case 4:
                        // Repeats ChoosePaymentTypeFragment's balance check using the stored
                        // walletCoin rather than a fresh server value: 30 coins against a price of
                        // 50 opens another notice, and 50 or more opens the confirmation.
                        PaymentPackageInfoRes packageInfo = getLoginActivity().getPackageInfo();
                        if (walletCoin < packageInfo.getWalletCoin()) {
                            bundle = buildPaymentArgs(resourceHelper.getString(R.string.miterex_wallet),
                                    resourceHelper.formatString(R.string.wallet_not_enough_money_to_buy_package_id, walletCoin , (packageInfo.getWalletCoin())), 2, true, walletCoin, payType);
                            getLoginActivity().setView(PaymentNoticeFragment.newInstance(), true, bundle);
                        }
                        else {
                            String content = resourceHelper.formatString(R.string.payment_confirm_buy_package_with_coin,
                                    Integer.toString(packageInfo.getWalletCoin()), packageInfo.getPackageName(), packageInfo.getDescriptTion()).replace("()", "");

                            bundle = buildPhoneBillArgs(resourceHelper.getString(R.string.miterex_wallet),
                                    content, walletCoin, null, payType);
                            getLoginActivity().setView(PaymentConfirmFragment.newInstance(), true, bundle);

                        }
                        break;
                }
            }
        });
        // Sets the action label for the known note types, and other types keep the layout's label;
        // the cast requires btnAction to be an MMButtonView in the layout.
        switch (noteType) {
            case 1:
                ((MMButtonView) actionButton).setMyanmarText(ResourceProvider.getInstance().getString(R.string.transfer_more_gems));
                break;
            case 2:
            case 5:
                // The choose-value button's visibility is changed only here, for types 2 and 5;
                // for other types it keeps its layout setting.
                if (chooseValue) {
                    chooseValueButton.setVisibility(View.VISIBLE);
                } else {
                    chooseValueButton.setVisibility(View.GONE);
                }
                ((MMButtonView) actionButton).setMyanmarText(ResourceProvider.getInstance().getString(R.string.add_more_coins));
                break;
            case 3:
            case 4:
                ((MMButtonView) actionButton).setMyanmarText(ResourceProvider.getInstance().getString(R.string.continue_button));
                break;
        }
    }
}
