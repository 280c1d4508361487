/*
 * Callback that hands one value of type T to onProperty.
 */
package com.obtazo.curry.chat.paint;

interface OnPropertyListener<T> {
	
	void onProperty(T t);

}
