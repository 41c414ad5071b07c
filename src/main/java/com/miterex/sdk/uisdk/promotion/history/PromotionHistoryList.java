/*
 * Shows the paged history records for one promotion, whose id arrives in the fragment arguments.
 * onViewCreated resets the list and page counter, wires an EndlessScrollListener that calls
 * onLoadMore, and requests the first page. Each success stores the server's next page number and
 * appends the records through showPromotions. The first non-empty page creates the adapter and
 * adds the loading footer; later pages only append and notify. A next page of zero or less stops
 * further requests and removes the footer.
 */
package com.miterex.sdk.uisdk.promotion.history;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.RequestTask;
import com.miterex.sdk.model.promotion.HistoryRecord;
import com.miterex.sdk.model.request.PromotionHistoryRequest;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.PromotionHistoryRes;
import com.miterex.sdk.uisdk.adapter.PromotionHistoryListAdapter;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.uisdk.device.EndlessScrollListener;
import com.miterex.sdk.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

public class PromotionHistoryList extends BaseFragment implements EndlessScrollListener.OnLoadMoreListener {
    private ListView listView;
    private PromotionHistoryListAdapter adapter;
    /**
     * Backing list handed to the adapter; pages are appended to this same object, so new rows
     * appear after notifyDataSetChanged.
     */
    private List<HistoryRecord> promotionHistoryList;
    private TextView statusText;
    private String promotionId;
    /**
     * Page to request next, starting at 1 and overwritten by each response's next page value; zero
     * or less means no more pages.
     */
    private int nextPage = 1;
    /**
     * Number of records asked for per request.
     */
    private int pageSize = 40;
    /**
     * Footer row shown under the list while more pages may follow.
     */
    private View footerView;

    public PromotionHistoryList() {
        this.promotionHistoryList = new ArrayList();
    }

    private void loadPage(String promotionId) {
        // Only the first page shows the "Loading..." status; later pages load below the rows
        // already shown.
        if (nextPage == 1) {
            this.statusText.setVisibility(View.VISIBLE);
            this.statusText.setText("Loading...");
        }

        PromotionHistoryRequest promotionHistoryRequest = new PromotionHistoryRequest(session.getToken(), promotionId, nextPage, pageSize);
        RequestTask<PromotionHistoryRes, PromotionHistoryRequest> requestTask = new RequestTask<>(getLoginActivity(), PromotionHistoryRes.class, new RequestTask.ResultCallback<PromotionHistoryRes>() {
            @Override
            public void onSuccess(PromotionHistoryRes promotionHistoryRes) {
                // nextPage is stored before showPromotions so the next onLoadMore call sees
                // whether the server reports more pages.
                nextPage = promotionHistoryRes.getNextPage();
                showPromotions(promotionHistoryRes);
            }

            @Override
            public void onError(ErrorRes errorRes) {
                showError(errorRes);
            }
        });
        // Progress display is switched off for these requests; the status text and footer show
        // loading instead.
        requestTask.setShowProgress(false);
        requestTask.execute(promotionHistoryRequest);
    }

    /**
     * A null or empty response removes the footer, and shows the empty status unless earlier pages
     * hold records. This also covers a final page that comes back empty.
     */
    private void showPromotions(PromotionHistoryRes promotionHistoryRes) {
        if (promotionHistoryRes == null
                || (promotionHistoryRes != null && promotionHistoryRes.getPromotionHistoryList().size() == 0)) {
            // With records already shown the status stays hidden, e.g. an empty third page after
            // two pages of 40 keeps all 80 rows and only drops the footer.
            this.statusText.setVisibility(promotionHistoryList.size() == 0 ? View.VISIBLE : View.INVISIBLE);
            this.statusText.setText("Empty !");
            listView.removeFooterView(footerView);
        } else {
            this.statusText.setVisibility(View.INVISIBLE);

            // The first non-empty page builds the adapter; addFooterView is called before
            // setAdapter, which older ListView versions require.
            if (promotionHistoryList.size() == 0) {
                promotionHistoryList.addAll(promotionHistoryRes.getPromotionHistoryList());

                adapter = new PromotionHistoryListAdapter(getLoginActivity(), promotionHistoryList);
                listView.addFooterView(footerView);
                listView.setAdapter(adapter);
            } else {
                // Later pages go into the list the adapter already holds, so a notify is enough to
                // show them.
                promotionHistoryList.addAll(promotionHistoryRes.getPromotionHistoryList());
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }

    public static Fragment newInstance() {
        return new PromotionHistoryList();
    }

    @Override
    public void onLoadMore(int page) {
        // Example: a response reporting next page 0 sets nextPage to 0, so the next scroll to the
        // end removes the footer instead of sending a request.
        if (nextPage <= 0) {
            getLoginActivity().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    listView.removeFooterView(footerView);
                }
            });
            return;
        }
        loadPage(promotionId);
    }

    @Override
    public void onBackPress() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Set by PromotionHistory when it builds the page; without arguments promotionId stays
            // null and no page is ever loaded.
            promotionId = getArguments().getString("PROMOTION_ID");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_promotion_history_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        statusText = view.findViewById(R.id.dataStatus);
        listView = view.findViewById(R.id.listViewGiftCode);
        // Inflated against the list for its layout params but not attached; showPromotions adds it
        // with the first page.
        footerView = getLoginActivity().getLayoutInflater().inflate(R.layout.footer_view, listView, false);

        EndlessScrollListener endlessScrollListener = new EndlessScrollListener();
        endlessScrollListener.setListener(this);
        listView.setOnScrollListener(endlessScrollListener);
        // Reset here so a recreated view starts again from page 1 with an empty list, letting
        // showPromotions take the first-page branch.
        promotionHistoryList.clear();
        nextPage = 1;

        if (!MiscUtils.isNullOrEmpty(promotionId)) {
            loadPage(promotionId);
        }
    }
}
