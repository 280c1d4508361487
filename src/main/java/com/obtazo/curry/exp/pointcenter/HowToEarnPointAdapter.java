/*
 * Lists two fixed earning guides, read from string resources when the adapter is built, one row
 * each. Every row uses the same guide layout and view holder, which receives the guide text and
 * its position.
 */
package com.obtazo.curry.exp.pointcenter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.obtazo.curry.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HowToEarnPointAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The constructor replaces this with a fixed-size list, so adding or removing guides means
     * changing the constructor.
     */
    private List<String> userGuides = new ArrayList<>();

    public HowToEarnPointAdapter(Context context) {
        userGuides = Arrays.asList(
                context.getString(R.string.point_center_earn_point_guide1),
                context.getString(R.string.point_center_earn_point_guide2)
        );
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new EarnPointGuideViewHolder(inflater.inflate(R.layout.item_earn_point_guide, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever builds this holder type.
        EarnPointGuideViewHolder viewHolder = (EarnPointGuideViewHolder) holder;
        viewHolder.bind(userGuides.get(position), position);
    }

    @Override
    public int getItemCount() {
        return userGuides.size();
    }

}
