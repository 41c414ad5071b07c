/*
 * Shows a prize wheel built from the LuckyRound passed in the arguments, and lets the user spin it
 * while rounds remain. A background task loads the wheel and prize images into wheelItems, then
 * hands them and the starting round count to the wheel. A tap takes one round locally and asks the
 * server for the result. When the server allows the spin, the wheel turns to the returned prize,
 * and its landing listener shows the server's description. The spinEnabled flag is shared by the
 * tap, the request callbacks and the landing listener, so only one spin request runs at a time.
 */
package com.miterex.sdk.uisdk.promotion;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.Logger;
import com.miterex.sdk.internal.RequestTask;
import com.miterex.sdk.internal.image.SimpleImageLoader;
import com.miterex.sdk.model.promotion.LuckyRound;
import com.miterex.sdk.model.request.PromotionConditionRequest;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.PromotionConditionRes;
import com.miterex.sdk.uisdk.dialog.MessageDialog;
import com.miterex.sdk.uisdk.widget.MMTextView;
import com.miterex.sdk.uisdk.widget.luckywheel.LuckyWheelView;
import com.miterex.sdk.uisdk.widget.luckywheel.model.LuckyWheelItem;
import com.miterex.sdk.utils.AppUtils;
import com.miterex.sdk.utils.MiscUtils;
import com.miterex.sdk.utils.TaskCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PromotionLuckyWheelFragment extends PromotionBaseFragment {
    /**
     * Stays 0 until the images have loaded, so taps made before then are refused. It is lowered at
     * each accepted tap and raised again if the request fails.
     */
    private int remainingRounds = 0;
    private SimpleImageLoader imageLoader;
    private LuckyRound wheelData;
    private String promotionId, conditionId, promotionName;
    /**
     * Blocks a second spin request while one is in flight. It is set back to true when a spin
     * lands, when a request fails or the server refuses the spin, or when the local check refuses
     * the tap.
     */
    private boolean spinEnabled = true;


    /**
     * Filled in prize-list order by the background task, so each prize's position here is its
     * index on the wheel, which getItemIndex relies on.
     */
    List<LuckyWheelItem> wheelItems = new ArrayList<LuckyWheelItem>();

    private LuckyWheelView luckyWheel;
    private MMTextView roundCountText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageLoader = new SimpleImageLoader(getLoginActivity());
        if (getArguments() != null) {
            // A missing key leaves its field null. A null wheelData makes onViewCreated skip
            // loading and all listeners, so the wheel stays empty and inert.
            wheelData = (LuckyRound) getArguments().getSerializable("LUCKY_WHEEL_DATA");
            promotionId = getArguments().getString("LUCKY_WHEEL_PROMOTION_ID");
            conditionId = getArguments().getString("LUCKY_WHEEL_CONDITION_ID");
            promotionName = getArguments().getString("LUCKY_WHEEL_PROMOTION_NAME");
        }

    }

    // Position of the item with the given id in the wheel, or -1 if absent
    private int getItemIndex(String itemId) {
        // Any exception, such as an item whose id is null, ends the search with -1. For example,
        // ids a, b, c and itemId b give 1.
        try {
            int index = 0;
            for (LuckyWheelItem item : wheelItems) {
                if (item.id.equals(itemId)) {
                    return index;
                }
                ++index;
            }
        } catch (Exception ex) {
        }

        return -1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lucky_wheel, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTextIfValid(view.findViewById(R.id.title), promotionName);
        luckyWheel = view.findViewById(R.id.LuckyWheel);
        roundCountText = view.findViewById(R.id.numberOfRoundVariable);
        if (wheelData != null) {
            // Images are fetched in runInBackground, and the views are set up only in onComplete
            // once the items are ready.
            AppUtils.executeAsyncTask(new TaskCallback() {
                private Bitmap backgroundBitmap;

                @Override
                public void onPreExecute() {
                    getLoginActivity().showProgressDialog(false);

                }

                @Override
                public void runInBackground() {
                    backgroundBitmap = imageLoader.getBitmap(wheelData.image);
                    for (int i = 0; i < wheelData.prizes.size(); ++i) {
                        LuckyWheelItem item = new LuckyWheelItem();
                        item.id = wheelData.prizes.get(i).id;
                        item.name = wheelData.prizes.get(i).name;
                        item.image = imageLoader.getBitmap(wheelData.prizes.get(i).image);
                        wheelItems.add(item);
                    }
                }

                @Override
                public void onComplete() {
                    getLoginActivity().dismissProgressDialog();
                    // The starting count comes from wheelData.luckyRoundCount; the label shows it
                    // only from this point.
                    remainingRounds = wheelData.luckyRoundCount;
                    showSpinCount(remainingRounds);
                    luckyWheel.setLuckyWheelBackgrouldBitmap(backgroundBitmap);
                    luckyWheel.setData(wheelItems);
                    luckyWheel.setLuckyWheelCursorImage(R.drawable.ic_new_cursor);

                }
            });
            // Called when a spin lands. The cast below expects the object passed to startSpin,
            // which is the server response.
            luckyWheel.setLuckyRoundItemSelectedListener(new LuckyWheelView.OnLuckyRoundItemSelectedListener() {

                @Override
                public void onItemSelected(int index, Object item) {
                    try {
                        // Cleared before the cast, so spinning is enabled again even if the
                        // response handling below throws.
                        spinEnabled = true;
                        PromotionConditionRes res = (PromotionConditionRes) item;
                        // An empty description skips both the label update and the dialog. The
                        // label otherwise shows the server's count, not remainingRounds.
                        if (!MiscUtils.isNullOrEmpty(res.getDescription())) {
                            showSpinCount(res.getLuckyRoundCount());
                            MessageDialog dialog = new MessageDialog(getLoginActivity(), false, true);
                            dialog.setTitleText(promotionName);
                            dialog.setMessageText(res.getDescription());
                            dialog.show();
                        }
                    } catch (Exception ex) {
                        Logger.debugMessage(ex.getMessage());
                    }

                }
            });
            luckyWheel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (spinEnabled) {
                        // Cleared before the checks, so further taps are ignored while a request
                        // is pending.
                        spinEnabled = false;
                        if (wheelData.status != -1 && wheelData != null && remainingRounds > 0) {
                            // Taken before the request. For example, with 3 rounds the label reads
                            // "Spin: 2" at once and goes back to "Spin: 3" if onError runs.
                            remainingRounds -= 1;
                            showSpinCount(remainingRounds);
                            PromotionConditionRequest request = new PromotionConditionRequest(promotionId, conditionId,
                                    session.getToken(), "");
                            new RequestTask<PromotionConditionRes, PromotionConditionRequest>(getLoginActivity(), PromotionConditionRes.class, new RequestTask.ResultCallback() {
                                @Override
                                public void onSuccess(Object data) {
                                    deliverResult((PromotionConditionRes) data);
                                }

                                public void deliverResult(PromotionConditionRes data) {
                                    Logger.debugMessage(String.valueOf(data.getUserStatus()));
                                    // A user status of 0 lets the spin run. Any other value
                                    // re-enables tapping and shows the not-available message
                                    // without giving the round back.
                                    if (data.getUserStatus() == 0) {
                                        // Sets the number of full turns before the wheel stops on
                                        // the prize matching the returned gift id.
                                        luckyWheel.setRound(randomRoundCount());
                                        luckyWheel.startSpin(getItemIndex(data.getGiftId()), data);
                                    } else {
                                        spinEnabled = true;
                                        showMessage(getString(R.string.spin_not_available));
                                    }
                                }

                                @Override
                                public void onError(ErrorRes errorRes) {
                                    spinEnabled = true;
                                    // A failed spin gives back the round taken at the tap.
                                    remainingRounds += 1;
                                    showSpinCount(remainingRounds);
                                    showError(errorRes);
                                }
                            }).execute(request);

                        } else {
                            spinEnabled = true;
                            showMessage(getString(R.string.spin_not_available));
                        }


                    }
                }
            });
        }

    }

    // Number of full turns the wheel makes before stopping
    private int randomRoundCount() {
        // nextInt(10) yields 0 to 9, so the result ranges from 15 to 24.
        return new Random().nextInt(10) + 15;
    }

    /**
     * Does nothing without wheelData. For example, a count of 2 shows "Spin: 2".
     */
    private void showSpinCount(int count) {
        if (wheelData != null) {
            roundCountText.setMyanmarText("Spin: " + String.valueOf(count));

        }
    }

    @Override
    public void onBackPress() {

    }

    /**
     * Returns a fragment with no arguments. The caller must set the LUCKY_WHEEL_* keys, or no
     * wheel is shown.
     */
    public static PromotionLuckyWheelFragment newInstance() {
        return new PromotionLuckyWheelFragment();
    }
}
