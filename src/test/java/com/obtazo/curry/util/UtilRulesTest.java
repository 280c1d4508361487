/*
 * Checks three util helpers with fixed inputs: SQL placeholder lists, profile-link parsing, and
 * the splitting of the SSL byte stream into zero-terminated frames.
 */
package com.obtazo.curry.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;

/**
 * Rules of the small util classes that SQL queries, profile links and the SSL chat layer rest on.
 */
public class UtilRulesTest {

	@Test
	public void sqlInClauseGivesOnePlaceholderPerValue() {
		assertEquals("?", SqlInClause.makePlaceholders(1));
		// Gives n question marks joined by commas: 1 gives ?, and 3 gives ?,?,?.
		assertEquals("?,?,?", SqlInClause.makePlaceholders(3));
	}

	@Test
	public void profileUrlGivesTheUsernameOfShareLinksOnly() {
		assertEquals("neko_01", CurryProfileUrl.parse("https://share.example/u/neko_01").getUsername());
		// The host matches regardless of case, and a trailing slash and query are dropped from the
		// username.
		assertEquals("Neko.A", CurryProfileUrl.parse("http://SHARE.example/u/Neko.A/?t=tw").getUsername());
		// Only the /u/ path with a non-empty name counts; an empty name, another path, another
		// host or null each give null.
		assertNull(CurryProfileUrl.parse("https://share.example/a/abc123"));
		assertNull(CurryProfileUrl.parse("https://share.example/u/"));
		assertNull(CurryProfileUrl.parse("https://other.example/u/neko"));
		assertNull(CurryProfileUrl.parse(null));
	}

	@Test
	public void sslFramesSplitOnZeroBytesAndAPartialFrameWaitsForMore() {
		Charset utf8 = Charset.forName("UTF-8");
		ByteBuffer buffer = ByteBuffer.allocate(4);
		buffer.put("{a}".getBytes(utf8));
		// Expanding doubles the capacity from 4 to 8 and keeps the 3 bytes written, so 3 more
		// bytes fit.
		buffer = ByteBufferUtils.expandByteBuffer(buffer);
		assertEquals(8, buffer.capacity());
		buffer.put(new byte[] { 0, '{', 'b' });

		buffer.flip();
		// Frames end at each zero byte. {a} is taken, and the unfinished {b is moved to the start
		// with position 2, ready for more bytes.
		assertEquals(Arrays.asList("{a}"), ByteBufferUtils.extractRawFrames(buffer));
		assertEquals(2, buffer.position());

		buffer.put(new byte[] { '}', 0, 'x', 0 });
		buffer.flip();
		// The } completes {b}, and x is the next frame; the buffer is left with nothing pending.
		assertEquals(Arrays.asList("{b}", "x"), ByteBufferUtils.extractRawFrames(buffer));
		buffer.flip();
		// Flipping an empty buffer sets its limit to 0, so there are no frames and the position
		// stays 0.
		assertEquals(Collections.emptyList(), ByteBufferUtils.extractRawFrames(buffer));
		assertEquals(0, buffer.position());

		buffer.put("\u00e9".getBytes(utf8)).put((byte) 0).flip();
		// The two UTF-8 bytes of é decode as one character, so frames are read as UTF-8 and not
		// byte by byte.
		assertEquals(Arrays.asList("\u00e9"), ByteBufferUtils.extractRawFrames(buffer));
	}
}
