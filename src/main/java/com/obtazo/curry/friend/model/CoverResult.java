/*
 * Immutable, serializable record pairing a uid with a success flag; both are fixed by the
 * constructor and only read afterwards.
 */
package com.obtazo.curry.friend.model;

import java.io.Serializable;

public class CoverResult implements Serializable{

	private static final long serialVersionUID = -4013607018133029330L;
	
	private final String uid;
	private final boolean success;
	
	public CoverResult(String uid, boolean success) {
		super();
		this.uid = uid;
		this.success = success;
	}
	
	public String getUid() {
		return uid;
	}
	
	public boolean isSuccess() {
		return success;
	}

	
}
