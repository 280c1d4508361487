/*
 * Holds the pill row: a nested horizontal RecyclerView with its own PillAdapter, created once per
 * holder. bind forwards the tag list to that adapter, which copies it and redraws.
 */
package com.obtazo.curry.explore;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obtazo.curry.R;
import com.obtazo.curry.model.forum.tag.CategoryTagI18nDto;

import java.util.List;

public class PillViewHolder extends RecyclerView.ViewHolder {
  private final Context context;
  private final RecyclerView recyclerView;
  private final PillAdapter adapter;

  public PillViewHolder(View itemView) {
    super(itemView);

    context = itemView.getContext();
    recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
    // Horizontal and not reversed, so the Recent pill sits at the start of the row.
    recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    adapter = new PillAdapter(context);
    recyclerView.setAdapter(adapter);
  }

  public void bind(List<CategoryTagI18nDto> tags) {
    // Rebinding replaces all pills at once through PillAdapter's notifyDataSetChanged.
    adapter.update(tags);
  }
}
