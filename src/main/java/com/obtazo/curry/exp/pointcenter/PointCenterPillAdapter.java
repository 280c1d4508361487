/*
 * Feeds a row of pill buttons, where each pill opens an activity when tapped. The number of pills
 * comes from the tag list passed to update, but each pill's label and target activity come from
 * PILL_INDEX, chosen by its position. Clicks start the activity from the item view's own context.
 */
package com.obtazo.curry.exp.pointcenter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtazo.curry.R;

import java.util.ArrayList;
import java.util.List;

public class PointCenterPillAdapter extends RecyclerView.Adapter<PointCenterPillAdapter.PillItemViewHolder> {

    /**
     * Only the size of this list is read; its strings are never shown.
     */
    private List<String> tags = new ArrayList<>();
    private Context context;

    public PointCenterPillAdapter(Context context) {
        this.context = context;
    }

    @Override
    public PillItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new PillItemViewHolder(inflater.inflate(R.layout.item_pill, parent, false));
    }

    @Override
    public void onBindViewHolder(PillItemViewHolder holder, int position) {
        // Only the position matters, not the tag text: position 0 gets HOWTO and every other
        // position gets HISTORY, so with three tags, positions 1 and 2 both open the history
        // screen.
        if (position == PILL_INDEX.HOWTO.ordinal()) {
            holder.bind(context.getString(PILL_INDEX.HOWTO.getStringId()), PILL_INDEX.HOWTO.getOnClickActivity());
        } else {
            holder.bind(context.getString(PILL_INDEX.HISTORY.getStringId()), PILL_INDEX.HISTORY.getOnClickActivity());
        }
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    /**
     * The tags are copied into this adapter's own list, so later changes to the caller's list do
     * not alter the pill count until the next update.
     */
    public void update(List<String> tags) {
        this.tags.clear();
        this.tags.addAll(tags);
        notifyDataSetChanged();
    }

    class PillItemViewHolder extends RecyclerView.ViewHolder {
        private final TextView textView;

        public PillItemViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.text);
        }

        /**
         * Despite its name, onRecentClickListener is an activity class, and a tap starts that
         * activity.
         */
        public void bind(String text, Class onRecentClickListener) {
            textView.setText(text);
            itemView.setOnClickListener(view -> {
                Context context = itemView.getContext();
                Intent i = new Intent(context, onRecentClickListener);
                context.startActivity(i);
            });
        }
    }

    /**
     * The order of the constants matters, because onBindViewHolder compares positions against
     * ordinal(); swapping them would swap which pill comes first.
     */
    public enum PILL_INDEX {
        HOWTO(R.string.point_center_tab_earn, HowToEarnPointActivity.class),
        HISTORY(R.string.point_center_tab_history, HistoryRedeemActivity.class);

        private final int stringId;
        private final Class activityClass;

        PILL_INDEX(int stringId, Class activityClass) {
            this.stringId = stringId;
            this.activityClass = activityClass;
        }

        public int getStringId() {
            return stringId;
        }

        public Class getOnClickActivity() {
            return activityClass;
        }

    }
}
