/*
 * Shows the mailbox as one swipeable page per message category, with a tab strip above the pages.
 * onViewCreated binds the tab layout and pager, then requests the category list with the session
 * token. showCategories parses the response into categories and messages and builds one
 * list-message fragment per category. It then wires up the pager, the tabs and the red dots. The
 * fragments list is shared with the inner pager adapter, and categories and fragments are kept in
 * the same order, so page i, its title and its tab all refer to the same category.
 */
package com.miterex.sdk.uisdk.mailbox;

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
import com.miterex.sdk.internal.Logger;
import com.miterex.sdk.internal.RequestTask;
import com.miterex.sdk.model.message.NamedItem;
import com.miterex.sdk.model.message.Notice;
import com.miterex.sdk.model.request.GetCategoryListRequest;
import com.miterex.sdk.model.res.CategoryRes;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.uisdk.widget.SlidingTabLayout;
import com.miterex.sdk.uisdk.widget.SlidingTabStrip;
import com.miterex.sdk.utils.MiscUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MailBoxFragment extends BaseFragment {
    /**
     * Pages in category order, read by MailBoxPagerAdapter.getItem. It must hold one entry for
     * each category the adapter is given.
     */
    private List<Fragment> fragments = new ArrayList<>();

    /**
     * Serves pages from the outer fragments list and titles from the category list it receives.
     * The page count comes from the categories, so the two lists must be the same length.
     */
    public class MailBoxPagerAdapter extends FragmentStatePagerAdapter {
        private List<NamedItem> categories;

        public MailBoxPagerAdapter(FragmentManager fm, List<NamedItem> cates) {
            super(fm);
            this.categories = cates;
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categories.get(position).name;
        }
    }

    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private List<Notice> messages = new ArrayList<>();
    private List<NamedItem> categories = new ArrayList<>();

    /**
     * Returns the index of the first category whose active flag is the string "1", or the list
     * size when there is none. Example: flags "0", "1", "1" give 1, and flags "0", "0" give 2, one
     * past the last tab.
     */
    private int findActiveIndex(List<NamedItem> cates) {
        int i = 0;
        for (NamedItem item : cates) {
            if (!MiscUtils.isNullOrEmpty(item.iconUrl) && item.iconUrl.equals("1")) {
                break;
            }
            i++;
        }
        return i;
    }

    /**
     * A null response is ignored. Categories, messages and pages are cleared first, so a repeated
     * response replaces the old data rather than appending to it.
     */
    private void showCategories(CategoryRes res) {
        if (res != null) {
            messages.clear();
            categories.clear();
            fragments.clear();
            try {
                // A missing key or a malformed entry makes getJSONObject, getString or getInt
                // throw. The catch below logs it and skips the rest of the setup, including the
                // pager.
                JSONArray jCategories = res.getCategoryArr();
                if (jCategories != null) {
                    int length = jCategories.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject jCategory = jCategories.getJSONObject(i);
                        NamedItem namedItem = new NamedItem();
                        namedItem.id = jCategory.getString("id");
                        namedItem.name = jCategory.getString("name");
                        // The "active" flag is kept in iconUrl and the integer "new" value in
                        // sortOrder. Later code tests iconUrl against "1" and shows a red dot when
                        // sortOrder is above zero.
                        namedItem.iconUrl = jCategory.getString("active");
                        namedItem.sortOrder = jCategory.getInt("new");
                        // A category with an empty id gets no page, so it gets no tab either.
                        if (!MiscUtils.isNullOrEmpty(namedItem.id)) {
                            categories.add(namedItem);
                        }
                    }
                }
                JSONArray jMessages = res.getMessageArr();
                if (jMessages != null) {
                    int length = jMessages.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject jMessage = jMessages.getJSONObject(i);
                        Notice message = new Notice();
                        // Messages are read with optString and optInt, so a missing key gives an
                        // empty string or 0 instead of stopping the parse.
                        message.title = jMessage.optString("title");
                        message.content = jMessage.optString("content");
                        message.id = jMessage.optString("id");
                        message.date = jMessage.optString("date");
                        message.read = jMessage.optInt("read");
                        messages.add(message);
                    }
                }
                if (categories.size() > 0) {
                    for (NamedItem cat : categories) {
                        // This is the same non-empty id test used when categories were filled, so
                        // one page is created per category and the indexes stay aligned with the
                        // adapter's titles.
                        if(!MiscUtils.isNullOrEmpty(cat.id)){
                            Fragment f = MailBoxListMessageFragment.newInstance();
                            Bundle args = new Bundle();
                            args.putString("CATE_MAIL_BOX_ID", cat.id);
                            // Every page gets its category id. Only the active category's page
                            // also receives, under ARG_DATA, the message list parsed from this
                            // response.
                            if (!MiscUtils.isNullOrEmpty(cat.iconUrl) && cat.iconUrl.equals("1")) {
                                args.putSerializable("ARG_DATA", (Serializable)messages);
                                f.setArguments(args);
                            } else {
                                f.setArguments(args);
                            }
                            fragments.add(f);
                        }
                    }
                    // Create the adapter that will return a fragment for each category.
                    MailBoxPagerAdapter pagerAdapter = new MailBoxPagerAdapter(getChildFragmentManager(), categories);
                    // Set up the ViewPager with the sections adapter.
                    viewPager.setAdapter(pagerAdapter);
                    // Opens on the active category that findActiveIndex finds.
                    viewPager.setCurrentItem(findActiveIndex(categories));
                    // Setting the limit to the number of pages keeps every category page alive
                    // once it is created, instead of destroying it when it is scrolled away.
                    viewPager.setOffscreenPageLimit(categories.size());
                    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            if (position != findActiveIndex(categories)) {
                                viewPager.setCurrentItem(position, true);
                            }
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });
                    tabLayout.setViewPager(viewPager);
                    SlidingTabStrip tabStrip = tabLayout.getTabStrip();
                    int i = 0;
                    // Tab views are looked up by the same index as categories, relying on the
                    // strip holding one child per category in that order. A "new" value above zero
                    // shows that tab's red dot.
                    for (NamedItem cat : categories) {
                        if (cat.sortOrder > 0){
                            View tabView = tabStrip.getChildAt(i);
                            tabView.findViewById(R.id.redDot).setVisibility(View.VISIBLE);
                        }
                        i++;
                    }
                }
            } catch (Exception ex) {
                // Only the exception's message is logged, and nothing is shown to the user.
                Logger.debugMessage(ex.getMessage());
            }
        }
    }


    public MailBoxFragment() {
    }

    public static MailBoxFragment newInstance() {
        return new MailBoxFragment();
    }

    @Override
    public void onBackPress() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_mailbox, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTextIfValid(view.findViewById(R.id.title), getString(R.string.mail_box));
        tabLayout = view.findViewById(R.id.sliding_tabs);
        tabLayout.setCustomTabView(R.layout.layout_custom_tab_mailbox, R.id.tabTitle);
        tabLayout.setDividerColors(android.R.color.transparent);
        viewPager = view.findViewById(R.id.viewPager);

        // Sent after the tab layout and pager are bound, since showCategories writes straight into
        // both.
        GetCategoryListRequest request = new GetCategoryListRequest(session.getToken());
        RequestTask<CategoryRes, GetCategoryListRequest> requestTask = new RequestTask<>(getLoginActivity(), CategoryRes.class, new RequestTask.ResultCallback() {
            public void onResult(CategoryRes res) {
                showCategories(res);
            }

            @Override
            public void onError(ErrorRes res) {
                // Failures go to the shared showError and leave the pager without an adapter.
                showError(res);
            }

            @Override
            public void onSuccess(Object o) {
                onResult((CategoryRes) o);
            }
        });
        requestTask.execute(request);
    }
}
