/*
 * Turns a raw response body into a typed value, possibly throwing IOException.
 */
package com.obtazo.volley.request;

import java.io.IOException;

public interface ByteMapper<T> {
    T map(byte[] byteData) throws IOException;
}
