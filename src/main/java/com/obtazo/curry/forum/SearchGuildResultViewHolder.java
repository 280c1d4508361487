/*
 * Displays one search result row as either a game category or a board, fixed once at construction
 * by isGame. The constructor sets the icon shape and wires the row click to report whichever
 * result was last bound. bind stores the result, then fills the icon, title, description and type
 * badge from the category or the board.
 */
package com.obtazo.curry.forum;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.model.forum.BoardCategoryFullDto;
import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.curry.model.forum.SearchSiteResultDto;
import com.obtazo.volley.toolbox.RoundedNetworkImageView;

public class SearchGuildResultViewHolder extends RecyclerView.ViewHolder {

    private final RoundedNetworkImageView iconImageView;
    private final boolean isGame;
    private final TextView titleTextView;
    private final TextView descriptionTextView;
    private final ImageView typeIconImageView;
    /**
     * Overwritten on every bind, so after recycling the click listener reports the row's current
     * result.
     */
    private SearchSiteResultDto searchSiteResultDto;

    public SearchGuildResultViewHolder(View itemView, boolean isGame,
                                       OnClickListener<SearchSiteResultDto> onClickListener) {
        super(itemView);
        this.isGame = isGame;
        titleTextView = (TextView) itemView.findViewById(R.id.titleTextView);
        descriptionTextView = (TextView) itemView.findViewById(R.id.descriptionTextView);
        typeIconImageView = (ImageView) itemView.findViewById(R.id.typeIconImageView);
        iconImageView = (RoundedNetworkImageView) itemView.findViewById(R.id.iconImageView);
        // Game icons get 10dp rounded corners and board icons square corners; both have no border.
        if (isGame) {
            iconImageView.setRadiusInDp(10);
            iconImageView.setBorderWidthInDp(0);
        } else {
            iconImageView.setRadiusInDp(0);
            iconImageView.setBorderWidthInDp(0);
        }
        // The lambda reads the field when the click happens, so a click before any bind passes
        // null.
        itemView.setOnClickListener(v -> onClickListener.onClick(searchSiteResultDto));
    }

    public void bind(SearchSiteResultDto searchSiteResultDto) {
        this.searchSiteResultDto = searchSiteResultDto;
        // Relies on the adapter having chosen isGame from this same result, where GAME means
        // findCategory was non-null.
        if (isGame) {
            bindGame(searchSiteResultDto.findCategory());
        } else {
            bindBoard(searchSiteResultDto.findBoard());
        }
    }

    private void bindBoard(ForumBoardDto board) {
        // The placeholder is set before the URL, and boards use the medium thumbnail of their
        // icon.
        iconImageView.setDefaultImageResId(R.drawable.default_board_icon, ImageView.ScaleType.CENTER_CROP, CurryManagers.imageLoader);
        iconImageView.setImageUrl(board.getIconThumbnailUrl().resolveMedium(), CurryManagers.imageLoader);
        titleTextView.setText(board.getTitle());
        // Newlines become spaces, so "a\nb" shows as "a b" on a single run of text.
        String description = board.getDescription().replace('\n', ' ');
        descriptionTextView.setText(description);
        typeIconImageView.setImageResource(R.drawable.icon_result_guild);
    }

    private void bindGame(BoardCategoryFullDto categoryFull) {
        iconImageView.setDefaultImageResId(R.drawable.default_board_category_icon, ImageView.ScaleType.CENTER_CROP, CurryManagers.imageLoader);
        // Game rows load the category's original icon URL, while board rows load the medium
        // thumbnail.
        iconImageView.setImageUrl(categoryFull.getCategory().getIconUrl().getOriginal(), CurryManagers.imageLoader);
        titleTextView.setText(categoryFull.getI18nTitle());
        String i18nDescription = categoryFull.getI18nDescription().replace('\n', ' ');
        descriptionTextView.setText(i18nDescription);
        typeIconImageView.setImageResource(R.drawable.icon_result_game);
    }
}
