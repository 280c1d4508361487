/*
 * Holds an immutable referrer string given at construction.
 */
package com.obtazo.curry.util;

public class InstallReferrer {
	private final String referrer;

	public InstallReferrer(String referrer) {
		this.referrer = referrer;
	}

	public String getReferrer() {
		return referrer;
	}
}
