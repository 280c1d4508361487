/*
 * Converts a raw decoded response value into a typed result; the mappers shown here each implement
 * this one method.
 */
package com.obtazo.curry.client.mapper;

public interface ResultMapper<T> {

  T map(Object result);

}
