/*
 * Reports that an email address is already registered and keeps that address. Jackson uses the
 * "email" name in both directions, and equals, hashCode and toString all depend on the address
 * alone.
 */
package com.obtazo.curry.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.curry.rpc.LogAsWarn;

@LogAsWarn
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public final class EmailAlreadyInUseException extends DomainException {
    private static final long serialVersionUID = 7156480928318764916L;

    private final String email;

    @JsonCreator
    public EmailAlreadyInUseException(@JsonProperty("email") String email) {
        super();
        this.email = email;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Only another instance of exactly this class can match; after that, a null address equals
        // only another null address.
        if (getClass() != obj.getClass()) {
            return false;
        }
        EmailAlreadyInUseException other = (EmailAlreadyInUseException) obj;
        if (this.email == null) {
            if (other.email != null) {
                return false;
            }
        } else if (!this.email.equals(other.email)) {
            return false;
        }
        return true;
    }

    @Override
    public String getI18nKey() {
        return "email_already_in_use";
    }

    @JsonProperty
    public String getEmail() {
        return email;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // For address "a" (hash 97) the result is 31+97 = 128; a null address gives 31.
        result = prime * result + ((email == null) ? 0 : email.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // When the address is unset, this prints email='null' inside the braces.
        return "EmailAlreadyInUseException{" +
                "email='" + email + '\'' +
                '}';
    }
}
