/*
 * Field-less domain error for reaching the board voting limit. Its no-argument creator lets
 * Jackson rebuild it from the type name alone, and i18nValues stays null.
 */
package com.obtazo.curry.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.curry.rpc.LogAsWarn;

@LogAsWarn
@JsonTypeInfo(use=JsonTypeInfo.Id.NAME)
public final class BoardVotingLimitException extends DomainException {
    private static final long serialVersionUID = 94156083669420237L;

    @JsonCreator
	public BoardVotingLimitException() {
        super();
    }

    public String getI18nKey() {
        return "board_voting_limit";
    }
}
