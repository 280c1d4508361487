/*
 * Common interface for system notice transfer objects; the type annotation lets Jackson pick the
 * concrete class by name.
 */
package com.obtazo.curry.notice;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.curry.rpc.IDataTransferObject;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public interface ISystemNoticeDto extends IDataTransferObject {

  public abstract String getSystemId();

  public abstract String getTitle();

}
