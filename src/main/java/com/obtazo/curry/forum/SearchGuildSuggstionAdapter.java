/*
 * Fills the guild search suggestion list from a Cursor, with one row layout for every suggestion.
 * Each row shows the text from column 1 and a game or guild icon chosen by the GuildSuggestion
 * ordinal in column 2.
 */
package com.obtazo.curry.forum;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtazo.curry.R;

public class SearchGuildSuggstionAdapter extends CursorAdapter {
    private final LayoutInflater cursorInflater;

    public SearchGuildSuggstionAdapter(Context context, Cursor c,
                                  boolean autoRequery) {
        super(context, c, autoRequery);
        cursorInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Every row uses the same layout, so any recycled view fits any suggestion.
        return cursorInflater.inflate(R.layout.item_search_guild_suggestion, parent, false);
    }
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView title = (TextView) view.findViewById(R.id.title);
        ImageView typeIconImageView = (ImageView) view.findViewById(R.id.typeIcon);

        // Column 2's int indexes the enum values; a number outside 0 to count minus one throws
        // ArrayIndexOutOfBoundsException.
        SearchBoardHelper.SearchGuildSuggestion.GuildSuggestion type =
                SearchBoardHelper.SearchGuildSuggestion.GuildSuggestion.values()[cursor.getInt(2)];
        String query = cursor.getString(1);
        // Both branches set the same title text; only the icon differs by type.
        if (type == SearchBoardHelper.SearchGuildSuggestion.GuildSuggestion.GAME) {
            title.setText(query);
            typeIconImageView.setImageResource(R.drawable.icon_suggestion_game);
        } else {
            title.setText(query);
            typeIconImageView.setImageResource(R.drawable.icon_suggestion_guild);
        }
    }
}
