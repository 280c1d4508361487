/*
 * Reports a failed public channel subscription. It carries no fields and is built through the
 * implicit no-argument constructor.
 */
package com.obtazo.curry.model;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeInfo.Id;

@JsonTypeInfo(use = Id.NAME)
public class PubChannelSubscribeException extends DomainException {

	private static final long serialVersionUID = 6490383553824023333L;

	@Override
	public String getI18nKey() {
		return "pub_channel_subscribe_fail";
	}

}
