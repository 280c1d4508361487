/*
 * Supplies @mention candidates to an AutoCompleteTextView. The Filter does no background work.
 * publishResults reads the text before the cursor, takes the term after the last '@' and hands it
 * to the pluggable MentionSearcher; the searcher's future replaces the results list and refreshes
 * the dropdown. A chosen candidate is inserted as a MentionCharSequence that carries both nickname
 * and uid. StaticMentionSearcher is an in-memory searcher that leaves out the current user and
 * matches nicknames by case-insensitive prefix.
 */
package com.obtazo.curry.forum.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.future.Futures;
import com.obtazo.future.IFuture;
import com.obtazo.volley.toolbox.CircleNetworkImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

public class MentionTargetAdapter extends BaseAdapter implements Filterable {

    private final List<Mentionable> results = new ArrayList<>();
    private final Filter filter;
    private MentionSearcher mentionSearcher;

    public MentionTargetAdapter(AutoCompleteTextView inputEditText){
        filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Nothing is computed off the UI thread. publishResults ignores its results
                // argument and reads the text view itself.
                return null;
            }
            @Override
            protected void publishResults(final CharSequence constraint, FilterResults results ){
                int cursor = inputEditText.getSelectionStart();
                String str = inputEditText.getText().toString();
                // Example: text "hi @ta" with the cursor at 6 gives '@' at 3, from 4 and
                // trackerString "ta".
                final String beforeAtStr = str.substring(0, cursor);
                int atMarkPosition = beforeAtStr.lastIndexOf("@");

                if( atMarkPosition == -1 ){
                    MentionTargetAdapter.this.results.clear();
                    notifyDataSetChanged();
                } else {
                    int from = atMarkPosition + 1;
                    // An '@' right before the cursor means there is no term yet, so the list is
                    // emptied.
                    if( from == beforeAtStr.length() ){
                        MentionTargetAdapter.this.results.clear();
                        notifyDataSetChanged();
                    } else {
                        final String trackerString = str.substring(from, beforeAtStr.length());
                        // With no searcher set, typing after '@' leaves the current results as
                        // they were.
                        if (mentionSearcher != null) {
                            // The results list is replaced whenever this search's future
                            // completes.
                            mentionSearcher.search(trackerString).consume(mentionables->{
                                MentionTargetAdapter.this.results.clear();
                                MentionTargetAdapter.this.results.addAll(mentionables);
                                notifyDataSetChanged();
                            });
                        }
                    }
                }
            }
            @Override
            public CharSequence convertResultToString(Object resultValue) {
                Mentionable mentionable = (Mentionable) resultValue;
                // The inserted text carries the uid along with the visible nickname.
                return new MentionCharSequence(mentionable.getNickname(), mentionable.getUid());
            }
        };
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public Object getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        if( convertView == null ){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mention_target, parent, false);

            holder = new ViewHolder();
            holder.iconView = (CircleNetworkImageView) view.findViewById(R.id.candidateIconImageView);
            holder.nameTextView = (TextView) view.findViewById(R.id.candidateNameTextView);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder)convertView.getTag();
        }
        Mentionable mentionable = (Mentionable) getItem(position);
        holder.nameTextView.setText(mentionable.getNickname());
        holder.iconView.setImageUrl(mentionable.getThumbnailUrl(), CurryManagers.imageLoader);
        return view;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * The searcher can be swapped at any time. The new one is used from the next filtering pass,
     * and the dropdown is refreshed at once.
     */
    public void setMentionSearcher(MentionSearcher mentionSearcher) {
        this.mentionSearcher = mentionSearcher;
        notifyDataSetChanged();
    }

    static class ViewHolder {
        CircleNetworkImageView iconView;
        TextView nameTextView;
    }

    /**
     * Returns a future of candidates that match the typed term; the adapter consumes it to refresh
     * the list.
     */
    public interface MentionSearcher {
        IFuture<List<Mentionable>> search(String term);
    }

    /**
     * Searches a fixed set held in a LinkedHashSet, which keeps the input order and drops
     * duplicates according to Mentionable's equality.
     */
    public static class StaticMentionSearcher implements MentionSearcher {
        private final LinkedHashSet<Mentionable> mentionables = new LinkedHashSet<>();

        public StaticMentionSearcher(List<Mentionable> mentionables) {
            Iterator<Mentionable> iterator = mentionables.iterator();
            // Removes the current user's entries from the caller's own list. That list must allow
            // removal, and it stays changed after construction.
            while(iterator.hasNext()) {
                Mentionable mentionable = iterator.next();
                if( CurryManagers.pref.isMe(mentionable.getUid()) ) {
                    iterator.remove();
                }
            }
            this.mentionables.removeAll(mentionables); // 一度消す（上書きするため）
            this.mentionables.addAll(mentionables);
        }

        @Override
        public IFuture<List<Mentionable>> search(String term) {
            List<Mentionable> results = new ArrayList<>();
            for (Mentionable mentionable : mentionables) {
                String nickname = mentionable.getNickname();
                // Case-insensitive prefix match: the term "ta" finds "Tabby" and "tango" but not
                // "Otaku", and an empty term matches everyone.
                if( nickname.toLowerCase().startsWith(term.toLowerCase()) ) {
                    results.add(mentionable);
                }
            }
            // The matches are wrapped with Futures.value; no asynchronous work is done.
            return Futures.value(results);
        }
    }
}
