/*
 * Reports that a fbuid is already in use and carries it together with a uid, username and
 * nickname, all mapped by Jackson under their property names through the creator and the getters.
 * Only the nickname feeds the i18n message arguments, while equality, hashing and toString cover
 * all four fields.
 */
package com.obtazo.curry.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public final class FacebookAlreadyInUseException extends DomainException {

    private static final long serialVersionUID = -1294289198703339981L;

    private final String fbuid;
    private final String uid;
    private final String username;
    private final String nickname;

    /**
     * A property missing from the JSON arrives here as null, and every method below handles null
     * fields without throwing.
     */
    @JsonCreator
    public FacebookAlreadyInUseException(@JsonProperty("fbuid") String fbuid, @JsonProperty("uid") String uid,
            @JsonProperty("username") String username, @JsonProperty("nickname") String nickname) {
        super();
        this.fbuid = fbuid;
        this.uid = uid;
        this.username = username;
        this.nickname = nickname;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // After the exact-class test, fields are compared in the order fbuid, nickname, uid,
        // username, returning false at the first pair that differs; null matches only null.
        if (getClass() != obj.getClass()) {
            return false;
        }
        FacebookAlreadyInUseException other = (FacebookAlreadyInUseException) obj;
        if (this.fbuid == null) {
            if (other.fbuid != null) {
                return false;
            }
        } else if (!this.fbuid.equals(other.fbuid)) {
            return false;
        }
        if (this.nickname == null) {
            if (other.nickname != null) {
                return false;
            }
        } else if (!this.nickname.equals(other.nickname)) {
            return false;
        }
        if (this.uid == null) {
            if (other.uid != null) {
                return false;
            }
        } else if (!this.uid.equals(other.uid)) {
            return false;
        }
        if (this.username == null) {
            if (other.username != null) {
                return false;
            }
        } else if (!this.username.equals(other.username)) {
            return false;
        }
        return true;
    }

    @JsonProperty
    public String getFbuid() {
        return fbuid;
    }

    @Override
    public String getI18nKey() {
        return "facebook_already_in_use";
    }

    /**
     * Builds a fresh one-element array from the nickname on each call, so the null array stored by
     * the base constructor is never returned. For nickname "bob" callers get {"bob"}; a null
     * nickname still yields a length-one array holding null.
     */
    @Override
    public Object[] getI18nValues() {
        return new Object[] { this.nickname };
    }

    @JsonProperty
    public String getNickname() {
        return nickname;
    }

    @JsonProperty
    public String getUid() {
        return uid;
    }

    @JsonProperty
    public String getUsername() {
        return username;
    }

    @Override
    public int hashCode() {
        // Folds the fields in the same order as equals; with all four null the result is 31^4 =
        // 923521.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((fbuid == null) ? 0 : fbuid.hashCode());
        result = prime * result + ((nickname == null) ? 0 : nickname.hashCode());
        result = prime * result + ((uid == null) ? 0 : uid.hashCode());
        result = prime * result + ((username == null) ? 0 : username.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "FacebookAlreadyInUseException [fbuid=" + fbuid + ", uid=" + uid + ", username=" + username
                + ", nickname=" + nickname + "]";
    }

}
