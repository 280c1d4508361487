/*
 * Carries a login failure frame with a numeric code, a required message, the server's version and
 * an optional sequence id. Jackson builds it from JSON through the package-private creator, which
 * checks the preconditions and turns a missing sequence id into 0. Java callers build it from a
 * LoginErrorType instead. type() maps the stored code back to an enum constant, so any code the
 * enum does not list reads back as UNKNOWN_CODE.
 */
package com.obtazo.curry.endpoint.frame;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.curry.CurryVersion;
import com.obtazo.util.DesignContract;
import com.obtazo.util.StringLean;

/**
 * The type name written with the JSON lets a reader that expects an IEpFrame pick this class.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public final class LoginError implements IEpFrame {
    private static final long serialVersionUID = 1L;
    private final int code;
    private final String error;
    private final CurryVersion serverVersion;
    private final Long sequenceId;

    @JsonCreator
	LoginError(
            @JsonProperty ("code") int code, 
            @JsonProperty ("error") String error, 
            @JsonProperty ("serverVersion") CurryVersion serverVersion,
            @JsonProperty ("sequenceId") Long sequenceId) {
        // Negative codes are refused, while code 0 is allowed and maps to PLATFORM_ERROR. A blank
        // error or a missing serverVersion is refused too.
        DesignContract.preCondition(code >= 0, "code should >=0");
        DesignContract.preCondition(!StringLean.isBlank(error), "error is required");
        DesignContract.preCondition(serverVersion != null, "serverVersion is required");
		this.code = code; 
		this.error = error;
		this.serverVersion = serverVersion;
		// The constructor never stores null, so a frame read from JSON without sequenceId equals
		// one sent with 0.
		this.sequenceId = sequenceId==null?0:sequenceId;
	} 
    /**
     * Stores the enum's number, so AUTHENTICATION_FAIL becomes code 1.
     */
    public LoginError(LoginErrorType type,String error,CurryVersion serverVersion, Long sequenceId) {
         this(type.getCode(),error,serverVersion,sequenceId);
    }

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (!(obj instanceof LoginError)) return false;
		LoginError other = (LoginError) obj;
		if (code != other.code) return false;
		if (error == null) {
			if (other.error != null) return false;
		} else if (!error.equals(other.error)) return false;
        if (sequenceId == null) {
            if (other.sequenceId != null) return false;
        } else if (!sequenceId.equals(other.sequenceId)) return false;
        if (serverVersion == null) {
            if (other.serverVersion != null) return false;
        } else if (!serverVersion.equals(other.serverVersion)) return false;
		return true;
	}

	public String getError() {
		return error;
	}

    public Long getSequenceId() { return sequenceId; }

	public CurryVersion getServerVersion() { return serverVersion; }

    @Override 
	public int hashCode() {
        // Example: code 1 with a null error, sequenceId 0L and a null serverVersion gives
        // ((1+31)*31+0)*31 = 30752 here, and 953312 once the next steps run.
        int result = (((code+ 31) * 31) + ((error == null) ? 0 : error.hashCode())) * 31;
        result = result + ((sequenceId == null) ? 0 : sequenceId.hashCode());
        result = result * 31;
        result = result + ((serverVersion != null) ? serverVersion.hashCode() : 0);
        return result;
	}

	@Override
	public String toString() {
		return "LoginError [serverVersion="+serverVersion+", code=" + code + ", error=" + error + ", sequenceId=" + sequenceId + "]";
	}

    /**
     * A code that no constant holds, such as 5, returns UNKNOWN_CODE.
     */
    public LoginErrorType type () { return LoginErrorType.getByCode(code);}

}
