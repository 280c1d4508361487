/*
 * Carries a deprecated RPC success reply: the call id and an untyped result. Jackson builds it
 * through the creator, which requires id, while result may be null. equals and hashCode defer to
 * the result's own equals and hashCode.
 */
package com.obtazo.curry.endpoint.frame;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.util.DesignContract;

import java.util.Arrays;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
@Deprecated
public final class RpcResponse implements IEpFrame {
    private static final long serialVersionUID = 4108434597331957217L;
    private final String id;
	/**
	 * Typed as Object, so its equality and hash are those of whatever concrete value Jackson or
	 * the caller supplied. For arrays that means identity.
	 */
	private final Object result;

    @JsonCreator 
	public RpcResponse(@JsonProperty("id") String id, 
					 @JsonProperty("result") Object result) {
	    DesignContract.preCondition(id != null, "id must not null");
        this.id = id; 
        this.result = result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		RpcResponse other = (RpcResponse) obj;
		if (id == null) {
			if (other.id != null) return false;
		} else if (!id.equals(other.id)) return false;
		if (result == null) {
			if (other.result != null) return false;
		} else if (!result.equals(other.result)) return false;
		return true; 
	}
	
	public String getId() { return id; } 
	public Object getResult() { return result; }
	@Override
	public int hashCode() {
        // Named result1 because the field is called result. Example: id "a" (hash 97) with a null
        // result gives (97+31)*31 = 3968.
        int result1 = (((id == null) ? 0 : id.hashCode()) + 31) * 31;
        result1 = result1 + ((result != null) ? result.hashCode() : 0);
        return result1;
	}

	@Override
	public String toString() {
	    // Object arrays print their contents, nested arrays included. Any other value goes through
	    // String.valueOf, so null prints as "null".
	    String resultString = result instanceof Object[] ? Arrays.deepToString((Object[])result) : String.valueOf(result);
		return "RpcResponse [id=" + id + ", result=" + resultString + "]";
	}

}
