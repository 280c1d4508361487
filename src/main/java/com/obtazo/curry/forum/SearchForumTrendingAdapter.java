/*
 * Holds trending tag strings without the "#", shows each one as "#tag" in hashtag styling, and
 * reports taps with the bare tag. addAll appends a page and reset clears the list; both redraw
 * everything.
 */
package com.obtazo.curry.forum;

import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtazo.curry.R;
import com.obtazo.curry.forum.widget.HashtagSpan;

import java.util.ArrayList;
import java.util.List;

public class SearchForumTrendingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final OnClickListener<String> onClickListener;

    public SearchForumTrendingAdapter(OnClickListener<String> onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Kept in arrival order. Duplicates across pages are not removed.
     */
    private List<String> tags = new ArrayList<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_trending, parent, false);
        return new SearchForumTrendingHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String tag = tags.get(position);
        // Holders of other types are left unbound; onCreateViewHolder only creates this type.
        if (holder instanceof SearchForumTrendingHolder) {
            SearchForumTrendingHolder trendingHolder = (SearchForumTrendingHolder) holder;
            trendingHolder.bind(tag);
        }
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    public void addAll(List<String> items) {
        tags.addAll(items);
        // Redraws every row, not just the appended range.
        notifyDataSetChanged();
    }

    public void reset(){
        tags.clear();
        notifyDataSetChanged();
    }

    class SearchForumTrendingHolder extends RecyclerView.ViewHolder {
        public SearchForumTrendingHolder(View itemView) {
            super(itemView);
        }

        public void bind(String tag) {
            TextView title = (TextView) itemView.findViewById(R.id.title);
            // Example: "food" becomes "#food", and the span covers characters 0 to 5, including
            // the "#".
            String tagWithHashtag = "#" + tag;
            SpannableString spannableString = new SpannableString(tagWithHashtag);
            spannableString.setSpan(new HashtagSpan(itemView.getContext()), 0, tagWithHashtag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            title.setText(spannableString);
            // The listener receives the tag without "#". It is reset on every bind because holders
            // are reused for other positions.
            itemView.setOnClickListener(v -> onClickListener.onClick(tag));
        }
    }
}
