/*
 * Asks for more data when a scroll stops at the end of the list. onScrolled keeps whether the last
 * vertical delta was positive, and onScrollStateChanged reads that flag when the state becomes
 * idle.
 */
package com.belnelia.idolclock.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 上拉加载更多：向上滑动后停下，且最后一项完全可见时回调 onLoadMore
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    //是否正在向上滑动
    private boolean isSlidingUpward = false;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Needs a LinearLayoutManager or a subclass of it; any other layout manager makes this
        // cast throw.
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // 停止滑动时
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            int lastItemPosition = manager.findLastCompletelyVisibleItemPosition();
            int itemCount = manager.getItemCount();
            // For 20 items, with position 19 fully visible and a last dy above 0, onLoadMore runs;
            // it runs again on every later stop that meets the same test.
            if (lastItemPosition == (itemCount - 1) && isSlidingUpward) {
                onLoadMore();
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // dy>0 表示向上滑动
        isSlidingUpward = dy > 0;
    }

    /**
     * 加载更多数据
     */
    public abstract void onLoadMore();
}
