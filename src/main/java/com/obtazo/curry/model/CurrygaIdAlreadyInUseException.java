/*
 * Reports that a requested Curryga id is already taken and keeps that id. Jackson reads and writes
 * it under "currygaId", and equals, hashCode and toString depend on that one field.
 */
package com.obtazo.curry.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.curry.rpc.LogAsWarn;

@LogAsWarn
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public final class CurrygaIdAlreadyInUseException extends DomainException {

    private static final long serialVersionUID = -9931234256666L;

    private final String currygaId;

    /**
     * If the JSON property is absent, the id is left null; equals and hashCode both handle that
     * case.
     */
    @JsonCreator
    public CurrygaIdAlreadyInUseException(@JsonProperty("currygaId") String currygaId) {
        super();
        this.currygaId = currygaId;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // An object of any other class is unequal; after this check, a null id equals only another
        // null id.
        if (getClass() != obj.getClass()) {
            return false;
        }
        CurrygaIdAlreadyInUseException other = (CurrygaIdAlreadyInUseException) obj;
        if (this.currygaId == null) {
            if (other.currygaId != null) {
                return false;
            }
        } else if (!this.currygaId.equals(other.currygaId)) {
            return false;
        }
        return true;
    }

    @Override
    public String getI18nKey() {
        return "pal_plus_id_already_in_use";
    }

    @JsonProperty
    public String getCurrygaId() {
        return currygaId;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // For id "a" (hash 97) this gives 31+97 = 128; a null id gives 31.
        result = prime * result + ((currygaId == null) ? 0 : currygaId.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "CurrygaIdAlreadyInUseException{" +
                "currygaId='" + currygaId + '\'' +
                '}';
    }
}
