/*
 * Carries a deprecated RPC failure reply: the id of the call, an optional message and numeric
 * code, and the server's version. versionIncompatible builds one with code 99, and
 * isVersionIncompatible tests for that code by value. Jackson builds it through the public
 * creator, which requires id and serverVersion. equals and hashCode use all four fields.
 */
package com.obtazo.curry.endpoint.frame;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.curry.CurryVersion;
import com.obtazo.util.DesignContract;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
@Deprecated
public final class RpcError implements IEpFrame {
    private static final long serialVersionUID = -8758957608658415682L;
    /**
     * The boxed value 99, the same number LoginErrorType holds for VERSION_INCOMPATIABLE.
     */
    public static final Integer VERSION_INCOMPATIBLE_CODE = new Integer(99);
    private final String id;
    private final CurryVersion serverVersion;
    private final String error;
    private final Integer code;
    
    
    /**
     * Fills in VERSION_INCOMPATIBLE_CODE, so the result's isVersionIncompatible returns true.
     */
    public static RpcError versionIncompatible(String id, String error, CurryVersion serverVersion) {
        return new RpcError(id, error, VERSION_INCOMPATIBLE_CODE, serverVersion);
    }

    @JsonCreator 
    public RpcError(@JsonProperty("id") String id, 
			@JsonProperty("error") String error,
			@JsonProperty("code") Integer code,
			@JsonProperty("serverVersion") CurryVersion serverVersion) {
        DesignContract.preCondition(id != null, "id must not null");
        DesignContract.preCondition(serverVersion != null, "serverVersion must not null");
		this.id = id; 
        this.serverVersion = serverVersion;
		this.error = error;
		// Both error and code may be null. A frame with no code is never version-incompatible.
		this.code = code;
	} 
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		RpcError other = (RpcError) obj;
		if (code == null) {
			if (other.code != null) return false;
		} else if (!code.equals(other.code)) return false;
		if (error == null) {
			if (other.error != null) return false;
		} else if (!error.equals(other.error)) return false;
		if (id == null) {
			if (other.id != null) return false;
		} else if (!id.equals(other.id)) return false;
        if (serverVersion == null) {
            if (other.serverVersion != null) return false;
        } else if (!serverVersion.equals(other.serverVersion)) return false;
		return true; 
	}

	public Integer getCode() { return code; }

	public String getError() { return error; }

	public String getId() { return id; }

    public CurryVersion getServerVersion() { return serverVersion; }

	@Override
	public int hashCode() {
        // Example: code 99 (Integer hash 99) with every other field null gives (99+31)*31 = 4030.
        // The next steps give 124930 and then 3872830.
        int result = ((((code == null) ? 0 : code.hashCode()) + 31) * 31) + ((error == null) ? 0 : error.hashCode());
        result = result * 31;
        result = result + ((id == null) ? 0 : id.hashCode());
        result = result * 31;
        result = result  + ((serverVersion != null) ? serverVersion.hashCode() : 0 );
        return result;
	}

    @JsonIgnore
	public boolean isVersionIncompatible() { return VERSION_INCOMPATIBLE_CODE.equals(code); }

	@Override
	public String toString() {
		return "RpcError [id=" + id + ", error=" + error + ", code=" + code + ", serverVersion=" + serverVersion + "]";
	}
}
