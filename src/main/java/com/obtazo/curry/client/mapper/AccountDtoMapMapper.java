/*
 * Converts a decoded JSON object whose values are account objects into a map from the same string
 * keys to AccountDto, each value going through AccountDtoMapper. A null result gives an empty
 * immutable map.
 */
package com.obtazo.curry.client.mapper;

import com.obtazo.curry.model.account.AccountDto;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public enum AccountDtoMapMapper implements ResultMapper<Map<String, AccountDto>> {
  INSTANCE;
    
  @Override
  public Map<String, AccountDto> map(Object result) {
    Map<String, AccountDto> results;
    if (result == null) {
      results = Collections.emptyMap();
    } else {
      @SuppressWarnings("unchecked")
      Map<String, Map<String, Object>> list = (Map<String, Map<String, Object>>) result;
      // Non-null input gets a new HashMap, so the source key order is not kept.
      results = new HashMap<String, AccountDto>();
      Set<Map.Entry<String, Map<String, Object>>> entrySet = list.entrySet();
      for (Map.Entry<String, Map<String, Object>> entry : entrySet) {
        // A key whose value is null maps to a null AccountDto rather than being skipped.
        Map<String, Object> value = entry.getValue();
        AccountDto accountDto = AccountDtoMapper.INSTANCE.map(value);
        results.put(entry.getKey(), accountDto);
      }
    }
    return results;
  }

}
