/*
 * Field-less domain error keyed "forum_deauthorized". Jackson recreates it through the no-argument
 * creator, and as with the base default its i18nValues stay null.
 */
package com.obtazo.curry.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.curry.rpc.LogAsWarn;

@LogAsWarn
@JsonTypeInfo(use=JsonTypeInfo.Id.NAME)
public final class ForumDeauthorizedException extends DomainException {
    private static final long serialVersionUID = 8003507083669420237L;

    @JsonCreator
	public ForumDeauthorizedException() {
        super();
    }

    public String getI18nKey() {
        return "forum_deauthorized";
    }
}
