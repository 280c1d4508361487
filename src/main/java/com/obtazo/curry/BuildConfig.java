package com.obtazo.curry;

/**
 * Build switches of this build. The values are those of the debug build type: not signed with the
 * release key, and Crittercism reporting off.
 */
public final class BuildConfig {

	/**
	 * Compared without regard to case; "release" turns on the release-only feature locks.
	 */
	public static final String BUILD_TYPE = "debug";

	/**
	 * True only for builds signed with the release key. Guards developer-only screens, logging and
	 * checks.
	 */
	public static final boolean SIGNED_AS_RELEASE = false;

	public static final boolean CRITTERCISM_ENABLE = false;

	private BuildConfig() {
	}
}
