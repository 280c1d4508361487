/*
 * Screen that shows one game category's icon, localized title and description, and its board,
 * member and article counts. The caller builds the launch intent with CreateIntent.of, which
 * stores the whole BoardCategoryFullDto as a serializable extra. onLoggedInCreate reads it back
 * through CreateIntent.getBoardCategoryFullDto under the same key, fills the views and also uses
 * the title for the toolbar.
 */
package com.obtazo.curry.forum.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtazo.curry.BaseActivity;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.model.forum.BoardCategoryCreditDto;
import com.obtazo.curry.model.forum.BoardCategoryDto;
import com.obtazo.curry.model.forum.BoardCategoryFullDto;
import com.obtazo.volley.toolbox.RoundedNetworkImageView;

public class GameInfoActivity extends BaseActivity {
    @Override
    protected void onLoggedInCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_game_info);
        // Expects an intent made by CreateIntent.of. If the extras or the DTO are missing, the
        // calls below throw.
        Bundle extras = getIntent().getExtras();
        BoardCategoryFullDto boardCategory = CreateIntent.getBoardCategoryFullDto(extras);

        BoardCategoryDto category = boardCategory.getCategory();
        BoardCategoryCreditDto credit = boardCategory.getCredit();

        RoundedNetworkImageView gameInfoIconImageView = (RoundedNetworkImageView) findViewById(R.id.gameInfoIcon);
        gameInfoIconImageView.setDefaultImageResId(R.drawable.default_board_category_icon, ImageView.ScaleType.FIT_CENTER, CurryManagers.imageLoader);
        gameInfoIconImageView.setImageUrl(category.getIconUrl().getOriginal(), CurryManagers.imageLoader);

        TextView gameInfoNameTextView = (TextView) findViewById(R.id.gameInfoName);
        gameInfoNameTextView.setText(boardCategory.getI18nTitle());

        TextView gameInfoDetailTextView = (TextView) findViewById(R.id.gameInfoDetail);
        gameInfoDetailTextView.setText(boardCategory.getI18nDescription());

        TextView gameGuildCountTextView = (TextView) findViewById(R.id.gameGuildCount);
        // The counts go through String.valueOf because TextView.setText with an int would treat
        // the number as a string resource id.
        gameGuildCountTextView.setText(String.valueOf(credit.getBoardCount()));

        TextView gameMemberCountTextView = (TextView) findViewById(R.id.gameMemberCount);
        gameMemberCountTextView.setText(String.valueOf(credit.getBoardMemberCount()));

        TextView gameArticleCountTextView = (TextView) findViewById(R.id.gameArticleCount);
        gameArticleCountTextView.setText(String.valueOf(credit.getArticleCount()));

        setToolBarTitle(boardCategory.getI18nTitle());
    }

    public static class CreateIntent {
        /**
         * The writer and the reader below share this key; changing it in only one place breaks the
         * round trip.
         */
        private static final String BOARD_CATEGORY_FULL_DTO_KEY = "BoardCategoryFullKey";

        public static BoardCategoryFullDto getBoardCategoryFullDto(Bundle bundle) {
            // Returns null when the key is absent, and the cast throws if an object of another
            // type was stored under it.
            return (BoardCategoryFullDto) bundle.getSerializable(BOARD_CATEGORY_FULL_DTO_KEY);
        }

        public static Intent of(Context context, BoardCategoryFullDto boardCategoryFullDto) {
            Intent intent = new Intent(context, GameInfoActivity.class);
            intent.putExtra(BOARD_CATEGORY_FULL_DTO_KEY, boardCategoryFullDto);
            return intent;
        }
    }
}
