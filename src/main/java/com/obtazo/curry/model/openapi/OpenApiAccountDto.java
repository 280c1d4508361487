/*
 * Carries one account's id, email, validation flag and permission names in final fields that are
 * set once by the Jackson creator constructor and read through plain getters. equals and hashCode
 * both cover all four fields with the same null handling, so two instances built from the same
 * values match as map keys or set members.
 */
package com.obtazo.curry.model.openapi;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.curry.rpc.IDataTransferObject;

import java.util.Set;

/**
 * Represents an account of the OpenAPI owner.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public class OpenApiAccountDto implements IDataTransferObject {

    private static final long serialVersionUID = -6507242346886689776L;

    private final String openApiAccountId;
    private final String email;
    private final boolean validated;
    private final Set<String> permissions;

    @JsonCreator
    public OpenApiAccountDto(@JsonProperty("openApiAccountId") String openApiAccountId,
            @JsonProperty("email") String email, @JsonProperty("validated") boolean validated,
            @JsonProperty("permissions") Set<String> permissions) {
        super();
        this.openApiAccountId = openApiAccountId;
        this.email = email;
        this.validated = validated;
        // The set is stored by reference. Later changes made through the caller's set or through
        // getPermissions show up in equals, hashCode and toString.
        this.permissions = permissions;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing exact runtime classes, rather than using instanceof, means an instance of a
        // subclass is never equal to an instance of this class, even when every field matches.
        if (getClass() != obj.getClass()) {
            return false;
        }
        OpenApiAccountDto other = (OpenApiAccountDto) obj;
        // Each field check treats two nulls as equal and a null against a non-null as different;
        // the first mismatch returns false straight away.
        if (email == null) {
            if (other.email != null) {
                return false;
            }
        } else if (!email.equals(other.email)) {
            return false;
        }
        if (openApiAccountId == null) {
            if (other.openApiAccountId != null) {
                return false;
            }
        } else if (!openApiAccountId.equals(other.openApiAccountId)) {
            return false;
        }
        if (permissions == null) {
            if (other.permissions != null) {
                return false;
            }
        } else if (!permissions.equals(other.permissions)) {
            return false;
        }
        if (validated != other.validated) {
            return false;
        }
        return true;
    }

    public String getEmail() {
        return email;
    }

    public String getOpenApiAccountId() {
        return openApiAccountId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((email == null) ? 0 : email.hashCode());
        result = prime * result + ((openApiAccountId == null) ? 0 : openApiAccountId.hashCode());
        result = prime * result + ((permissions == null) ? 0 : permissions.hashCode());
        // Worked example: with all three references null and validated true, result goes 1, 31,
        // 961, 29791, then 29791*31+1231 = 924752. With validated false the last step adds 1237
        // instead.
        result = prime * result + (validated ? 1231 : 1237);
        return result;
    }

    @Override
    public String toString() {
        return "OpenApiAccountDto [openApiAccountId=" + openApiAccountId + ", email=" + email + ", validated=" + validated
                + ", permissions=" + permissions + "]";
    }
}
