/*
 * Hosts the two MyChat login pages, phone and email, in a ViewPager with sliding tabs above it.
 * onViewCreated builds both page fragments into a list that the inner adapter reads by position.
 * It then wires the pager into SlidingTabLayout. The adapter's count and titles are fixed at two
 * and must stay in step with that list.
 */
package com.miterex.sdk.uisdk.login;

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
import com.miterex.sdk.internal.data.ResourceProvider;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.uisdk.widget.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class MyChatLoginFragment extends BaseFragment {

    private ViewPager viewPager;
    private MyChatLoginPagerAdapter pagerAdapter;
    private SlidingTabLayout slidingTabs;
    /**
     * Filled in onViewCreated and read by the adapter. It must hold at least getCount entries
     * before the pager asks for pages.
     */
    private List<Fragment> fragments = new ArrayList<>();

    public static MyChatLoginFragment newInstance() {
        return new MyChatLoginFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_my_chat_login, container, false);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = view.findViewById(R.id.viewPager);
        slidingTabs = view.findViewById(R.id.sliding_tabs);
        // Page order is fixed: index 0 is the phone page and index 1 the email page, matching
        // getPageTitle. A recreated view gets new pages, not the earlier ones again.
        fragments.clear();
        fragments.add(MyChatLoginPhoneFragment.newInstance());
        fragments.add(MyChatEmailLoginFragment.newInstance());
        // The pages are managed by this fragment's child manager, so they leave with it.
        pagerAdapter = new MyChatLoginPagerAdapter(getChildFragmentManager());
        applyLoginBackground();
        viewPager.setAdapter(pagerAdapter);
        slidingTabs.setDistributeEvenly(true);
        slidingTabs.setViewPager(viewPager);
    }

    @Override
    public void onBackPress() {

    }

    public class MyChatLoginPagerAdapter extends FragmentStatePagerAdapter {

        public MyChatLoginPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Fixed to match the two pages added in onViewCreated. Adding a page means changing
            // this, the list and getPageTitle together.
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance from the list instead of creating one, so a position
            // always maps to the same fragment object for this view.
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 gets the phone title and any other position the email title. Both strings
            // come from ResourceProvider rather than this fragment's context.
            return position == 0 ? ResourceProvider.getInstance().getString(R.string.phone) : ResourceProvider.getInstance().getString(R.string.email);
        }
    }
}
