/*
 * Lists the client-supported countries and filters them by a case-insensitive substring match on
 * the native name. originalData holds the full list and is never changed here; filteredData is
 * what the RecyclerView shows. ItemFilter builds a new result list, and publishResults copies it
 * into filteredData and refreshes every row. A row tap goes through the view holder to the
 * listener with the row's position and its bound country.
 */
package com.obtazo.curry.regist;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.obtazo.curry.R;
import com.obtazo.curry.model.forum.ForumCountry;

import java.util.ArrayList;
import java.util.List;

public class PreferCountryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    public interface OnPreferCountryClickListener {
        void onClick(View view, int position, ForumCountry forumCountry);
    }

    private List<ForumCountry> originalData = ForumCountry.listClientSupported();
    private List<ForumCountry> filteredData = new ArrayList<>();
    private ItemFilter itemFilter = new ItemFilter();
	private final OnPreferCountryClickListener onClickListener;

	public PreferCountryAdapter(OnPreferCountryClickListener onClickListener) {
		this.onClickListener = onClickListener;
        // Starts unfiltered, so every country shows before any query.
        filteredData.addAll(originalData);
	}

	class PreferCountryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		private final OnPreferCountryClickListener clickListener;
		private final TextView textView;

		/**
		 * The item last bound to this row, so a click reports it without indexing filteredData.
		 */
		private ForumCountry forumCountry;

		public PreferCountryViewHolder(View itemView, OnPreferCountryClickListener clickListener) {
			super(itemView);
			this.clickListener = clickListener;
			textView = (TextView)itemView.findViewById(R.id.text);
			itemView.setOnClickListener(this);
		}

		public void onBind(ForumCountry item) {
			this.forumCountry = item;
			this.textView.setText(item.getNativeName());
		}

		@Override
		public void onClick(View v) {
			clickListener.onClick(v, getAdapterPosition(), forumCountry);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		return new PreferCountryViewHolder(inflater.inflate(R.layout.item_prefer_country, parent, false), onClickListener);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Only PreferCountryViewHolder is ever created, so this check just guards the cast.
		if (holder instanceof PreferCountryViewHolder) {
			((PreferCountryViewHolder)holder).onBind(filteredData.get(position));
		}
	}

	@Override
	public int getItemCount() {
		return filteredData.size();
	}

    @Override
    public Filter getFilter() {
        return itemFilter;
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            List<ForumCountry> originalList = originalData;

            // A null or empty query, such as the "" sent when the panel reopens, returns the full
            // list.
            if (constraint != null && constraint.length() > 0) {
                // Both sides are lowercased, so "CAN" becomes "can" and matches a native name like
                // "Canada".
                String filterString = constraint.toString().toLowerCase();
                List<ForumCountry> filterList = new ArrayList<>();

                for (int i = 0; i < originalList.size(); i++) {
                    ForumCountry forumCountry = originalList.get(i);
                    String filterableString = forumCountry.getNativeName();
                    if (filterableString.toLowerCase().contains(filterString)) {
                        filterList.add(forumCountry);
                    }
                }
                results.values = filterList;
                results.count = filterList.size();
            } else {
                // Hands back originalData itself; publishResults copies it, so filteredData never
                // aliases the source list.
                results.values = originalData;
                results.count = originalData.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The result list is never filteredData itself, so clearing before addAll loses no
            // data.
            filteredData.clear();
            filteredData.addAll((List<ForumCountry>) results.values);
            // Refreshes all rows rather than computing per-item changes.
            notifyDataSetChanged();
        }
    }
}
