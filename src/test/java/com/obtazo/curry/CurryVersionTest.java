/*
 * Unit tests of CurryVersion: parsing three numeric parts and round-tripping through toString,
 * rejecting malformed text with IllegalArgumentException, and ordering by major, minor and patch
 * as numbers.
 */
package com.obtazo.curry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class CurryVersionTest {

	@Test
	public void parsesMajorMinorPatchAndRoundTrips() throws Exception {
		CurryVersion version = CurryVersion.fromString("2.10.403");
		assertEquals(403, version.getPatch());
		assertEquals("2.10.403", version.toString());
		assertEquals(version, CurryVersion.fromString(version.toString()));
	}

	@Test
	public void rejectsTextThatIsNoVersion() {
		// fail throws an AssertionError, which the catch does not take, so any accepted text fails
		// the test.
		for (String text : new String[] { null, "", "2.10", "2.10.4.1", "2.x.4", "2.-1.4", "2..4" }) {
			try {
				CurryVersion.fromString(text);
				fail("accepted " + text);
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void ordersNumericallyByMajorMinorPatch() {
		CurryVersion v2_9_12 = CurryVersion.fromString("2.9.12");
		CurryVersion v2_10_0 = CurryVersion.fromString("2.10.0");
		CurryVersion v3_0_0 = CurryVersion.fromString("3.0.0");

		// Parts compare as numbers: minor 10 beats 9, although the text "2.10" would sort before
		// "2.9".
		assertTrue(v2_10_0.compareTo(v2_9_12) > 0);
		assertTrue(v2_10_0.compareTo(v3_0_0) < 0);
		assertEquals(0, v2_10_0.compareTo(CurryVersion.fromString("2.10.0")));
		assertTrue(CurryVersion.fromString("2.10.1").isNewer(v2_10_0));
		assertTrue(v2_10_0.isNewer(v2_9_12));
		// isNewer is strict, so an equal version is not newer.
		assertFalse(v2_10_0.isNewer(CurryVersion.fromString("2.10.0")));
		assertFalse(v2_9_12.isNewer(v2_10_0));
	}
}
