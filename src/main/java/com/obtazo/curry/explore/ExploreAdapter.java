/*
 * Feeds a vertical list of category groups, optionally headed by a single horizontal row of tag
 * pills. When pillEnable is true, adapter position 0 is the pill row and each later position p
 * maps to category index p - 1, so getItemCount, getItemViewType and getPosition must all agree on
 * that one-slot offset. Categories come in through add when paging or refresh when replacing. Tags
 * come in through refreshTags, which redraws only position 0. Both click listeners are handed to
 * each group holder when it is created.
 */
package com.obtazo.curry.explore;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtazo.curry.R;
import com.obtazo.curry.forum.OnClickListener;
import com.obtazo.curry.model.forum.BoardCategoryExploreDto;
import com.obtazo.curry.model.forum.BoardCategoryFullDto;
import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.curry.model.forum.tag.CategoryTagI18nDto;

import java.util.ArrayList;
import java.util.List;

public class ExploreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private List<BoardCategoryExploreDto> categories = new ArrayList<>();
  private List<CategoryTagI18nDto> tags = new ArrayList<>();
  /**
   * Passed unchanged to every GroupViewHolder and fired when a group's header bar is tapped.
   */
  private final OnClickListener<BoardCategoryFullDto> onCategoryClickListener;
  private final OnClickListener<ForumBoardDto> onBoardClickListener;
  /**
   * Set only in the constructor, so the pill slot exists for the adapter's whole life or not at
   * all.
   */
  private boolean pillEnable;

  public ExploreAdapter(OnClickListener<BoardCategoryFullDto> onCategoryClickListener,
                        OnClickListener<ForumBoardDto> onBoardClickListener,
                        boolean pillEnable) {
    this.onCategoryClickListener = onCategoryClickListener;
    this.onBoardClickListener = onBoardClickListener;
    this.pillEnable = pillEnable;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                    int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    RecyclerView.ViewHolder viewHolder;

    // Matches getItemViewType, which returns these same enum ordinals; the two must use the same
    // constants.
    if (viewType == ExploreViewType.PILL.ordinal()) {
      viewHolder = new PillViewHolder(inflater.inflate(R.layout.item_group_pill, parent, false));
    } else {
      // The last GroupViewHolder argument caps board rows per group: 3 with the pill row, 1
      // without. Each row holds up to two boards, so at most 6 or 2 boards show.
      View view = inflater.inflate(R.layout.item_main_game, parent, false);
      // fewer board lines per group when the pill row is shown
      viewHolder = new GroupViewHolder(view, onCategoryClickListener, onBoardClickListener, pillEnable ? 3 : 1);
    }

    return viewHolder;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof GroupViewHolder) {
      GroupViewHolder groupViewHolder = (GroupViewHolder) holder;
      // With pills on, position 1 reads categories.get(0); position 0 never reaches here because
      // getItemViewType makes it a pill.
      groupViewHolder.bind(categories.get(getPosition(position)));
    } else if (holder instanceof PillViewHolder) {
      PillViewHolder pillViewHolder = (PillViewHolder) holder;
      // Hands over the adapter's own tags list; PillAdapter.update copies its elements.
      pillViewHolder.bind(tags);
    }
  }

  /**
   * Turns an adapter position into a category index: position 3 gives index 2 with the pill row, 3
   * without.
   */
  private int getPosition(int position) {
    return pillEnable ? position - 1 : position;
  }

  /**
   * Counts categories only, not the pill slot, so ExploreFragment can use it directly as the
   * paging offset.
   */
  public int getCategoriesCount() {
    return categories.size();
  }

  @Override
  public int getItemCount() {
    // For example, 5 categories with pills on give 6 items.
    return pillEnable ? categories.size() + 1 : categories.size();
  }

  @Override
  public int getItemViewType(int position) {
    return pillEnable && position == 0 ? ExploreViewType.PILL.ordinal() : ExploreViewType.CONTENT.ordinal();
  }

  /**
   * Appends one page; notifyDataSetChanged rebinds every row, the pill row included.
   */
  public void add(List<BoardCategoryExploreDto> boardCategoryExploreDtos) {
    categories.addAll(boardCategoryExploreDtos);
    notifyDataSetChanged();
  }

  public void refresh(List<BoardCategoryExploreDto> boardCategoryExploreDtos) {
    categories.clear();
    categories.addAll(boardCategoryExploreDtos);
    notifyDataSetChanged();
  }

  /**
   * notifyItemChanged(0) reaches the pill row only when pillEnable is true; otherwise position 0
   * is the first category group, and that group is rebound instead.
   */
  public void refreshTags(List<CategoryTagI18nDto> categoryTagI18nDtos) {
    tags.clear();
    tags.addAll(categoryTagI18nDtos);
    notifyItemChanged(0);
  }

  /**
   * PILL's ordinal marks the leading slot; CONTENT's marks every category group.
   */
  private enum ExploreViewType {
    PILL,
    CONTENT
  }
}
