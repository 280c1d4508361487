/*
 * Describes a suggestion by its display title and a caller-chosen type.
 */
package com.obtazo.curry.forum;

public interface SearchSuggestion<SuggestionType> {
    String getTitle();
    SuggestionType getType();
}
