package com.obtazo.curry.model.ads;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.curry.rpc.IDataTransferObject;

import java.util.Date;

/**
 * Type ids use logical names, so the serialized JSON carries a name tag that selects the
 * implementing class when read.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public interface IAdItemDto extends IDataTransferObject {

	Long getAdId();

  /**
   * A max display count less or equal to zero means no display limit.
   */
  boolean isExceedDisplayCount(int currentAdItemDisplayCount);
  boolean isExpire(Date currentTime);
}
