/*
 * Shows site search results in a RecyclerView, where each row is a GAME or GUILD type depending on
 * whether the result has a category. setSearchResult replaces the whole list and clearResult
 * empties it, and both then redraw every row. Rows are built and bound by
 * SearchGuildResultViewHolder, which also receives the click listener given to the constructor.
 */
package com.obtazo.curry.forum;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtazo.curry.R;
import com.obtazo.curry.model.forum.SearchSiteResultDto;

import java.util.ArrayList;
import java.util.List;

public class SearchGuildAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnClickListener<SearchSiteResultDto> onClickListener;
    private Context context;
    /**
     * The adapter's own list: setSearchResult copies the elements in, so the caller's list object
     * is not kept.
     */
    List<SearchSiteResultDto> searchSiteResultDtos = new ArrayList();

    public SearchGuildAdapter(OnClickListener<SearchSiteResultDto> onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_search_guild_result, parent, false);
        // viewType is the ordinal returned by getItemViewType, so values()[viewType] maps it back;
        // for example 0 is GAME and 1 is GUILD.
        ViewType type = ViewType.values()[viewType];
        return new SearchGuildResultViewHolder(view, type.equals(ViewType.GAME), onClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((SearchGuildResultViewHolder) holder).bind(searchSiteResultDtos.get(position));
    }

    @Override
    public int getItemCount() {
        return searchSiteResultDtos.size();
    }

    @Override
    public int getItemViewType(int position) {
        SearchSiteResultDto searchSiteResultDto = searchSiteResultDtos.get(position);
        // Any result whose findCategory is non-null becomes a GAME row, and any other result a
        // GUILD row; the holder then reads findCategory or findBoard to match.
        return searchSiteResultDto.findCategory() != null ? ViewType.GAME.ordinal() : ViewType.GUILD.ordinal();
    }

    enum ViewType {
        GAME, GUILD
    }

    public void setSearchResult(List<SearchSiteResultDto> result) {
        // Clearing before adding keeps rows from an earlier query from staying next to the new
        // ones.
        searchSiteResultDtos.clear();
        searchSiteResultDtos.addAll(result);
        notifyDataSetChanged();
    }

    public void clearResult() {
        searchSiteResultDtos.clear();
        notifyDataSetChanged();
    }

}
