/*
 * List view that listens to its own scrolling and calls a bottom-reached listener whenever the
 * last visible row comes within offset rows of the end. The check runs on every scroll callback,
 * so the listener can fire many times while near the bottom and must tolerate repeats.
 */
package com.miterex.sdk.uisdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class InfiniteScrollListView extends ListView implements AbsListView.OnScrollListener {
    private int offset = 0;
    private OnBottomReachedListener onBottomReachedListener;

    public InfiniteScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Registers itself; a later setOnScrollListener call from outside would replace it and
        // stop the bottom checks.
        setOnScrollListener(this);
    }


    public int getOffset() {
        return offset;
    }

    public OnBottomReachedListener getOnBottomReachedListener() {
        return onBottomReachedListener;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: with 50 items, offset 5 and 10 visible rows from row 36, 46 reaches 45 and the
        // listener fires; an empty list never fires.
        if (firstVisibleItem + visibleItemCount >= totalItemCount - offset && totalItemCount > 0) {
            if (onBottomReachedListener != null) {
                onBottomReachedListener.onBottomReached();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Rows before the end at which the listener fires; 0 means only once the last row is visible.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setOnBottomReachedListener(OnBottomReachedListener listener) {
        onBottomReachedListener = listener;
    }

    public interface OnBottomReachedListener {
        public void onBottomReached();
    }
}
