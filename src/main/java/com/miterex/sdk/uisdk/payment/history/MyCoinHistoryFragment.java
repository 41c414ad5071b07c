/*
 * Shows the wallet's remaining coins and its transaction history, loading more history pages as
 * the user scrolls. onViewCreated attaches an EndlessScrollListener and a footer to the list. It
 * then starts two separate requests: one for the remaining coin, written into the balance view,
 * and one for the first page of "wallet" transactions. Each page response appends to one list
 * behind the adapter and stores the server's next page number, which onLoadMore checks before
 * asking for more. An empty page or an error removes the footer.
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
import com.miterex.sdk.model.request.WalletCoinRequest;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.GamePaymentHistoryRes;
import com.miterex.sdk.model.res.PaymentWalletRemainCoinRes;
import com.miterex.sdk.uisdk.adapter.TransactionAdapter;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.uisdk.device.EndlessScrollListener;
import com.miterex.sdk.uisdk.widget.MMTextView;

import java.util.ArrayList;
import java.util.List;

public class MyCoinHistoryFragment extends BaseFragment implements EndlessScrollListener.OnLoadMoreListener {

    /**
     * Next page to request. It starts at 1 and is replaced by the server's next page; a value of 0
     * or less ends loading.
     */
    private int page = 1;
    private int pageSize = 40;
    private View footerView;
    private ListView listView;
    private MMTextView balanceView;
    private TextView statusView;
    /**
     * The single list behind the adapter; each page's rows are appended to it.
     */
    private List<PaymentTransaction> transactionList = new ArrayList<>();
    private TransactionAdapter adapter;

    private void loadTransactions() {
        // "wallet" selects the coin history; GamePaymentHistoryFragment sends "transaction" with
        // the same request type.
        PaymentHistoryRequest req = new PaymentHistoryRequest(session.getToken(), "wallet", page, pageSize);
        RequestTask<GamePaymentHistoryRes, PaymentHistoryRequest> requestTask = new RequestTask<>(getLoginActivity(), GamePaymentHistoryRes.class, new RequestTask.ResultCallback() {
            public void handleResult(GamePaymentHistoryRes result) {
                // A non-null response with an empty list shows the status view and drops the
                // footer, and any rows already loaded stay in the list.
                if (result != null && result.getPaymentTransactionList() != null &&
                        result.getPaymentTransactionList().size() == 0) {
                    statusView.setVisibility(View.VISIBLE);
                    removeFooter();
                } else {
                    statusView.setVisibility(View.GONE);
                    // Once this is 0 or less, onLoadMore removes the footer instead of loading
                    // again.
                    page = result.getNextPage();
                    transactionList.addAll(result.getPaymentTransactionList());
                    // Set on the first load, refreshed after later ones, so the list keeps its place.
                    if (listView.getAdapter() == null) {
                        adapter = new TransactionAdapter(getLoginActivity(), transactionList);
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
        // Turns off the request's progress display for these scroll-driven loads; the balance
        // request below leaves the default.
        requestTask.setShowProgress(false);
        requestTask.execute(req);
    }

    private void removeFooter() {
        // Posted through the activity's handler, so the removal runs on that handler's thread
        // whichever thread triggers it.
        getLoginActivity().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (footerView != null) {
                    listView.removeFooterView(footerView);
                }
            }
        });
    }

    private void loadRemainCoin() {
        // Only the session token is needed to ask for the remaining coin.
        WalletCoinRequest req = new WalletCoinRequest(session.getToken());
        new RequestTask<PaymentWalletRemainCoinRes, WalletCoinRequest>(getLoginActivity(), PaymentWalletRemainCoinRes.class, new RequestTask.ResultCallback() {
            public void handleRemainCoin(PaymentWalletRemainCoinRes result) {
                // Shows the coin count followed by " Coin"; for example, 120 is shown as "120
                // Coin".
                balanceView.setMyanmarText(String.valueOf(result.getWalletCoin()) + " Coin");
            }

            @Override
            public void onError(ErrorRes result) {
                showError(result);
            }

            @Override
            public void onSuccess(Object result) {
                handleRemainCoin((PaymentWalletRemainCoinRes) result);
            }
        }).execute(req);
    }

    public static Fragment newInstance() {
        return new MyCoinHistoryFragment();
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
        return inflater.inflate(R.layout.fragment_mycoin_history, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTextIfValid(view.findViewById(R.id.title), getString(R.string.miterex_wallet));
        footerView = getLoginActivity().getLayoutInflater().inflate(R.layout.footer_view, listView, false);
        balanceView = view.findViewById(R.id.balance);
        listView = view.findViewById(R.id.listView);
        statusView = view.findViewById(R.id.status);
        EndlessScrollListener listener = new EndlessScrollListener();
        listener.setListener(this);
        listView.setOnScrollListener(listener);
        // The footer is added before the first page is requested so it sits below the rows while
        // they load.
        listView.addFooterView(footerView);
        // The balance and first-page requests are sent one after the other, and neither waits for
        // the other's result.
        loadRemainCoin();
        loadTransactions();
    }
}
