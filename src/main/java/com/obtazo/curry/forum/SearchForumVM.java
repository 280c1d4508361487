/*
 * Bundles the boards and articles of one search result and stores the lists it is given as they
 * are. Hashtag searches pass an empty board list.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.forum.model.article.Article;
import com.obtazo.curry.forum.model.board.ForumBoard;

import java.util.List;

public class SearchForumVM {
    private final List<ForumBoard> boards;
    private final List<Article> articles;

    public SearchForumVM(List<ForumBoard> boards,
                         List<Article> articles) {
        this.boards = boards;
        this.articles = articles;
    }

    public List<ForumBoard> getBoards() {
        return boards;
    }

    public List<Article> getArticles() {
        return articles;
    }
}
