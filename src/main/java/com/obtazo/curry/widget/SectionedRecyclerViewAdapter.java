/*
 * Flattens sections into one adapter list in which each section is its header followed by its
 * items. Subclasses supply the section and item counts and the bind and view-type hooks; the final
 * overrides map each flat position to a section and index and dispatch to the header or item hook.
 * Counts are read from the subclass on every call, so they must stay consistent with what was last
 * reported to RecyclerView.
 */
package com.obtazo.curry.widget;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

public abstract class SectionedRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    @Override
    final public void onBindViewHolder(VH holder, int position) {
        PositionInfo itemPositionInfo = getItemPositionInfo(position);
        if (itemPositionInfo.isHeader()) {
            onBindHeaderViewHolder(holder, itemPositionInfo.getHeaderPosition());
        } else {
            onBindItemViewHolder(holder, itemPositionInfo.getHeaderPosition(), itemPositionInfo.getItemPosition());
        }
    }

    @Override
    final public int getItemViewType(int position) {
        PositionInfo itemPositionInfo = getItemPositionInfo(position);
        return itemPositionInfo.isHeader() ? getHeaderViewType(itemPositionInfo.getHeaderPosition()) :
                getItemViewType(itemPositionInfo.getHeaderPosition(), itemPositionInfo.getItemPosition());
    }

    @NonNull
    private PositionInfo getItemPositionInfo(int position) {
        int startPosition;
        startPosition = position;
        for (int x = 0; x < getSectionCount(); x ++) {
            int itemCount = getItemCount(x);
            startPosition -= 1 + itemCount;
            if (startPosition < 0) {
                return startPosition == -1-itemCount ? new PositionInfo(true, x, 0) :
                        new PositionInfo(false, x, startPosition + itemCount);
            }
        }
        // Reached when the position is at or past the total from getItemCount().
        return null;
    }

    @Override
    final public int getItemCount() {
        // Counts one header row per section plus every item, so sections of 2 and 3 items give 2 +
        // 5 = 7 rows.
        int sectionSum = 0;
        int sectionCount = getSectionCount();
        sectionSum += sectionCount;
        for (int x = 0; x < sectionCount; x ++) {
            sectionSum += getItemCount(x);
        }
        return sectionSum;
    }

    /**
     * Header and item hooks receive section-relative indices, never flat adapter positions.
     */
    public abstract void onBindHeaderViewHolder(VH holder, int headerPosition);
    public abstract void onBindItemViewHolder(VH holder, int headerPosition, int itemPosition);
    public abstract int getItemCount(int headerPosition);
    public abstract int getSectionCount();
    public abstract int getHeaderViewType(int headerPosition);
    public abstract int getItemViewType(int headerPosition, int itemPosition);

    /**
     * headerPosition is the section index for both headers and items; itemPosition is 0 for
     * headers.
     */
    private class PositionInfo {
        private final boolean isHeader;
        private final int headerPosition, itemPosition;

        public PositionInfo(boolean isHeader, int headerPosition, int itemPosition) {
            this.isHeader = isHeader;
            this.headerPosition = headerPosition;
            this.itemPosition = itemPosition;
        }

        public boolean isHeader() {
            return isHeader;
        }

        public int getHeaderPosition() {
            return headerPosition;
        }

        public int getItemPosition() {
            return itemPosition;
        }
    }
}
