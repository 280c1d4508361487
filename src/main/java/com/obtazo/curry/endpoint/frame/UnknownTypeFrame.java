/*
 * Frame type with no fields. Every instance equals every other and all share one fixed hash, so
 * any two instances are interchangeable in sets and maps.
 */
package com.obtazo.curry.endpoint.frame;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public final class UnknownTypeFrame implements IEpFrame {
	private static final long serialVersionUID = -6254722896725479501L;
	
	@Override
	public boolean equals(Object obj) {
		return (obj instanceof UnknownTypeFrame);
	}
	
	@Override
	public int hashCode() {
		return -625472;
	}
	
	@Override
	public String toString() {
		return "UnknownTypeFrame []";
	}
	
}
