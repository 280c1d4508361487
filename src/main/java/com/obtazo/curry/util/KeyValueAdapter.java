/*
 * Serves a fixed string array to a list: the count and items index the array directly, and each
 * row is a reusable TextView.
 */
package com.obtazo.curry.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Lists fixed strings, one simple text row each, for dialog pickers; the item id is the position.
 */
public class KeyValueAdapter extends BaseAdapter {

	private final String[] items;

	public KeyValueAdapter(String[] items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public String getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is a row this adapter returned earlier, so the cast to TextView holds; when
		// it is null, a new row is inflated with parent for layout params but not attached.
		TextView textView = (TextView) convertView;
		if (textView == null) {
			textView = (TextView) LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		textView.setText(items[position]);
		return textView;
	}
}
