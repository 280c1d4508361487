package com.obtazo.curry;

/**
 * Version "major.minor.patch", e.g. "2.10.403". Ordered by major, then minor, then patch, each as a
 * number, so "2.10.0" is newer than "2.9.12". toString gives back the string fromString reads.
 */
public final class CurryVersion implements Comparable<CurryVersion> {

	/**
	 * Throws IllegalArgumentException unless the text is three dot-separated non-negative numbers.
	 */
	public static CurryVersion fromString(String version) {
		String[] parts = version == null ? new String[0] : version.trim().split("\\.", -1);
		if (parts.length != 3) {
			throw new IllegalArgumentException("not a curry version: " + version);
		}
		try {
			int major = Integer.parseInt(parts[0]);
			int minor = Integer.parseInt(parts[1]);
			int patch = Integer.parseInt(parts[2]);
			if (major < 0 || minor < 0 || patch < 0) {
				throw new IllegalArgumentException("not a curry version: " + version);
			}
			return new CurryVersion(major, minor, patch);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("not a curry version: " + version, e);
		}
	}

	private final int major;
	private final int minor;
	private final int patch;

	private CurryVersion(int major, int minor, int patch) {
		this.major = major;
		this.minor = minor;
		this.patch = patch;
	}

	public int getPatch() {
		return patch;
	}

	/**
	 * True only when this version is strictly newer than other; an equal version is not newer.
	 */
	public boolean isNewer(CurryVersion other) {
		return compareTo(other) > 0;
	}

	@Override
	public int compareTo(CurryVersion another) {
		if (major != another.major) {
			return major < another.major ? -1 : 1;
		}
		if (minor != another.minor) {
			return minor < another.minor ? -1 : 1;
		}
		if (patch != another.patch) {
			return patch < another.patch ? -1 : 1;
		}
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		CurryVersion that = (CurryVersion) o;
		return major == that.major && minor == that.minor && patch == that.patch;
	}

	@Override
	public int hashCode() {
		int result = major;
		result = 31 * result + minor;
		result = 31 * result + patch;
		return result;
	}

	@Override
	public String toString() {
		return major + "." + minor + "." + patch;
	}
}
