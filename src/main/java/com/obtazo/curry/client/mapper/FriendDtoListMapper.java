/*
 * Converts a decoded JSON array of friend entries into FriendDto objects. Each one combines the
 * nested "account" object, mapped by AccountDtoMapper, with the two friend-state strings. A null
 * result yields an empty immutable list.
 */
package com.obtazo.curry.client.mapper;

import com.obtazo.curry.model.account.AccountDto;
import com.obtazo.curry.model.friend.FriendDto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public enum FriendDtoListMapper implements ResultMapper<List<FriendDto>> {
  INSTANCE;
  
  @Override
  public List<FriendDto> map(Object result) {
    List<FriendDto> resultList;
    if (result == null) {
      resultList = Collections.emptyList();
    } else {
      @SuppressWarnings("unchecked")
      List<Map<String, Object>> list = (List<Map<String, Object>>) result;
      resultList = new ArrayList<FriendDto>();
      for (Map<String, Object> map : list) {
        // A missing "account" key gives a FriendDto with a null account rather than an error.
        AccountDto accountDto = AccountDtoMapper.INSTANCE.map(map.get("account"));
        resultList.add(new FriendDto(accountDto, (String) map.get("friendState"), (String) map.get("friendStateBeforeBlock")));
      }
    }
    return resultList;
  }

}
