/*
 * Fills a forum search suggestion list from a Cursor that mixes section headers with entries.
 * Column 3 marks a row as a header (1) or an entry, column 2 holds a SearchForumType ordinal and
 * column 1 the text. newView and getItemViewType both read column 3, so headers and entries are
 * recycled separately.
 */
package com.obtazo.curry.forum;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtazo.curry.R;
import com.obtazo.curry.forum.widget.HashtagSpan;

public class SearchSuggestionAdapter  extends CursorAdapter {
    private final LayoutInflater cursorInflater;

    public SearchSuggestionAdapter(Context context, Cursor c,
                                   boolean autoRequery) {
        super(context, c, autoRequery);
        cursorInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        int viewType = cursor.getInt(3);
        // Only the value 1 gets the header layout; every other value gets the entry layout.
        if (viewType == 1) { // section
            return cursorInflater.inflate(R.layout.item_search_suggestion_section, parent, false);
        } else {
            return cursorInflater.inflate(R.layout.item_search_suggestion, parent, false);
        }
    }
    private int getItemViewType(Cursor cursor) {
        return cursor.getInt(3);
    }

    @Override
    public int getItemViewType(int position) {
        // CursorAdapter.getItem moves the cursor to this position, so column 3 is read from this
        // row.
        Cursor cursor = (Cursor) getItem(position);
        return getItemViewType(cursor);
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two layouts; the view types returned must lie below this count, so column 3
        // may hold only 0 or 1.
        return 2;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView title = (TextView) view.findViewById(R.id.title);

        int section = cursor.getInt(3);
        SearchForumTitle.SearchForumType type = SearchForumTitle.SearchForumType.values()[cursor.getInt(2)];
        // Headers show a fixed label by type: HASHTAG gets the hashtag tab text and BOARD gets the
        // boards tab text.
        if (section == 1) {
            switch (type) {
                case HASHTAG:
                    title.setText(R.string.search_tab_hashtag);
                    break;
                case BOARD:
                    title.setText(R.string.search_tab_boards);
                    break;
            }
        } else {
            String query = cursor.getString(1);
            if (type == SearchForumTitle.SearchForumType.HASHTAG) {
                // Hashtag entries get a "#" prefix, and the span covers the whole string, so
                // "food" shows as a styled "#food".
                String fullTag = "#" + query;
                SpannableString spanString = new SpannableString(fullTag);
                spanString.setSpan(new HashtagSpan(context), 0, fullTag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                title.setText(spanString);
            } else {
                title.setText(query);
            }
        }
    }
}
