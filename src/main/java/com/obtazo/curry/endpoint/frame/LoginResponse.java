/*
 * Carries a successful login reply with the server's version, a sequence id and a client IP
 * string. Jackson builds it through the public creator, which requires a version and replaces a
 * missing sequence id with 0. clientIP may stay null. equals, hashCode and toString all use the
 * three fields, each compared null-safely.
 */
package com.obtazo.curry.endpoint.frame;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.curry.CurryVersion;
import com.obtazo.util.DesignContract;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public final class LoginResponse implements IEpFrame {
    private static final long serialVersionUID = -2622892662162249747L;
    private final CurryVersion serverVersion;
    private final Long sequenceId;
    private final String clientIP;

    @JsonCreator
    public LoginResponse(
            @JsonProperty("serverVersion") CurryVersion serverVersion,
            @JsonProperty("sequenceId") Long sequenceId,
            @JsonProperty("clientIP") String clientIP) {
        DesignContract.preCondition(serverVersion != null, "serverVersion is required");
        this.serverVersion = serverVersion;
        // Turning null into 0 makes a frame read from JSON without sequenceId equal to one sent
        // with 0.
        this.sequenceId = sequenceId==null?0:sequenceId;
        this.clientIP = clientIP;
    }

    public CurryVersion getServerVersion() { return serverVersion; }

    public Long getSequenceId() { return sequenceId; }

    public String getClientIP() {return clientIP;}
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        // Because the class is final, comparing classes here accepts exactly the same objects as
        // an instanceof test would.
        if (getClass() != obj.getClass()) return false;
        LoginResponse other = (LoginResponse) obj;
        if (clientIP == null) {
            if (other.clientIP != null) return false;
        } else if (!clientIP.equals(other.clientIP)) return false;
        if (sequenceId == null) {
            if (other.sequenceId != null) return false;
        } else if (!sequenceId.equals(other.sequenceId)) return false;
        if (serverVersion == null) {
            if (other.serverVersion != null) return false;
        } else if (!serverVersion.equals(other.serverVersion)) return false;
        return true;
    }


    @Override
    public int hashCode() {
        // Example: a null clientIP, sequenceId 0L and a null serverVersion give (0+31)*31 = 961
        // here. Multiplying by 31 gives 29791, and that is the final hash because the remaining
        // terms are 0.
        int result = (((clientIP == null) ? 0 : clientIP.hashCode()) + 31) * 31;
        result = result + ((sequenceId == null) ? 0 : sequenceId.hashCode());
        result = result * 31;
        result = result + ((serverVersion != null) ? serverVersion.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "LoginResponse [serverVersion=" + serverVersion + ", sequenceId=" + sequenceId + ", clientIP=" + clientIP + "]";
    }

}
