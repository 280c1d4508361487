/*
 * Declares one no-argument clearFocus method for implementing classes to provide.
 */
package com.obtazo.curry;

public interface SearchViewClearFocusable {
    void clearFocus();
}
