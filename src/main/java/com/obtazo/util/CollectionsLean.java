package com.obtazo.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Provide Collection utilities with Android Compatibility<br/>
 */
public class CollectionsLean {

	/**
	 * Returns true if at least one element in coll1 is also in coll2. 
	 * Works only for list, may have performance trouble for large lists
	 */
	public static boolean containsAny(List<?> coll1, List<?> coll2) {
		// Iterates the shorter list and calls contains on the other; equal sizes iterate coll2. An
		// empty list gives false.
		if (coll1.size() < coll2.size()) {
			for (Object item : coll1) {
				if (coll2.contains(item)) {
					return true;
				}
			}
			return false;

		} else {
			for (Object item : coll2) {
				if (coll1.contains(item)) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * return true if predicate has found in iterable
	 */
	public static <T> boolean hasAny(Iterable<T> items, LeanPredicate<T> predicate) {
		// An item that is itself null and matches the predicate still makes this return false.
		return findFirst(items, predicate) != null;
	}
	
	/**
	 * return one which predicate is satisfied
	 */
	public static <T> T findFirst(Iterable<T> items, LeanPredicate<T> predicate) {
		Iterator<T> iterator = items.iterator();
		while (iterator.hasNext()) {
			T item = iterator.next();
			if (predicate.apply(item)) {
				return item;
			}
		}
		// No match and a matching null element both return null.
		return null;
	}

	/**
	 * Example with n=2: five items give [[a,b],[c,d],[e]]. Four items give [[a,b],[c,d],[]],
	 * ending in an empty list, and an empty list gives [[]].
	 */
	public static <T> List<List<T>> partition(List<T> list, int n) {
		DesignContract.preCondition(n > 0, "partition size must > 0");
		
		List<List<T>> partitions = new ArrayList<List<T>>();
		List<T> sub = new ArrayList<T>();
		partitions.add(sub);
		
		for(T item: list) {
			sub.add(item);
			if (sub.size() == n) {
				sub = new ArrayList<T>();
				partitions.add(sub);
			}
		}
		
		return partitions;
	}

	/** Sort a Map base on Entries */
	public static <K, V extends Comparable<? super V>> Map<K, V> sortMap(
			Map<K, V> map, Comparator<Map.Entry<K, V>> comparator) {
		List<Map.Entry<K, V>> list =
				new LinkedList<Map.Entry<K, V>>(map.entrySet());

		Collections.sort(list, comparator);

		// LinkedHashMap keeps the order set by the comparator. A duplicate key would keep the last
		// value in its first position.
		Map<K, V> result = new LinkedHashMap<K, V>();
		for (Map.Entry<K, V> entry : list) {
			result.put(entry.getKey(), entry.getValue());
		}
		return result;
	}
	
	public static <F, T> List<T> transform(List<F> list, LeanFunction<F, T> function) {
		// Output has the same size and order as the input.
		List<T> ret = new ArrayList<T>(list.size());
		for (F item : list) {
			ret.add(function.apply(item));
		}
		return ret;
	}
	
	private CollectionsLean() {
	}

}
