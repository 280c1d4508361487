/*
 * Field-less domain error for failed Google authentication. equals accepts any instance of this
 * type or of a subclass, so hashCode is fixed at 1, and toString prints only the class's simple
 * name.
 */
package com.obtazo.curry.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public class GoogleAuthenticationException extends DomainException {
	private static final long serialVersionUID = 183456160889890L;

	@JsonCreator
	public GoogleAuthenticationException(){
		super();
	}

	public String getI18nKey() {
		return "google_authentication_exception";
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof GoogleAuthenticationException;
	}
	
	@Override
	public int hashCode() {
		return 1;
	}

	@Override
	public String toString() {
		return "GoogleAuthenticationException";
	}

}
