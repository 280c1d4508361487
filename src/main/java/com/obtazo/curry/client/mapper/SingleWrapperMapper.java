/*
 * Unwraps a response object by returning the value under a single field name, which is "data"
 * unless another is given.
 */
package com.obtazo.curry.client.mapper;

import java.util.Map;

public class SingleWrapperMapper<T> implements ResultMapper<T> {
  private final String fieldName;
  
  public SingleWrapperMapper() {
    this("data");
  }

  public SingleWrapperMapper(String fieldName) {
    this.fieldName = fieldName;
  }

  @SuppressWarnings("unchecked")
  @Override
  public T map(Object result) {
    Map<String, T> map = (Map<String, T>) result;
    // A null result throws NullPointerException here, unlike the enum mappers; a missing field
    // returns null.
    return map.get(fieldName);
  }
}
