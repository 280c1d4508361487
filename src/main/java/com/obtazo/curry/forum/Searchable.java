/*
 * Lets a component take a search query and run the search.
 */
package com.obtazo.curry.forum;

public interface Searchable {
    void submitSearch(String query);
}
