/*
 * Checks that FlakeId.startOf orders ids by millisecond: values one millisecond apart differ by
 * exactly 1 << 22, leaving 22 low bits per millisecond, and later sample times give larger values.
 */
package com.obtazo.curry.flake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FlakeIdTest {

	@Test
	public void idsOfLaterMillisecondsAreGreater() {
		long now = 1700000000000L;
		long atNow = FlakeId.startOf(now).value();
		long nextMillisecond = FlakeId.startOf(now + 1).value();
		long nextYear = FlakeId.startOf(now + 365L * 24 * 3600 * 1000).value();

		assertTrue(atNow > 0);
		assertTrue(atNow < nextMillisecond);
		assertTrue(nextMillisecond < nextYear);
		// room for 2^22 ids within one millisecond
		assertEquals(1L << 22, nextMillisecond - atNow);
		assertTrue(FlakeId.startOf(System.currentTimeMillis()).value() > atNow);
	}
}
