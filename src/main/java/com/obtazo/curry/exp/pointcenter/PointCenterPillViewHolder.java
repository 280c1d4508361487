/*
 * Holds a horizontal RecyclerView of pills inside a list item. Its PointCenterPillAdapter is built
 * once in the constructor and reused, and bind only passes a new tag list to that adapter.
 */
package com.obtazo.curry.exp.pointcenter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obtazo.curry.R;

import java.util.List;

public class PointCenterPillViewHolder extends RecyclerView.ViewHolder {
    private final Context context;
    private final RecyclerView recyclerView;
    private final PointCenterPillAdapter adapter;

    public PointCenterPillViewHolder(View itemView) {
        super(itemView);

        context = itemView.getContext();

        recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        adapter = new PointCenterPillAdapter(context);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Each call replaces the pills; for example, two tags give a HOWTO pill followed by a HISTORY
     * pill.
     */
    public void bind(List<String> tags) {
        adapter.update(tags);
    }

}
