/*
 * Wraps any adapter given to setAdapter in a LoadMoreAdapter and calls an OnLoadMoreListener when
 * scrolling stops with the last adapter position visible, or when startLoading is called. The
 * caller's scroll listener and the load-more listener are merged into one
 * CompositeOnScrollLoadMoreListener, which is rebuilt whenever either changes. The shared state
 * field stops a new load from starting while one is running: it becomes loading before onLoadMore
 * is called and returns to idle, with the wrapper's show undone by hide, when the returned future
 * completes.
 */
package com.obtazo.curry.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;

import com.obtazo.future.IFuture;

public class LoadMoreRecyclerView extends RecyclerView {
    private static final int STATE_IDLE = 0;
    private static final int STATE_LOADING = 1;

    /**
     * Shared by the scroll listener and startLoading, so a scroll-triggered load and a manual one
     * cannot overlap.
     */
    private int state = STATE_IDLE;
    private OnLoadMoreListener onLoadMoreListener;
    private OnScrollListener onScrollListener;
    private CompositeOnScrollLoadMoreListener compositeOnScrollListener;

    public LoadMoreRecyclerView(Context context) {
        super(context);
        init();
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Registers the composite at construction so a load-more listener set later only needs a
        // rebuild, not a first registration.
        updateOnScrollListener();
        setItemViewCacheSize(0);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The wrapper is what the later casts to LoadMoreAdapter rely on, so getAdapter never
        // returns the caller's adapter directly.
        super.setAdapter(new LoadMoreAdapter(adapter));
    }

    @Override
    public void addOnScrollListener(OnScrollListener onScrollListener) {
        // Only one caller listener is kept: a second call replaces the first instead of adding to
        // it.
        this.onScrollListener = onScrollListener;
        updateOnScrollListener();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
        updateOnScrollListener();
    }

    public void updateOnScrollListener () {
        // replace the previous composite so listeners are not invoked more than once
        if (compositeOnScrollListener != null) {
            super.removeOnScrollListener(compositeOnScrollListener);
        }
        compositeOnScrollListener = new CompositeOnScrollLoadMoreListener(onScrollListener, onLoadMoreListener);
        super.addOnScrollListener(compositeOnScrollListener);
    }

    /**
     * Forwards every scroll callback to the caller's listener first, then runs the load-more
     * check.
     */
    class CompositeOnScrollLoadMoreListener extends OnScrollListener {
        private OnScrollListener onScrollListener;
        private OnLoadMoreListener onLoadMoreListener;

        CompositeOnScrollLoadMoreListener(OnScrollListener onScrollListener, OnLoadMoreListener onLoadMoreListener) {
            this.onScrollListener = onScrollListener;
            this.onLoadMoreListener = onLoadMoreListener;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (onScrollListener != null) {
                onScrollListener.onScrollStateChanged(recyclerView, newState);
            }
            // Checks only once scrolling has settled, not on every onScrolled frame.
            if (onLoadMoreListener != null && (newState == RecyclerView.SCROLL_STATE_IDLE)) {
                LayoutManager layoutManager = recyclerView.getLayoutManager();
                int lastPosition;
                if (layoutManager instanceof LinearLayoutManager) {
                    lastPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                    int lastPositions[] = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
                    lastPosition = getLastItemPositionInStaggeredView(lastPositions);
                } else {
                    // Layout managers other than linear or staggered grid cannot report a last
                    // visible position here, so they are rejected.
                    throw new IllegalArgumentException(layoutManager.getClass().getName() + " not supported");
                }
                // Fires only at the very end: with a wrapped count of 20, the last visible
                // position must be 19; the idle check drops triggers while a load is still
                // pending.
                if (state == STATE_IDLE && lastPosition == recyclerView.getAdapter().getItemCount() - 1) {
                    state = STATE_LOADING;
                    LoadMoreAdapter loadMoreAdapter = (LoadMoreAdapter) recyclerView.getAdapter();
                    loadMoreAdapter.show();
                    onLoadMoreListener.onLoadMore().whenComplete(() -> {
                        state = STATE_IDLE;
                        loadMoreAdapter.hide();
                    });
                }
            }
        }

        /**
         * Returns the largest of the per-span positions, e.g. spans at 17, 19 and 18 give 19; an
         * empty array or all-negative values give 0.
         */
        private int getLastItemPositionInStaggeredView(int[] lastPositions) {
            int position = 0;
            for (int i : lastPositions) {
                if (i > position) {
                    position = i;
                }
            }
            return position;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (onScrollListener != null) {
                onScrollListener.onScrolled(recyclerView, dx, dy);
            }
        }
    }

    /**
     * Lets code start a load without a scroll, under the same idle and listener checks as the
     * scroll path.
     */
    public void startLoading() {
        if (state == STATE_IDLE && onLoadMoreListener != null) {
            state = STATE_LOADING;
            LoadMoreAdapter loadMoreAdapter = (LoadMoreAdapter) this.getAdapter();
            loadMoreAdapter.show();
            onLoadMoreListener.onLoadMore().whenComplete(() -> {
                state = STATE_IDLE;
                loadMoreAdapter.hide();
            });
        }
    }

    public static interface OnLoadMoreListener {
        /**
         * The returned future's completion is what resets the state to idle and hides the loading
         * indicator.
         */
        IFuture<?> onLoadMore();
    }
}
