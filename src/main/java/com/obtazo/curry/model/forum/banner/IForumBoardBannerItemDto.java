package com.obtazo.curry.model.forum.banner;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.curry.rpc.IDataTransferObject;

/**
 * A banner item shown on a board. Type ids use logical names, so the JSON carries the simple
 * class name of the implementation. It is read through this interface, so every implementation
 * must be listed in JsonSubTypes.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
@JsonSubTypes({ @JsonSubTypes.Type(ButtonBannerItemDto.class) })
public interface IForumBoardBannerItemDto extends IDataTransferObject {
}
