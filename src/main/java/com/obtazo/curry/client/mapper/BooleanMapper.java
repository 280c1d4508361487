/*
 * Casts the decoded result to Boolean; null passes through unchanged.
 */
package com.obtazo.curry.client.mapper;

public enum BooleanMapper implements ResultMapper<Boolean> {
  INSTANCE;

  @Override
  public Boolean map(Object result) {
    return (Boolean) result;
  }

}
