/*
 * An immutable pairing of a suggestion's kind (hashtag or board) with its display text, created by
 * the search helper.
 */
package com.obtazo.curry.forum;

public class SearchForumTitle implements SearchSuggestion<SearchForumTitle.SearchForumType> {
    private final SearchForumType type;
    private final String title;

    SearchForumTitle(SearchForumType type, String title) {
        this.type = type;
        this.title = title;
    }

    @Override
    public SearchForumType getType() {
        return type;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public enum SearchForumType {
        HASHTAG, BOARD
    }
}
