/*
 * Fetches the promotion-history tag list from the server and shows one tab per tag, each page a
 * PromotionHistoryList fragment given that tag's id. onViewCreated finds the tab strip and pager,
 * then posts loadTags 250 ms later on the login activity's handler. The request's success callback
 * hands the response to populateTabs, which rebuilds the page list and attaches a new adapter,
 * while errors go to showError. The inner adapter reads the fragment list and the tag list held by
 * this fragment, so the two must always be replaced together.
 */
package com.miterex.sdk.uisdk.promotion.history;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.RequestTask;
import com.miterex.sdk.model.promotion.NamedRef;
import com.miterex.sdk.model.request.PromotionHistoryTagRequest;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.PromotionHistoryTagRes;
import com.miterex.sdk.uisdk.promotion.PromotionBaseFragment;
import com.miterex.sdk.uisdk.widget.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class PromotionHistory extends PromotionBaseFragment {
    /**
     * Pages built by populateTabs, one per tag, in tag order.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Starts empty so the adapter count is zero until a response arrives; replaced by the server's
     * list on success.
     */
    private List<NamedRef> promotionHistoryTagList;
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;

    public PromotionHistory() {
        promotionHistoryTagList = new ArrayList<>();
    }

    private void populateTabs(PromotionHistoryTagRes promotionHistoryTagRes) {
        // A null response or an empty tag list returns early, so any tabs already shown stay in
        // place.
        if (promotionHistoryTagRes == null || (promotionHistoryTagRes != null && promotionHistoryTagRes.getPromotionHistoryTagList() != null && promotionHistoryTagRes.getPromotionHistoryTagList().size() == 0))
            return;
        promotionHistoryTagList = promotionHistoryTagRes.getPromotionHistoryTagList();

        // fragments and promotionHistoryTagList stay index-aligned: fragment i carries the id of
        // tag i, and the adapter reads both lists by the same position. A repeated answer replaces
        // the pages rather than appending to them.
        this.fragments.clear();
        for (NamedRef namedRef : promotionHistoryTagList) {
            // Each page is a new list fragment; its tag id goes under the "PROMOTION_ID" key,
            // which PromotionHistoryList reads in onCreate to pick the history it requests.
            Fragment fragment = PromotionHistoryList.newInstance();
            Bundle bundle = new Bundle();
            bundle.putString("PROMOTION_ID", namedRef.id);
            fragment.setArguments(bundle);
            this.fragments.add(fragment);
        }
        // The child fragment manager is used because the pages live inside this fragment.
        // setViewPager comes after setAdapter so the tab strip is given a pager that already holds
        // the new adapter.
        viewPager.setAdapter(new PromotionHistoryAdapter(getChildFragmentManager()));
        tabLayout.setViewPager(viewPager);
    }

    public static Fragment newInstance() {
        return new PromotionHistory();
    }

    private void loadTags() {
        // The request carries the current session token; RequestTask delivers the parsed result to
        // one of the two callbacks below.
        PromotionHistoryTagRequest promotionHistoryTagRequest = new PromotionHistoryTagRequest(session.getToken());
        RequestTask<PromotionHistoryTagRes, PromotionHistoryTagRequest> requestTask = new RequestTask<>(getLoginActivity(), PromotionHistoryTagRes.class, new RequestTask.ResultCallback<PromotionHistoryTagRes>() {
            @Override
            public void onSuccess(PromotionHistoryTagRes promotionHistoryTagRes) {
                populateTabs(promotionHistoryTagRes);
            }

            @Override
            public void onError(ErrorRes errorRes) {
                showError(errorRes);
            }
        });
        requestTask.execute(promotionHistoryTagRequest);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_promotion_history, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTextIfValid(view.findViewById(R.id.title), getString(R.string.game_promotion_history));

        tabLayout = view.findViewById(R.id.sliding_tabs);
        tabLayout.setCustomTabView(R.layout.layout_custom_tab_mailbox, R.id.tabTitle);
        tabLayout.setDividerColors(android.R.color.transparent);

        viewPager = view.findViewById(R.id.viewPager);

        // Loading is deferred by 250 ms. By then the tab strip and pager fields assigned above are
        // set, which populateTabs relies on.
        getLoginActivity().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadTags();
            }
        }, 250);
    }

    /**
     * Count and titles come from promotionHistoryTagList while pages come from fragments;
     * populateTabs fills both from the same tags, so a position means the same tag in both.
     */
    public class PromotionHistoryAdapter extends FragmentStatePagerAdapter {

        public PromotionHistoryAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Zero before any response, so the pager shows no pages.
            return promotionHistoryTagList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return promotionHistoryTagList.get(position).name;
        }
    }
}
