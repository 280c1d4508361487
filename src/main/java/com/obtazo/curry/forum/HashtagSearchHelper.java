/*
 * Adapts the generic search-view helper to hashtag search. Suggestions come from the forum
 * daemon's hashtag suggestions, and titles carry the HASHTAG type. A search lists the articles for
 * the tag and wraps them in a SearchForumVM, with null as the first argument and the article list
 * as the second.
 */
package com.obtazo.curry.forum;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.SearchView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.future.IFuture;

import java.util.List;

public class HashtagSearchHelper
		extends AbstractSearchViewHelper<String, SearchForumVM, SearchForumTitle.SearchForumType> {

	public HashtagSearchHelper(SearchView searchView,
			AbstractSearchViewHelper.SearchResultView<SearchForumVM> searchResultView) {
		super(searchView, searchResultView);
	}

	@Override
	protected IFuture<List<String>> suggest(String keyword) {
		return CurryManagers.forumDaemon.suggestHashtags(keyword);
	}

	@Override
	protected SearchForumTitle getSearchForumTitle(String key) {
		return new SearchForumTitle(SearchForumTitle.SearchForumType.HASHTAG, key);
	}

	@Override
	public IFuture<SearchForumVM> search(String keyword) {
		return CurryManagers.forumDaemon.listArticlesForTag(keyword).map(list -> new SearchForumVM(null, list));
	}

	@Override
	CursorAdapter getSuggestionCursorAdapter(Context context, Cursor cursor, boolean autoRequery) {
		// The autoRequery argument is not passed on; the adapter is always built with false.
		return new SearchSuggestionAdapter(context, cursor, false);
	}

}
