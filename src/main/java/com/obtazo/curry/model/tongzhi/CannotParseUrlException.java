/*
 * Domain error for a URL that cannot be parsed; it carries no data and reports only a fixed i18n
 * message key.
 */
package com.obtazo.curry.model.tongzhi;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.curry.model.DomainException;

// 无法解析url
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public class CannotParseUrlException extends DomainException {
  @JsonCreator
  public CannotParseUrlException() {

  }

  @Override
  public String getI18nKey() {
    return "error_cannot_parse_url";
  }
}
