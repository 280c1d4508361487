/*
 * Domain exception with no fields, tagged LogAsWarn, that reports the fixed translation key
 * "remove_higher_moderator_fail".
 */
package com.obtazo.curry.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.curry.rpc.LogAsWarn;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
@LogAsWarn
public class RemoveHigherModeratorException extends DomainException {

	private static final long serialVersionUID = -1312834L;

	@JsonCreator
	public RemoveHigherModeratorException(){}
	
	@Override
	public String getI18nKey() {
		return "remove_higher_moderator_fail";
	}

	@Override
	public boolean equals(Object obj) {
		// With no state, any two instances are equal, which agrees with the constant hash;
		// instanceof also accepts subclasses.
		return obj instanceof RemoveHigherModeratorException;
	}

	@Override
	public int hashCode() {
		return 1;
	}

	@Override
	public String toString() {
		return "RemoveHigherModeratorException";
	}

}
