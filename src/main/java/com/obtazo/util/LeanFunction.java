package com.obtazo.util;

/**
 * light weight Function for CollectionsLean<br/>
 */
public interface LeanFunction<F, T> {

	/**
	 * CollectionsLean.transform calls this once per element, in list order.
	 */
	T apply(F f);
}
