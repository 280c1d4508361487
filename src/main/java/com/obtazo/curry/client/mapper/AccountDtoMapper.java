/*
 * Builds one AccountDto from a decoded JSON object map, casting each field to its expected type
 * and filling defaults for missing flags and time. The list and map mappers in this package call
 * it once per element, and null input returns null.
 */
package com.obtazo.curry.client.mapper;

import com.obtazo.curry.model.account.AccountDto;
import com.obtazo.curry.model.thumbor.ThumbnailUrl;

import java.util.Map;

public enum AccountDtoMapper implements ResultMapper<AccountDto> {
  INSTANCE;

  @Override
  public AccountDto map(Object result) {
    AccountDto dto;
    if (result == null) {
      dto = null;
    } else {
      @SuppressWarnings("unchecked")
      Map<String, Object> map = (Map<String, Object>) result;
      Boolean iconExists = (Boolean) map.get("iconExists");
      Boolean isBroadcaster = (Boolean) map.get("isBroadcaster");
      // Read as Number so that an Integer or a Long value is accepted alike; longValue() widens
      // either one.
      Number lastUpdateTime = (Number) map.get("lastUpdateTime");
      
      ThumbnailUrl thumbnailUrl;
      // The thumbnail is built only when the key holds a value; otherwise the DTO carries a null
      // thumbnail.
      if (map.get("thumbnailUrl") != null) {
        @SuppressWarnings("unchecked")
        Map<String, String> data = (Map<String, String>) map.get("thumbnailUrl");
        // Each size key that is missing leaves a null in that slot of the ThumbnailUrl.
        thumbnailUrl = new ThumbnailUrl(data.get("original"), data.get("small"), data.get("small2"), data.get("medium"));
      } else {
        thumbnailUrl = null;
      }
      
      // A missing iconExists or isBroadcaster becomes false and a missing lastUpdateTime becomes
      // 0, while absent string fields stay null. A value of the wrong type throws
      // ClassCastException.
      dto = new AccountDto(
        (String) map.get("uid")
        , (String) map.get("nickname")
        , (String) map.get("username")
        , iconExists == null ? false : iconExists
        , lastUpdateTime == null ? 0 : lastUpdateTime.longValue()
        , isBroadcaster == null ? false : isBroadcaster
        , (String) map.get("currygaId")
        , thumbnailUrl
      );
    }
    return dto;
  }

}
