/*
 * Round-trips a short JSON plaintext through Encryption two ways: as streams with the no-argument
 * factory's key, and as ByteBuffers with an explicit key and IV. It also checks that decrypting
 * with a different key throws rather than returning data, in both forms.
 */
package com.obtazo.curry.crypt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

public class EncryptionTest {

	/**
	 * 16 ASCII bytes each, the size of an AES-128 key; the IV is 16 bytes too, one AES block.
	 */
	private static final byte[] KEY = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
	private static final byte[] OTHER_KEY = "fedcba9876543210".getBytes(StandardCharsets.US_ASCII);
	private static final byte[] IV = "iv-iv-iv-iv-iv-!".getBytes(StandardCharsets.US_ASCII);
	private static final byte[] PLAIN = "{\"@type\":\"SendText\",\"messageId\":\"m-1\"}".getBytes(StandardCharsets.UTF_8);

	@Test
	public void streamsRoundTripWithTheBuiltInKey() throws IOException {
		ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
		Encryption.createAESEncryption().encrypt(new ByteArrayInputStream(PLAIN), encrypted);
		// Only shows the output differs from the input; the decryption below with a second
		// instance shows the no-argument factory gives the same key each time.
		assertFalse(Arrays.equals(PLAIN, encrypted.toByteArray()));

		ByteArrayOutputStream decrypted = new ByteArrayOutputStream();
		Encryption.createAESEncryption().decrypt(new ByteArrayInputStream(encrypted.toByteArray()), decrypted);
		assertArrayEquals(PLAIN, decrypted.toByteArray());
	}

	@Test
	public void buffersRoundTripWithKeyAndIv() throws GeneralSecurityException {
		Encryption sender = Encryption.createAESEncryption(KEY);
		// estimateEncryptSize sizes the buffer so the padded ciphertext fits.
		ByteBuffer cipherText = ByteBuffer.allocate(sender.estimateEncryptSize(PLAIN.length));
		// The receiver below resets to this same IV; both sides must agree on it for the plaintext
		// to come back.
		sender.resetEncryptIvParameter(IV, 0);
		sender.encryptInto(PLAIN, PLAIN.length, cipherText);
		// flipped: position 0, limit at the end of the ciphertext (padded to whole blocks)
		assertEquals(0, cipherText.position());
		// PLAIN is 38 bytes, which rounds up to three 16-byte blocks, 48.
		assertEquals(48, cipherText.limit());

		Encryption receiver = Encryption.createAESEncryption(KEY);
		ByteBuffer plain = ByteBuffer.allocate(receiver.estimateDecryptSize(cipherText.limit()));
		receiver.resetDecryptIvParameter(IV, 0);
		// A read-only view has no accessible backing array, so decryptInto must read through the
		// buffer's position and limit.
		receiver.decryptInto(cipherText.asReadOnlyBuffer(), plain);
		// Unlike encryptInto, decryptInto leaves its output unflipped: position marks the end of
		// the plaintext, which is why the array is cut there.
		assertEquals(PLAIN.length, plain.position());
		assertArrayEquals(PLAIN, Arrays.copyOf(plain.array(), plain.position()));
	}

	@Test
	public void wrongKeyFailsToDecrypt() throws Exception {
		Encryption sender = Encryption.createAESEncryption(KEY);
		ByteBuffer cipherText = ByteBuffer.allocate(sender.estimateEncryptSize(PLAIN.length));
		sender.resetEncryptIvParameter(IV, 0);
		sender.encryptInto(PLAIN, PLAIN.length, cipherText);

		Encryption wrong = Encryption.createAESEncryption(OTHER_KEY);
		wrong.resetDecryptIvParameter(IV, 0);
		try {
			wrong.decryptInto(cipherText, ByteBuffer.allocate(wrong.estimateDecryptSize(cipherText.limit())));
			fail("decrypted with the wrong key");
		} catch (GeneralSecurityException expected) {
		}

		// a backup file read with another key fails with an IOException
		ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
		Encryption.createAESEncryption().encrypt(new ByteArrayInputStream(PLAIN), encrypted);
		try {
			// The stream API reports the same failure as an IOException instead of a
			// GeneralSecurityException.
			Encryption.createAESEncryption(OTHER_KEY).decrypt(new ByteArrayInputStream(encrypted.toByteArray()),
					new ByteArrayOutputStream());
			fail("decrypted with the wrong key");
		} catch (IOException expected) {
		}
	}
}
