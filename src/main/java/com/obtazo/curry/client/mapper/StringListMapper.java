/*
 * Casts the decoded result to a list of strings; element types are not checked, and null passes
 * through.
 */
package com.obtazo.curry.client.mapper;

import java.util.List;

public enum StringListMapper implements ResultMapper<List<String>> {
  INSTANCE;

  @SuppressWarnings("unchecked")
  @Override
  public List<String> map(Object result) {
    return (List<String>) result;
  }
}
