/*
 * Checks whether any item from the list's first to last visible position, both inclusive,
 * satisfies the predicate, stopping at the first match.
 */
package com.obtazo.curry.util;

import android.widget.ListView;

import com.obtazo.util.LeanPredicate;

public class ListViewUtils {
	public static boolean existInVisibleItems(ListView listView, LeanPredicate<Object> predicate) {
		int from = listView.getFirstVisiblePosition();
		int end = listView.getLastVisiblePosition();
		for (int i = from; i <= end; i++) {
			Object itemAtPosition = listView.getItemAtPosition(i);
			if (predicate.apply(itemAtPosition)) {
				return true;
			}
		}
		return false;
	}
}
