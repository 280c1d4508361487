/*
 * Marker interface; BaseFragment can require its hosts to implement subtypes.
 */
package com.obtazo.curry;

public interface BaseFragmentCallback {
}
