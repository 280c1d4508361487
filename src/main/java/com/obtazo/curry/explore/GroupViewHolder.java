/*
 * Renders one category group: a tappable header bar with the category title, and up to
 * groupMaxLine rows of boards below it. bind rebuilds the rows on every call, putting two boards
 * in each row and using a one-board layout when a single board is left over. Each board cell
 * carries its ForumBoardDto as its view tag, and one shared click listener reads that tag back to
 * report the tapped board. The header listener reads the dto field, so bind must run before the
 * bar can be tapped.
 */
package com.obtazo.curry.explore;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.forum.OnClickListener;
import com.obtazo.curry.model.forum.BoardCategoryExploreDto;
import com.obtazo.curry.model.forum.BoardCategoryFullDto;
import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.volley.toolbox.NetworkImageView;

import java.util.Iterator;

class GroupViewHolder extends RecyclerView.ViewHolder {
  /**
   * Shared by every board cell; a cell with no tag is ignored.
   */
  private final View.OnClickListener onBoardClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (v.getTag() != null)
        forumBoardClickListener.onClick(((ForumBoardDto) v.getTag()));
    }
  };
  private Context context;
  /**
   * Limits rows, not boards; each row holds up to two boards.
   */
  private int groupMaxLine;
  private final TextView categoryName;
  private final View categoryBar;
  private final LinearLayout boardLinearLayout;
  private final OnClickListener<BoardCategoryFullDto> categoryClickListener;
  private final OnClickListener<ForumBoardDto> forumBoardClickListener;
  /**
   * Set by bind and read by the header click listener, which needs it to be non-null.
   */
  private BoardCategoryExploreDto dto;

  public GroupViewHolder(View itemView,
                         OnClickListener<BoardCategoryFullDto> onCategoryClickListener,
                         OnClickListener<ForumBoardDto> onForumBoardClickListener,
                         int groupMaxLine) {
    super(itemView);

    this.context = itemView.getContext();
    this.categoryClickListener = onCategoryClickListener;
    this.forumBoardClickListener = onForumBoardClickListener;
    this.groupMaxLine = groupMaxLine;
    this.categoryName = (TextView) itemView.findViewById(R.id.categoryName);
    this.categoryBar = itemView.findViewById(R.id.categoryBar);
    this.boardLinearLayout = (LinearLayout) itemView.findViewById(R.id.boardLinearLayout);

    categoryBar.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        categoryClickListener.onClick(dto.getBoardCategoryFullDto());
      }
    });
  }

  public void bind(BoardCategoryExploreDto dto) {
    this.dto = dto;

    categoryName.setText(dto.getI18nTitle());
    // Holders are recycled, so the rows of the previously bound category must go before new ones
    // are added.
    boardLinearLayout.removeAllViews();

    // each line holds up to two boards
    Iterator<ForumBoardDto> it = dto.getForumBoardDtos().iterator();
    // Trace with 5 boards and a limit of 3: row 0 holds boards 1 and 2, row 1 holds 3 and 4, and
    // row 2 holds 5 alone. With 7 boards, board 7 is dropped. With a limit of 1, only the first
    // two boards show.
    for (int i = 0; it.hasNext() && i < groupMaxLine; i++) {
      ForumBoardDto forumBoardDto = it.next();
      View view;
      // Checking hasNext right after next decides between the two-cell and one-cell layout for
      // this row.
      if (it.hasNext()) {
        view = LayoutInflater.from(context).inflate(R.layout.item_main_two_game_board, boardLinearLayout, false);
        populateBoard(forumBoardDto, (LinearLayout) view.findViewById(R.id.linearLayout1), R.id.groupIcon1, R.id.groupName1);
        forumBoardDto = it.next();
        populateBoard(forumBoardDto, (LinearLayout) view.findViewById(R.id.linearLayout2), R.id.groupIcon2, R.id.groupName2);
      } else {
        view = LayoutInflater.from(context).inflate(R.layout.item_main_one_game_board, boardLinearLayout, false);
        populateBoard(forumBoardDto, (LinearLayout) view.findViewById(R.id.linearLayout1), R.id.groupIcon1, R.id.groupName1);
      }

      // The row was inflated without being attached, so it has to be added here.
      boardLinearLayout.addView(view);
    }
  }

  private void populateBoard(ForumBoardDto forumBoardDto, ViewGroup parentViewGroup, int groupIconId, int groupNameId) {
    // Makes the cell visible whatever visibility its layout starts with.
    parentViewGroup.setVisibility(View.VISIBLE);
    parentViewGroup.setOnClickListener(onBoardClickListener);
    // onBoardClickListener reads this tag to know which board was tapped.
    parentViewGroup.setTag(forumBoardDto);

    NetworkImageView icon = (NetworkImageView) parentViewGroup.findViewById(groupIconId);
    TextView name = (TextView) parentViewGroup.findViewById(groupNameId);

    icon.setDefaultImageResId(R.drawable.default_board_icon, ImageView.ScaleType.CENTER_CROP, CurryManagers.imageLoader);
    // The small thumbnail URL is used; getIconThumbnailUrl must return non-null here.
    icon.setImageUrl(forumBoardDto.getIconThumbnailUrl().getSmall(), CurryManagers.imageLoader);
    name.setText(forumBoardDto.getTitle());
  }
}
