/*
 * Field-less domain error for a board creator who tries to leave. equals accepts any instance of
 * this type or of a subclass, because the class is not final, so hashCode returns a constant to
 * stay consistent with it.
 */
package com.obtazo.curry.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.curry.rpc.LogAsWarn;

@LogAsWarn
@JsonTypeInfo(use=JsonTypeInfo.Id.NAME)
public class CreatorNotAllowLeaveBoardException extends DomainException {
	private static final long serialVersionUID = -912184934L;

	@JsonCreator
	public CreatorNotAllowLeaveBoardException(){
		super();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof CreatorNotAllowLeaveBoardException;
	}

	@Override
	public String getI18nKey() {
		return "creator_not_allow_leave_board";
	}

	@Override
	public int hashCode() {
		return 1;
	}
	
	@Override
	public String toString() {
		return "CreatorNotAllowLeaveBoardException";
	}
}
