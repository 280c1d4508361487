/*
 * Supplies a horizontal row of pills: a fixed Recent pill at position 0, followed by one pill per
 * tag. Position p > 0 maps to tag index p - 1, and the item count is the number of tags plus one,
 * so the Recent pill shows even with no tags. Tapping Recent starts RecentActivity. Tapping a tag
 * starts ExploreTagActivity for that tag. Both use the Context given at construction.
 */
package com.obtazo.curry.explore;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtazo.curry.R;
import com.obtazo.curry.forum.OnClickListener;
import com.obtazo.curry.model.forum.tag.CategoryTagI18nDto;
import com.obtazo.curry.tag.ExploreTagActivity;
import com.obtazo.curry.tag.RecentActivity;

import java.util.ArrayList;
import java.util.List;

public class PillAdapter extends RecyclerView.Adapter<PillAdapter.PillItemViewHolder> {
  private Context context;
  /**
   * The adapter's own list; update replaces its contents.
   */
  private List<CategoryTagI18nDto> tags = new ArrayList<>();

  private View.OnClickListener onRecentClick = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      context.startActivity(new Intent(context, RecentActivity.class));
    }
  };

  private OnClickListener<CategoryTagI18nDto> onTagClick = new OnClickListener<CategoryTagI18nDto>() {
    @Override
    public void onClick(CategoryTagI18nDto item) {
      context.startActivity(ExploreTagActivity.CreateIntent.of(context, item));
    }
  };

  public PillAdapter(Context context) {
    this.context = context;
  }

  @Override
  public PillItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    return new PillItemViewHolder(inflater.inflate(R.layout.item_pill, parent, false));
  }

  @Override
  public void onBindViewHolder(PillItemViewHolder holder, int position) {
    // Position 0 is always the Recent pill, whatever tags hold.
    if (position == 0) {
      holder.bind(context.getString(R.string.recent), onRecentClick);
    } else {
      // For example, position 2 shows tags.get(1).
      holder.bind(tags.get(getPosition(position)), onTagClick);
    }
  }

  private int getPosition(int position) {
    return position - 1;
  }

  @Override
  public int getItemCount() {
    return tags.size() + 1;
  }

  /**
   * addAll copies the elements, so later changes to the caller's list only show up here after the
   * next update.
   */
  public void update(List<CategoryTagI18nDto> tags) {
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

    public void bind(String text, View.OnClickListener onRecentClickListener) {
      textView.setText(text);
      // A View keeps one click listener, so rebinding a recycled pill replaces the previous one.
      itemView.setOnClickListener(onRecentClickListener);
    }

    public void bind(CategoryTagI18nDto categoryTagI18nDto, OnClickListener<CategoryTagI18nDto> onTagClickListener) {
      textView.setText(categoryTagI18nDto.getI18nTitle());
      // The lambda captures this bind's tag, so a recycled pill reports the tag it currently
      // shows.
      itemView.setOnClickListener(view -> onTagClickListener.onClick(categoryTagI18nDto));
    }
  }
}
