/*
 * Field-less domain error for failed email authentication. Equality is by type only: equals
 * accepts any instance of this type or of a subclass, and the constant hashCode of 1 keeps
 * hash-based collections consistent with that.
 */
package com.obtazo.curry.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * <b>For Email Auth.</b>
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public class EmailAuthenticationException extends DomainException {
	private static final long serialVersionUID = 1853436169890L;
	
	@JsonCreator
	public EmailAuthenticationException(){
		super();
	}

    public String getI18nKey() {
        return "email_authentication_exception";
    }

	@Override
	public boolean equals(Object obj) {
		return obj instanceof EmailAuthenticationException;
	}
	
	@Override
	public int hashCode() {
		return 1;
	}
	
	@Override
	public String toString() {
		return "EmailAuthenticationException";
	}
}
