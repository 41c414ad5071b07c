/*
 * Shows the top-up card types listed in the session's payment gate JSON and opens the PIN entry
 * screen for the type the user taps. onCreate reads the pay type and add-more-coin flag from the
 * arguments, registers the fragment for back presses and creates the image loader. onViewCreated
 * adds one row for each "child" entry whose type is "card" and tags the row with its parsed
 * ItemDetail. onClick reads that tag back and passes it, with the pay type and flag, to
 * TopupCardFragment in a new Bundle.
 */
package com.miterex.sdk.uisdk.payment.topupcard;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miterex.sdk.R;
import com.miterex.sdk.activity.LoginActivity;
import com.miterex.sdk.internal.Logger;
import com.miterex.sdk.internal.image.AsyncImageLoader;
import com.miterex.sdk.internal.data.SessionManager;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.uisdk.payment.item.ItemDetail;
import com.miterex.sdk.uisdk.widget.HelpView;
import com.miterex.sdk.uisdk.widget.LabelTextView;
import com.miterex.sdk.utils.MiscUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopupCardChooseTypeFragment extends BaseFragment implements View.OnClickListener, LoginActivity.BackPressListener {

    private int payType;
    private boolean addMoreCoin;
    private LinearLayout cardContainer;
    private AsyncImageLoader imageLoader;

    /**
     * Uses the imageLoader created in onCreate, so it must not run before onCreate. The row label
     * shows displayName, which is stored in itemId. The sale-off label is made visible only when
     * the promotion text is non-empty; otherwise it keeps the visibility set in the layout.
     */
    private void bindCardItem (ItemDetail item, View view) {

        if (item == null || view == null)
            return;

        imageLoader.display(item.image, view.findViewById(R.id.icon_topup_card));

        TextView tv = view.findViewById(R.id.topup_card_name);
        tv.setText(item.itemId);

        if (item != null && !MiscUtils.isNullOrEmpty(item.subtitle)) {
            LabelTextView labelTV = view.findViewById(R.id.saleoff);
            labelTV.setVisibility(View.VISIBLE);
            labelTV.setLabelText(item.subtitle);
        }

    }

    public static TopupCardChooseTypeFragment newInstance() {
        return new TopupCardChooseTypeFragment();
    }

    @Override
    public void onBackPress() {

    }

    @Override
    public void onClick(View v) {

        // The tag is the ItemDetail set in onViewCreated, and a view without one is ignored.
        ItemDetail cardItem = (ItemDetail) v.getTag();

        if (cardItem == null)
            return;

        Bundle bundle = new Bundle();
        bundle.putInt("ARG_PAY_TYPE", payType);
        bundle.putBoolean("ADD_MORE_COIN", addMoreCoin);
        bundle.putSerializable("TOP_UP_CARD_OBJECT", cardItem);
        // The same bundle becomes the new fragment's arguments and is also handed to setView.
        getLoginActivity().setView(TopupCardFragment.newInstance(bundle), true, bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            payType = getArguments().getInt("ARG_PAY_TYPE");
            addMoreCoin = getArguments().getBoolean("ADD_MORE_COIN", false);
        }

        // Back presses are routed to this fragment's onBackPress, which does nothing.
        getLoginActivity().setBackPressListener(this);
        imageLoader = new AsyncImageLoader(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_topup_card_choose_type, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTextIfValid(view.findViewById(R.id.title), getString(R.string.topup_card));

        cardContainer = view.findViewById(R.id.top_up_card_container);

        try {
            // If the "card" object or its "child" array is missing, getJSONObject or getJSONArray
            // throws a JSONException. It is caught below, so the container stays empty, and rows
            // added before a failure stay in place.
            JSONArray children = SessionManager.getInstance().getPaymentGate().getJSONObject("card").getJSONArray("child");

            for (int i = 0; i < children.length(); i++) {
                // The row is inflated without being attached, so entries that are not of type
                // "card" can be dropped before addView.
                View itemView = getActivity().getLayoutInflater().inflate(R.layout.top_up_card_item, cardContainer, false);
                itemView.setOnClickListener(this);
                HelpView helpView = itemView.findViewById(R.id.help_top_up_card);

                ItemDetail item = new ItemDetail();

                JSONObject itemJson = children.getJSONObject(i);
                item.name = itemJson.optString("name");
                // displayName goes into itemId, which serves as the row label and as the next
                // screen's title, while name is what gets sent to the server.
                item.itemId = itemJson.optString("displayName");
                item.type = itemJson.optString("type");
                item.image = itemJson.optString("image");
                item.subtitle = itemJson.optString("promotion");

                // Only "card" entries get a row. A missing type is read as an empty string by
                // optString and is skipped. The help view gets the same item as its tag.
                if (item.type.equals("card")) {
                    helpView.setTag(item);
                    itemView.setTag(item);
                    bindCardItem(item, itemView);
                    cardContainer.addView(itemView);
                }
            }

        } catch (JSONException e) {
            // A parse failure is only logged, and the screen just shows fewer rows.
            Logger.debugMessage(e.getMessage());
        }

    }
}
