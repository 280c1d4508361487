/*
 * Maps a decoded JSON object keyed by twitter id strings to AccountDto values through
 * AccountDtoMapper, parsing each key into a Long. A null result yields an empty immutable map.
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
public enum TwitterIdAccountDtoMapMapper implements ResultMapper<Map<Long, AccountDto>> {
  INSTANCE;

  @Override
  public Map<Long, AccountDto> map(Object result) {
    Map<Long, AccountDto> results;
    if (result == null) {
      results = Collections.emptyMap();
    } else {
      @SuppressWarnings("unchecked")
      Map<String, Object> list = (Map<String, Object>) result;
      results = new HashMap<Long, AccountDto>();
      for (String twitterId : list.keySet()) {
        @SuppressWarnings("unchecked")
        Map<String, Object> accountMap = (Map<String, Object>) list.get(twitterId);
        AccountDto accountDto = AccountDtoMapper.INSTANCE.map(accountMap);
        // Long.valueOf turns "123" into 123L, but a key such as "abc" throws NumberFormatException
        // and aborts the whole mapping.
        results.put(Long.valueOf(twitterId), accountDto);
      }
    }
    return results;
  }

}
