/*
 * Signals that no account matched a username and keeps that username as its only field. Jackson
 * rebuilds it from the "username" JSON property through the creator and writes it back through the
 * annotated getter, so both directions use the same name.
 */
package com.obtazo.curry.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.curry.rpc.LogAsWarn;

@LogAsWarn
@JsonTypeInfo(use=JsonTypeInfo.Id.NAME)
public final class AccountNotFoundException extends DomainException {

    private static final long serialVersionUID = -5676637640414293820L;
    
    private final String username;

    @JsonCreator
    public AccountNotFoundException(@JsonProperty("username") String username) {
        super();
        this.username = username;
    }

    public String getI18nKey() {
    	return "unknown_exception";
    }
    
    @JsonProperty
    public String getUsername() {
        return this.username;
    }
}
