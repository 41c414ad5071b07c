/*
 * Asks for the next page of an AbsListView's data. Each onScroll call first treats any growth in
 * totalItemCount as the end of a pending load. It then calls the listener once the user is within
 * visibleThreshold rows of the end, and marks a load as pending again. Because loading starts true
 * and previousTotal at 0, the first onScroll with any items already moves currentPage to 2.
 */
package com.miterex.sdk.uisdk.device;

import android.widget.AbsListView;

public class EndlessScrollListener implements AbsListView.OnScrollListener {
    private int visibleThreshold = 10;
    private int currentPage = 1;
    private int previousTotal = 0;
    private boolean loading = true;
    private OnLoadMoreListener listener;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public void setListener(OnLoadMoreListener listener) {
        this.listener = listener;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (loading) {
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
                currentPage++;
            }
        }
        // Example: with 50 items, 8 visible and the first visible at 33, 50 - 8 = 42 and 33 + 10 =
        // 43, so 42 <= 43 fires onLoadMore.
        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
            // End has been reached
            if (listener != null) {
                this.listener.onLoadMore(currentPage);
            }
            loading = true;
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int nextPage);
    }
}
