/*
 * Supplies suggestions and results for the forum search box. A key that starts with "#" after
 * trimming is treated as a hashtag only. Any other key fetches hashtag suggestions and board
 * titles in parallel and merges them. search follows the same split: a "#" key returns the
 * articles for that tag with an empty board list, and a plain key returns matching boards together
 * with the articles for that tag.
 */
package com.obtazo.curry.forum;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.SearchView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.forum.model.article.Article;
import com.obtazo.curry.forum.model.board.ForumBoard;
import com.obtazo.curry.model.forum.BoardTitleDto;
import com.obtazo.future.Futures;
import com.obtazo.future.IFuture;

import java.util.ArrayList;
import java.util.List;

public class SearchForumHelper extends AbstractSearchViewHelper<SearchForumTitle, SearchForumVM, SearchForumTitle.SearchForumType> {

    public SearchForumHelper(SearchView searchView, AbstractSearchViewHelper.SearchResultView<SearchForumVM> searchResultView) {
        super(searchView, searchResultView);

    }

    @Override
    protected IFuture<List<SearchForumTitle>> suggest(String key) {
        IFuture<List<SearchForumTitle>> future;
        // Example: "  #food " trims to "#food", so suggestions are asked for "food".
        if (key.trim().startsWith("#")) {
            String hashtagContent = key.trim().substring(1);
            future = getHashtagFuture(hashtagContent);
        } else {
            IFuture<List<SearchForumTitle>> boardTitles = CurryManagers.forumDaemon.searchBoardTitles(key).map((List<BoardTitleDto> boardTitleDtos) -> {
                List<SearchForumTitle> titles = new ArrayList<>();

                for (BoardTitleDto boardTitleDto : boardTitleDtos) {
                    titles.add(new SearchForumTitle(SearchForumTitle.SearchForumType.BOARD, boardTitleDto.getTitle()));
                }
                return titles;
            });

            // hashtag suggestions first, followed by board titles
            future = Futures.wait(getHashtagFuture(key), boardTitles).map(lists -> {
                // Futures.wait returns results in the order the futures were passed: index 0 holds
                // hashtags and index 1 holds boards. The hashtag list is reused, and the board
                // titles are appended to it in place.
                List<SearchForumTitle> titles = (List<SearchForumTitle>) ((List) lists).get(0);
                titles.addAll((List<SearchForumTitle>) ((List) lists).get(1));
                return titles;
            });
        }
        return future;
    }

    /**
     * Each returned string becomes a HASHTAG-type suggestion.
     */
    private IFuture<List<SearchForumTitle>> getHashtagFuture(String key) {
        return CurryManagers.forumDaemon.suggestHashtags(key).map((List<String> strings) -> {
            List<SearchForumTitle> titles = new ArrayList<>();

            for (String str : strings) {
                titles.add(new SearchForumTitle(SearchForumTitle.SearchForumType.HASHTAG, str));
            }
            return titles;
        });
    }

    @Override
    CursorAdapter getSuggestionCursorAdapter(Context context, Cursor cursor, boolean autoRequery) {
        // The autoRequery argument is not forwarded; the adapter is always built with false.
        return new SearchSuggestionAdapter(context, cursor, false);
    }

    @Override
    protected SearchForumTitle getSearchForumTitle(SearchForumTitle o) {
        // Suggestions are already SearchForumTitle objects, so they are returned unchanged.
        return o;
    }

    @Override
    public IFuture<SearchForumVM> search(String key) {
        if (key.trim().startsWith("#")) {
            String keyWithoutTag = key.trim().substring(1);
            // Example: "#food" lists the articles for "food" and pairs them with an empty board
            // list.
            return CurryManagers.forumDaemon.listArticlesForTag(keyWithoutTag).map(articles -> new SearchForumVM(new ArrayList<>(), articles));
        } else {
            // The untrimmed key is used both as the board query and as the tag. Results come back
            // with boards at index 0 and articles at index 1.
            return Futures.wait(CurryManagers.forumDaemon.searchForumBoards(key),
                    CurryManagers.forumDaemon.listArticlesForTag(key))
                    .map(result -> {
                        List<ForumBoard> forumBoards = (List<ForumBoard>) ((List) result).get(0);
                        List<Article> articles = (List<Article>) ((List) result).get(1);
                        return new SearchForumVM(forumBoards, articles);
                    });
        }
    }
}
