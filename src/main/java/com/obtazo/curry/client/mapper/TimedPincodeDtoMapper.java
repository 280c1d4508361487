/*
 * Reads a pincode and its remaining and total lifetime in seconds from a decoded object into a
 * TimedPincodeDto; null input returns null.
 */
package com.obtazo.curry.client.mapper;

import com.obtazo.curry.model.account.TimedPincodeDto;

import java.util.Map;

public enum TimedPincodeDtoMapper implements ResultMapper<TimedPincodeDto> {
  INSTANCE;
  
  @Override
  public TimedPincodeDto map(Object result) {
    TimedPincodeDto dto;
    if (result == null) {
      dto = null;
    } else {
      @SuppressWarnings("unchecked")
      Map<String, Object> map = (Map<String, Object>) result;
      
      // Unboxing to int throws NullPointerException if either seconds key is missing. Note that
      // the constructor takes total before remain.
      int remain = (Integer) map.get("remainSeconds");
      int total = (Integer) map.get("totalSeconds");
      
      dto = new TimedPincodeDto(
        (String) map.get("pincode")
        , total
        , remain
      );
    }
    return dto;
  }

}
