/*
 * Shows the inner adapter's rows at their own positions and, while showing is true, one extra row
 * at position inner.getItemCount(). Each position-based call checks that one position and either
 * answers itself or hands the call to inner. Each holder callback checks for LoadingViewHolder
 * instead. The observer registered in the constructor forwards inner's change notifications with
 * unchanged positions. That works because the loading row always sits after every inner row, so no
 * inner position ever has to be shifted.
 */
package com.obtazo.curry.widget;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.List;

/**
 * Wraps another adapter and can add one row with a progress indicator after its rows. Changes the
 * inner adapter reports are passed on, so the wrapper stays in step with it.
 */
@SuppressWarnings("unchecked")
class LoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Chosen to stay clear of the small view types adapters use.
     */
    private static final int VIEW_TYPE_LOADING = Integer.MIN_VALUE;

    /**
     * A raw type, so holders and payloads of any inner adapter pass through unconverted; this is
     * why the class suppresses unchecked warnings.
     */
    private final RecyclerView.Adapter inner;
    /**
     * Part of the item count only while true; only show and hide change it, and each notifies the
     * matching insertion or removal.
     */
    private boolean showing = false;

    LoadMoreAdapter(RecyclerView.Adapter inner) {
        this.inner = inner;
        // Without this observer, changes in inner would not reach the RecyclerView, and its idea
        // of the item count would drift from getItemCount.
        inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // RecyclerView moves only single items.
                notifyItemMoved(fromPosition, toPosition);
            }
        });
    }

    /**
     * Adds the loading row after the inner rows; does nothing while it is shown.
     */
    public void show() {
        if (!showing) {
            showing = true;
            // The new row takes the position just past the inner rows: with 20 inner rows it is
            // inserted at 20 and getItemCount becomes 21.
            notifyItemInserted(inner.getItemCount());
        }
    }

    public void hide() {
        if (showing) {
            showing = false;
            // showing is cleared before notifying, so getItemCount already reports 20 when the
            // RecyclerView handles the removal at position 20.
            notifyItemRemoved(inner.getItemCount());
        }
    }

    @Override
    public int getItemCount() {
        return inner.getItemCount() + (showing ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (isLoadingRow(position)) {
            // This sentinel is what lets onCreateViewHolder tell a loading request apart from
            // inner's view types.
            return VIEW_TYPE_LOADING;
        }
        return inner.getItemViewType(position);
    }

    private boolean isLoadingRow(int position) {
        // A position equal to the inner count exists only while showing, so this test never
        // matches an inner row; with 0 inner rows the loading row is position 0.
        return showing && position == inner.getItemCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_LOADING) {
            FrameLayout frame = new FrameLayout(parent.getContext());
            frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Converts 8 dp to pixels, e.g. 16 px on each side at density 2.0; the cast truncates
            // fractions.
            int padding = (int) (8 * parent.getResources().getDisplayMetrics().density);
            frame.setPadding(padding, padding, padding, padding);
            frame.addView(new ProgressBar(parent.getContext()), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            // Later callbacks test for this holder class to keep the loading row away from inner.
            return new LoadingViewHolder(frame);
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Checking the holder type rather than the position means inner is only ever given holders
        // it created itself; the loading row has nothing to bind.
        if (!(holder instanceof LoadingViewHolder)) {
            inner.onBindViewHolder(holder, position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (!(holder instanceof LoadingViewHolder)) {
            inner.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (!(holder instanceof LoadingViewHolder)) {
            // Recycle and window events for the loading row are dropped for the same reason, since
            // inner never created that holder.
            inner.onViewRecycled(holder);
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (!(holder instanceof LoadingViewHolder)) {
            inner.onViewAttachedToWindow(holder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (!(holder instanceof LoadingViewHolder)) {
            inner.onViewDetachedFromWindow(holder);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Attach and detach carry no holder, so they always go to inner.
        inner.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        inner.onDetachedFromRecyclerView(recyclerView);
    }

    private static class LoadingViewHolder extends RecyclerView.ViewHolder {
        LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }
}
