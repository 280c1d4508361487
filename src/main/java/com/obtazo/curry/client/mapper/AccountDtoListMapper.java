/*
 * Turns a decoded JSON array of account objects into a list of AccountDto, passing each element to
 * AccountDtoMapper. A null result gives an empty immutable list rather than null.
 */
package com.obtazo.curry.client.mapper;

import com.obtazo.curry.model.account.AccountDto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public enum AccountDtoListMapper implements ResultMapper<List<AccountDto>> {
  INSTANCE;
  
  @Override
  public List<AccountDto> map(Object result) {
    List<AccountDto> resultList;
    if (result == null) {
      resultList = Collections.emptyList();
    } else {
      @SuppressWarnings("unchecked")
      List<Map<String, Object>> list = (List<Map<String, Object>>) result;
      resultList = new ArrayList<AccountDto>();
      // Element order is kept. A null element becomes a null entry, because AccountDtoMapper
      // returns null for null input.
      for (Map<String, Object> map : list) {
        resultList.add(AccountDtoMapper.INSTANCE.map(map));
      }
    }
    return resultList;
  }

}
