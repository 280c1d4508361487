/*
 * Holds two fixed int constants, _all as 0 and aliasInBoardDto as 1.
 */
package com.obtazo.curry;

public class BR {
    public static final int _all = 0;
    public static final int aliasInBoardDto = 1;
}
