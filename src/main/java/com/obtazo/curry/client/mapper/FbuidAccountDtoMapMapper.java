/*
 * Maps a decoded JSON object keyed by fbuid strings to AccountDto values through AccountDtoMapper,
 * keeping the string keys. A null result yields an empty immutable map.
 */
package com.obtazo.curry.client.mapper;

import com.obtazo.curry.model.account.AccountDto;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * mapper for json of type { key:keyType, value:{ n:i, ...} }
 *
 */
public enum FbuidAccountDtoMapMapper implements ResultMapper<Map<String, AccountDto>> {
  INSTANCE;

  @Override
  public Map<String, AccountDto> map(Object result) {
    Map<String, AccountDto> results;
    if (result == null) {
      results = Collections.emptyMap();
    } else {
      @SuppressWarnings("unchecked")
      Map<String, Object> list = (Map<String, Object>) result;
      results = new HashMap<String, AccountDto>();
      // Each key's value is looked up again inside the loop. A key whose value is null maps to a
      // null AccountDto, and a non-object value throws ClassCastException.
      for (String fbuid : list.keySet()) {
        @SuppressWarnings("unchecked")
        Map<String, Object> accountMap = (Map<String, Object>) list.get(fbuid);
        AccountDto accountDto = AccountDtoMapper.INSTANCE.map(accountMap);
        results.put(fbuid, accountDto);
      }
    }
    return results;
  }

}
