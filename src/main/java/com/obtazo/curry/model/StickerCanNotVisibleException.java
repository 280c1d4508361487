/*
 * Domain exception carrying one sticker code and reporting the fixed translation key
 * "sticker_can_not_visible". The code is set in the constructor, written by Jackson through the
 * final getter, and is the only input to equals, hashCode and toString.
 */
package com.obtazo.curry.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public class StickerCanNotVisibleException extends DomainException{

	private static final long serialVersionUID = 6966408982659303372L;
	
	private final String stickerCode;
	
	/**
	 * Jackson rebuilds the exception here from the "stickerCode" property; the code may be null.
	 */
	@JsonCreator
	public StickerCanNotVisibleException(@JsonProperty("stickerCode")String stickerCode) {
		this.stickerCode = stickerCode;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		StickerCanNotVisibleException other = (StickerCanNotVisibleException) obj;
		// A null code equals only another null code.
		if (stickerCode == null) {
			if (other.stickerCode != null)
				return false;
		} else if (!stickerCode.equals(other.stickerCode))
			return false;
		return true;
	}

	@Override
	public String getI18nKey() {
		return "sticker_can_not_visible";
	}

	/**
	 * Final, so a subclass cannot change the value Jackson writes.
	 */
	@JsonProperty
	public final String getStickerCode() {
		return stickerCode;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((stickerCode == null) ? 0 : stickerCode.hashCode());
		return result;
	}
	
	@Override
	public String toString() {
		return "StickerCanNotVisibleException [stickerCode=" + stickerCode + "]";
	}

}
