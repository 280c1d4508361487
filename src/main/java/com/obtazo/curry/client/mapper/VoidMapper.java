/*
 * Discards the response body and returns null, for calls whose result is not used.
 */
package com.obtazo.curry.client.mapper;

public enum VoidMapper implements ResultMapper<Void> {
  INSTANCE;

  @Override
  public Void map(Object result) {
    return null;
  }

}
