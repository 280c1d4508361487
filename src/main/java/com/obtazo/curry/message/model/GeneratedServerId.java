/*
 * Wraps a message's server id with a flag that tells whether the number was made locally or
 * supplied by the server. The two resolve methods each accept only one kind, so a caller must
 * check isPseudo first. Jackson writes both fields and reads them back through the annotated
 * constructor.
 */
package com.obtazo.curry.message.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obtazo.curry.flake.FlakeId;

import java.io.Serializable;

public class GeneratedServerId implements Serializable, Comparable<GeneratedServerId> {
    public static GeneratedServerId nextPseudo() {
        // The pseudo number comes from a FlakeId built from the current time in milliseconds.
        long pseudoServerId = FlakeId.startOf(System.currentTimeMillis()).value();
        return new GeneratedServerId(true, pseudoServerId);
    }

    public static GeneratedServerId providedByServer(long realServerId) {
        return new GeneratedServerId(false, realServerId);
    }

    @JsonProperty
    final private boolean pseudo;

    @JsonProperty
    final private long serverId;

    @JsonCreator
    public GeneratedServerId(@JsonProperty("pseudo") boolean pseudo, @JsonProperty("serverId") long serverId) {
        this.pseudo = pseudo;
        this.serverId = serverId;
    }

    public boolean isPseudo() {
        return pseudo;
    }

    @JsonIgnore
    public long resolvePseudoServerId() throws IllegalArgumentException {
        if (!pseudo) {
            throw new IllegalArgumentException("non pseudo serverId");
        }
        return serverId;
    }

    @JsonIgnore
    public long resolveRealServerId() throws IllegalArgumentException {
        if (pseudo) {
            throw new IllegalArgumentException("pseudo serverId is not provided by server");
        }
        return serverId;
    }

    @Override
    public String toString() {
        return "GeneratedServerId{" + "pseudo=" + pseudo + ", serverId=" + serverId + '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GeneratedServerId that = (GeneratedServerId) o;

        if (pseudo != that.pseudo) return false;
        if (serverId != that.serverId) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = (pseudo ? 1 : 0);
        // Folds the 64-bit id into 32 bits by xoring its two halves; with pseudo true the result
        // starts from 1, giving 31 plus that fold.
        result = 31 * result + (int) (serverId ^ (serverId >>> 32));
        return result;
    }

    @Override
    public int compareTo(GeneratedServerId another) {
        // Orders by serverId alone, so a pseudo id and a real id with the same number compare as 0
        // while equals returns false.
        return serverId > another.serverId ? 1 : serverId == another.serverId ? 0 : -1;
    }
}
