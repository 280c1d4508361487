/*
 * Casts the decoded result to String, passing null through unchanged.
 */
package com.obtazo.curry.client.mapper;

public enum StringMapper implements ResultMapper<String> {
  
  INSTANCE;

  @Override
  public String map(Object result) {
    return (String) result;
  }

}
