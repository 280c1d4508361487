/*
 * Maps stop codes to types. getByCode returns the matching constant, or UNKNOWN_CODE when nothing
 * matches: 0 gives PRESENCE_OVERRIDED, and 5 gives UNKNOWN_CODE.
 */
package com.obtazo.curry.endpoint.frame;

public enum StopConnectionType {
	PRESENCE_OVERRIDED(0), UNKNOWN_CODE(98);
	
	static StopConnectionType getByCode(int code) {
		for (StopConnectionType t : StopConnectionType.values()) {
			if (t.code == code) {
				return t;
			}
		}
		
		return UNKNOWN_CODE;
	}
	
	private final int code;
	
	private StopConnectionType(int code) {
		this.code = code;
	}
	
	public int getCode() {
		return code;
	}
	
}
