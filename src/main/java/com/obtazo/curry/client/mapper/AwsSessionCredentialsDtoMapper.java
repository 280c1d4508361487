/*
 * Copies the four credential fields from a decoded JSON object into an AwsSessionCredentialsDto,
 * returning null for null input.
 */
package com.obtazo.curry.client.mapper;

import com.obtazo.aws.AwsSessionCredentialsDto;

import java.util.Map;

public enum AwsSessionCredentialsDtoMapper implements ResultMapper<AwsSessionCredentialsDto> {
  INSTANCE;

  @Override
  public AwsSessionCredentialsDto map(Object result) {
    AwsSessionCredentialsDto dto;
    if (result == null) {
      dto = null;
    } else {
      @SuppressWarnings("unchecked")
      Map<String, Object> map = (Map<String, Object>) result;
      
      // expiration is cast straight to Long, so a value decoded as Integer throws
      // ClassCastException; a missing key passes null through.
      dto = new AwsSessionCredentialsDto(
        (String) map.get("accessKeyId")
        , (String) map.get("secretAccessKey")
        , (String) map.get("sessionToken")
        , (Long) map.get("expiration")
      );
    }
    return dto;
  }

}
