/*
 * Supplies hashtag suggestions to an AutoCompleteTextView. The Filter's background step only
 * reports whether the text contains '#'. On the UI side, publishResults reads the text before the
 * cursor and takes the word after the last '#'. After Futures.delayed(500) it asks forumDaemon for
 * suggestions, then replaces the hashtags list and refreshes the dropdown. The future field links
 * successive keystrokes: a pending lookup is passed to skipAll before a new one starts, and the
 * field is cleared once results arrive.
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

import java.util.ArrayList;
import java.util.List;

public class HashtagTargetAdapter extends BaseAdapter implements Filterable {
    final AutoCompleteTextView inputEditText;
    private final Filter filter;
    /**
     * Backing list for the dropdown; each completed lookup replaces its contents.
     */
    List<String> hashtags = new ArrayList<>();
    IFuture<Void> future;
    public HashtagTargetAdapter(AutoCompleteTextView hashInputEditText){
        this.inputEditText = hashInputEditText;
        // A threshold of 1 makes the widget filter after a single typed character.
        hashInputEditText.setThreshold(1);
        filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResult = new FilterResults();
                if( constraint == null )
                    filterResult.values = false;
                else {
                    // Runs off the UI thread, so it only records a flag; all reading of the text
                    // happens in publishResults.
                    filterResult.values = constraint.toString().contains("#");
                }
                return filterResult;
            }
            @Override
            protected void publishResults(final CharSequence constraint, FilterResults results ){
                // When the text holds no '#' at all, the list is left as it was.
                if( (boolean)results.values ){
                    if( future != null ) {
                        future.skipAll();
                    }
                    // Example: text "hi #cur" with the cursor at 7 gives beforeAtStr "hi #cur",
                    // '#' at 3, from 4 and trackerString "cur".
                    final int cursor = inputEditText.getSelectionStart();
                    String str = inputEditText.getText().toString();
                    final String beforeAtStr = str.substring(0, cursor);
                    int atMarkPosition = beforeAtStr.lastIndexOf("#");

                    if( atMarkPosition == -1 ){
                        hashtags.clear();
                        notifyDataSetChanged();
                    } else {
                        int from = atMarkPosition + 1;
                        // The cursor sits right after '#', so there is no term yet and the list is
                        // emptied.
                        if( from == beforeAtStr.length() ){
                            hashtags.clear();
                            notifyDataSetChanged();
                        } else {
                            final String trackerString = str.substring(from, beforeAtStr.length());
                            future = Futures.delayed(500);
                            future.flatMap((ignored)->{
                                return CurryManagers.forumDaemon.suggestHashtags(trackerString);
                            }).consume(hashtags->{
                                HashtagTargetAdapter.this.hashtags.clear();
                                HashtagTargetAdapter.this.hashtags.addAll(hashtags);
                                notifyDataSetChanged();
                                // Clearing the field stops the next keystroke from calling skipAll
                                // on a lookup that has already finished.
                                future = null;
                            });
                        }
                    }

                }
            }
            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // The chosen suggestion is inserted as a HashtagCharSequence.
                return new HashtagCharSequence(resultValue.toString());
            }
        };
    }

    @Override
    public int getCount() {
        return hashtags.size();
    }

    @Override
    public String getItem(int position) {
        return hashtags.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id stops matching its item once the list is updated.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;
        HashtagTargetAdapter.ViewHolder holder;
        // Recycled rows keep their ViewHolder, so findViewById runs only when a row is first
        // inflated.
        if( convertView == null ){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hashtag_target, parent, false);

            holder = new HashtagTargetAdapter.ViewHolder();
            holder.nameTextView = (TextView) view.findViewById(R.id.hashtagName);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (HashtagTargetAdapter.ViewHolder)convertView.getTag();
        }
        String hashtag = hashtags.get(position);
        holder.nameTextView.setText(hashtag);
        return view;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    static class ViewHolder {
        TextView nameTextView;
    }
}
