package com.obtazo.curry;

public class Constants {

	/**
	 * The version this client reports to the servers, and compares with version notices.
	 */
	public static final CurryVersion CURRENT_VERSION = CurryVersion.fromString("0.1.0");

}
