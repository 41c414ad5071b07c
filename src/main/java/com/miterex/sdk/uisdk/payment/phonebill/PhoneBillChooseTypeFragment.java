/*
 * Builds one tappable card per phone-bill operator listed under "phoneBill" → "child" in the
 * session's payment-gate JSON, then routes a tap by what the session already stores. The session's
 * phone-bill info is a JSON object keyed by operator name. A missing key for the tapped card, or
 * no stored info at all, leads to registration. Otherwise package payments go straight to
 * confirmation and other payments go to the conversion screen. Each card carries its own ItemInfo
 * as its view tag, and payType from the arguments is forwarded in every bundle.
 */
package com.miterex.sdk.uisdk.payment.phonebill;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.Logger;
import com.miterex.sdk.internal.image.AsyncImageLoader;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.uisdk.payment.PaymentConfirmFragment;
import com.miterex.sdk.uisdk.payment.item.ItemInfo;
import com.miterex.sdk.uisdk.widget.HelpView;
import com.miterex.sdk.utils.MiscUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneBillChooseTypeFragment extends BaseFragment {

    /**
     * Read from ARG_PAY_TYPE; Bundle.getInt yields 0 when the key is absent, so a missing argument
     * behaves as pay type 0.
     */
    private int payType;

    private LinearLayout cardContainer;

    /**
     * Item from the arguments, used here only for the screen title; navigation uses the tapped
     * card's item instead.
     */
    private ItemInfo phoneBill;

    /**
     * Created in onCreate, which runs before onViewCreated binds the card icons.
     */
    private AsyncImageLoader imageLoader;

    /**
     * The parameter shadows the field, so the tapped card's item decides the route. For example,
     * with stored info {"A":"…"}, a card named "A" continues to payment and a card named "B" goes
     * to registration.
     */
    private void selectPhoneBillType(ItemInfo phoneBill) {
        try {
            String phones = session.getPhoneBillInfo();
            // Null or empty stored info means no phone is registered for any operator.
            if (MiscUtils.isNullOrEmpty(phones)) {
                goToRegister(phoneBill);
            } else {
                JSONObject jsonObject = new JSONObject(phones);
                // No phone registered yet for this type
                if (!jsonObject.has(phoneBill.name)) {
                    goToRegister(phoneBill);
                } else {
                    // A package payment skips the amount step: the confirmation is built with
                    // amount 0 and charge type "game_package".
                    if (getLoginActivity().isPaymentWithPackage()) {
                        String msg = buildPhoneBillPackageConfirm(phoneBill);

                        Bundle bundle = buildPhoneBillArgs(phoneBill.itemId, msg, 0, phoneBill, payType);
                        bundle.putString("ARG_CHARGE_TYPE", "game_package");
                        getLoginActivity().setView(PaymentConfirmFragment.newInstance(), true, bundle);
                    } else {
                        // Other payments need an amount, which the conversion screen asks for.
                        Bundle bundle = new Bundle();
                        bundle.putInt("ARG_PAY_TYPE", payType);
                        bundle.putSerializable("ARG_PHONE_BILL", phoneBill);
                        getLoginActivity().setView(PhoneBillConvertToGameFragment.newInstance(), true, bundle);
                    }
                }
            }
        } catch (Exception e) {
            Logger.debugMessage(e.getMessage());
        }
    }

    /**
     * Does nothing if either argument is null. The label shows itemId, which for these cards holds
     * the gate's "displayName".
     */
    private void bindCardView(ItemInfo phoneBill, View convertView) {
        if (phoneBill != null && convertView != null) {
            imageLoader.display(phoneBill.image, convertView.findViewById(R.id.icon_topup_card));
            ((TextView) convertView.findViewById(R.id.topup_card_name)).setText(phoneBill.itemId);
        }
    }

    public static PhoneBillChooseTypeFragment newInstance() {
        return new PhoneBillChooseTypeFragment();
    }

    private void goToRegister(ItemInfo phoneBill) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("ARG_PHONE_BILL", phoneBill);
        bundle.putInt("ARG_PAY_TYPE", payType);
        getLoginActivity().setView(PhoneBillRegisterFragment.newInstance(), true, bundle);
    }

    @Override
    public void onBackPress() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, payType stays 0 and phoneBill stays null.
        if (getArguments() != null) {
            payType = getArguments().getInt("ARG_PAY_TYPE");
            phoneBill = (ItemInfo) getArguments().getSerializable("ARG_PHONE_BILL");
        }

        imageLoader = new AsyncImageLoader(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_topup_card_choose_type, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Needs ARG_PHONE_BILL; with a null phoneBill, reading itemId throws.
        setTextIfValid(view.findViewById(R.id.title), phoneBill.itemId);

        cardContainer = view.findViewById(R.id.top_up_card_container);

        try {
            JSONObject paymentGate = session.getPaymentGate();
            // getJSONObject and getJSONArray throw JSONException when "phoneBill" or "child" is
            // missing, which the catch below absorbs, leaving no cards.
            JSONArray phoneBillItems = paymentGate.getJSONObject("phoneBill").getJSONArray("child");

            for (int i = 0; i < phoneBillItems.length(); i++) {
                // Inflated without attaching, so the view is added to the container only once, at
                // the end of the loop body.
                View cardView = getActivity().getLayoutInflater().inflate(R.layout.phone_bill_item, cardContainer, false);

                HelpView helpView = cardView.findViewById(R.id.help_top_up_card);

                ItemInfo item = new ItemInfo();

                JSONObject itemJson = phoneBillItems.getJSONObject(i);
                // optString returns an empty string for a missing field rather than throwing, so
                // incomplete entries still produce a card.
                item.name = itemJson.optString("name");
                item.itemId = itemJson.optString("displayName");
                item.type = itemJson.optString("type");
                item.image = itemJson.optString("image");

                helpView.setTag(item);
                // The click listener reads the item back from the clicked view's tag, so each card
                // routes with its own item.
                cardView.setTag(item);

                bindCardView(item, cardView);

                cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectPhoneBillType((ItemInfo) v.getTag());
                    }
                });

                cardContainer.addView(cardView);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
