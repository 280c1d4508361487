package com.obtazo.util;

/**
 * light weight Predicate for CollectionsLean<br/>
 */
public interface LeanPredicate<T> {

	/**
	 * findFirst stops at the first element for which this returns true.
	 */
	boolean apply(T t);
}
