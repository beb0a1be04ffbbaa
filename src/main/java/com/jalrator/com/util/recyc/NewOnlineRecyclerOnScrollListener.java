package com.jalrator.com.util.recyc;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Chat list scrolling: onOnlineLoadMore when the list comes to rest at its last row,
 * onOnlineDownMore when the user scrolls back from it.
 */
public abstract class NewOnlineRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1)) {
            onOnlineLoadMore();
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy < 0) {
            onOnlineDownMore();
        }
    }

    public abstract void onOnlineLoadMore();

    public abstract void onOnlineDownMore();
}
