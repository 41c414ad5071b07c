/*
 * Lists the user's game payment transactions and loads more pages as the user scrolls.
 * onViewCreated attaches an EndlessScrollListener and a footer to the list, then requests the
 * first page. Each later scroll callback reaches onLoadMore, which requests the next page while
 * the page counter is positive. Every response appends its rows to one shared list behind the
 * adapter and stores the server's next page number. An empty page or an error removes the footer,
 * and an empty page also shows the status text.
 */
package com.miterex.sdk.uisdk.payment.history;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.Logger;
import com.miterex.sdk.internal.RequestTask;
import com.miterex.sdk.model.entity.payment.PaymentTransaction;
import com.miterex.sdk.model.request.PaymentHistoryRequest;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.GamePaymentHistoryRes;
import com.miterex.sdk.uisdk.adapter.PaymentTransactionAdapter;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.uisdk.device.EndlessScrollListener;

import java.util.ArrayList;
import java.util.List;

public class GamePaymentHistoryFragment extends BaseFragment implements EndlessScrollListener.OnLoadMoreListener {

    /**
     * Next page to request. It starts at 1 and is replaced by the server's next page after each
     * non-empty response; a value of 0 or less stops further loading.
     */
    private int page = 1;
    private int pageSize = 40;
    private View footerView;
    private ListView listView;
    private TextView statusView;
    /**
     * Grows with every loaded page and backs the adapter, so it is appended to and never replaced.
     */
    private List<PaymentTransaction> paymentTransactionList = new ArrayList<>();
    private PaymentTransactionAdapter adapter;

    private void loadTransactions() {
        // "transaction" selects this history; MyCoinHistoryFragment sends "wallet" with the same
        // request type.
        PaymentHistoryRequest req = new PaymentHistoryRequest(session.getToken(), "transaction", page, pageSize);
        RequestTask<GamePaymentHistoryRes, PaymentHistoryRequest> requestTask = new RequestTask<>(getLoginActivity(), GamePaymentHistoryRes.class, new RequestTask.ResultCallback() {
            public void handleResult(GamePaymentHistoryRes result) {
                // Only a non-null response with an empty list counts as the end: the status view
                // appears and the footer goes. For example, if page 3 returns 0 rows, rows from
                // pages 1 and 2 stay in the list.
                if (result != null && result.getPaymentTransactionList() != null &&
                        result.getPaymentTransactionList().size() == 0) {
                    statusView.setVisibility(View.VISIBLE);
                    removeFooter();
                } else {
                    statusView.setVisibility(View.GONE);
                    // Once the next page is 0 or less, later onLoadMore calls remove the footer
                    // instead of sending a request.
                    page = result.getNextPage();
                    Logger.debugMessage("page = " + page);
                    paymentTransactionList.addAll(result.getPaymentTransactionList());
                    // One adapter over the whole accumulated list, set on the first load and
                    // refreshed after each later one, so earlier pages stay and the list keeps its place.
                    if (listView.getAdapter() == null) {
                        adapter = new PaymentTransactionAdapter(getLoginActivity(), paymentTransactionList);
                        listView.setAdapter(adapter);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(ErrorRes result) {
                removeFooter();
                showError(result);
            }

            @Override
            public void onSuccess(Object result) {
                handleResult((GamePaymentHistoryRes) result);
            }
        });
        // Turns off the request's progress display, since these loads run while the user scrolls.
        requestTask.setShowProgress(false);
        requestTask.execute(req);
    }

    private void removeFooter() {
        // Posted through the activity's handler, so the footer is removed on that handler's thread
        // whichever thread calls this.
        getLoginActivity().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (footerView != null) {
                    listView.removeFooterView(footerView);
                }
            }
        });
    }

    public static Fragment newInstance() {
        return new GamePaymentHistoryFragment();
    }

    @Override
    public void onLoadMore(int currentPage) {
        Logger.debugMessage(String.valueOf(page));
        if (page > 0) {
            loadTransactions();
        } else {
            removeFooter();
        }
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
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game_payment_history, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTextIfValid(view.findViewById(R.id.title), getString(R.string.game_payment_history));
        footerView = getLoginActivity().getLayoutInflater().inflate(R.layout.footer_view, listView, false);
        listView = view.findViewById(R.id.listView);
        statusView = view.findViewById(R.id.status);
        EndlessScrollListener listener = new EndlessScrollListener();
        listener.setListener(this);
        listView.setOnScrollListener(listener);
        // Added before the first request so the footer sits below the rows while pages load.
        listView.addFooterView(footerView);
        loadTransactions();
    }
}
