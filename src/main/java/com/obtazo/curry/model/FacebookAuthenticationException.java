/*
 * Reports a failed Facebook authentication and carries a fbuid and an access token, both
 * round-tripped by Jackson under "fbuid" and "accessToken". The pair defines equality, hashing and
 * the text form. The class is not final, yet equals requires identical classes, so a subclass
 * instance never equals an instance of this class.
 */
package com.obtazo.curry.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public class FacebookAuthenticationException extends DomainException {

    private static final long serialVersionUID = -5289888585160889890L;

    private final String fbuid;
    private final String accessToken;

    @JsonCreator
    public FacebookAuthenticationException(@JsonProperty("fbuid")String fbuid, @JsonProperty("accessToken")String accessToken) {
        super();
        this.fbuid = fbuid;
        this.accessToken = accessToken;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        // The access token is checked before the fbuid; a null field equals only another null.
        FacebookAuthenticationException other = (FacebookAuthenticationException) obj;
        if (this.accessToken == null) {
            if (other.accessToken != null) {
                return false;
            }
        } else if (!this.accessToken.equals(other.accessToken)) {
            return false;
        }
        if (this.fbuid == null) {
            if (other.fbuid != null) {
                return false;
            }
        } else if (!this.fbuid.equals(other.fbuid)) {
            return false;
        }
        return true;
    }

    @JsonProperty
    public String getAccessToken() {
        return accessToken;
    }

    @JsonProperty
    public String getFbuid() {
        return fbuid;
    }

    @Override
    public String getI18nKey() {
        return "facebook_authentication_exception";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // With token hash t and fbuid hash f the result is 31*(31+t)+f = 961+31t+f; both null
        // gives 961.
        result = prime * result + ((accessToken == null) ? 0 : accessToken.hashCode());
        result = prime * result + ((fbuid == null) ? 0 : fbuid.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "FacebookAuthenticationException [fbuid=" + fbuid + ", accessToken=" + accessToken + "]";
    }
}
