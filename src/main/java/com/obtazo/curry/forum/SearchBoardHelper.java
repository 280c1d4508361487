/*
 * Adapts the generic search-view helper to forum site search. Typed text fetches title suggestions
 * from the forum service. Each suggestion is wrapped as a board (GUILD) or game (GAME) entry for
 * its own cursor adapter. A submitted keyword runs the full site search, and sections are turned
 * off with the given hint set in the constructor.
 */
package com.obtazo.curry.forum;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.SearchView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.model.forum.SearchSiteResultDto;
import com.obtazo.curry.model.forum.SearchSiteTitleDto;
import com.obtazo.future.IFuture;

import java.util.List;

public class SearchBoardHelper extends AbstractSearchViewHelper<SearchSiteTitleDto, List<SearchSiteResultDto>, SearchBoardHelper.SearchGuildSuggestion.GuildSuggestion> {

    public SearchBoardHelper(SearchView searchView, SearchResultView<List<SearchSiteResultDto>> searchResultView, String hint) {
        super(searchView, searchResultView);
        // Suggestions are shown as one flat list, without section headers.
        setSectionEnable(false);
        setHint(hint);
    }


    @Override
    protected IFuture<List<SearchSiteTitleDto>> suggest(String query) {
        return CurryManagers.forumDaemon.searchSiteTitles(query);
    }

    @Override
    protected SearchGuildSuggestion getSearchForumTitle(SearchSiteTitleDto searchSiteTitleDto) {
        if (searchSiteTitleDto.isBoard()) {
            return new SearchGuildSuggestion(SearchGuildSuggestion.GuildSuggestion.GUILD,searchSiteTitleDto.getTitle());
        } else {
            return new SearchGuildSuggestion(SearchGuildSuggestion.GuildSuggestion.GAME,searchSiteTitleDto.getTitle());
        }
    }

    @Override
    public IFuture<List<SearchSiteResultDto>> search(String keyword) {
        return CurryManagers.forumDaemon.searchSite(keyword);
    }

    @Override
    CursorAdapter getSuggestionCursorAdapter(Context context, Cursor cursor, boolean autoRequery) {
        return new SearchGuildSuggstionAdapter(context,cursor,autoRequery);
    }

    /**
     * Pairs a suggestion type with its display title; both are final and set once in the
     * constructor.
     */
    public static class SearchGuildSuggestion implements SearchSuggestion<SearchGuildSuggestion.GuildSuggestion> {
        private final GuildSuggestion guildSuggestion;
        private final String title;

        public SearchGuildSuggestion(GuildSuggestion guildSuggestion, String title) {
            this.guildSuggestion = guildSuggestion;
            this.title = title;
        }

        @Override
        public GuildSuggestion getType() {
            return guildSuggestion;
        }

        @Override
        public String getTitle() {
            return title;
        }

        static enum GuildSuggestion {
            GUILD,
            GAME
        }
    }
}
