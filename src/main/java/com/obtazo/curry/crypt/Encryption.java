package com.obtazo.curry.crypt;

import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in CBC mode with PKCS5 padding. Each instance keeps one cipher for encrypting and one for
 * decrypting; both start from the default IV and keep the IV last set by the reset methods. Not
 * thread-safe: callers serialize use of each direction.
 */
public class Encryption {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	private static final int BLOCK_SIZE = 16;

	/**
	 * The key of createAESEncryption(), used for local backups and diagnosis reports. Files written
	 * with it can be read back only with this same key.
	 */
	private static final byte[] BUILT_IN_KEY = {
			0x43, 0x75, 0x72, 0x72, 0x79, 0x2d, 0x6c, 0x6f,
			0x63, 0x61, 0x6c, 0x2d, 0x61, 0x65, 0x73, 0x31 };

	/**
	 * All zero bytes; used until a reset method sets another IV.
	 */
	private static final byte[] DEFAULT_IV = new byte[BLOCK_SIZE];

	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static Encryption createAESEncryption() {
		return new Encryption(BUILT_IN_KEY);
	}

	/**
	 * The key must be 16, 24 or 32 bytes long.
	 */
	public static Encryption createAESEncryption(byte[] key) {
		return new Encryption(key);
	}

	private final SecretKeySpec key;
	private final Cipher encryptCipher;
	private final Cipher decryptCipher;

	private Encryption(byte[] key) {
		this.key = new SecretKeySpec(key, "AES");
		try {
			encryptCipher = Cipher.getInstance(TRANSFORMATION);
			decryptCipher = Cipher.getInstance(TRANSFORMATION);
			encryptCipher.init(Cipher.ENCRYPT_MODE, this.key, new IvParameterSpec(DEFAULT_IV));
			decryptCipher.init(Cipher.DECRYPT_MODE, this.key, new IvParameterSpec(DEFAULT_IV));
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("unexpected", e);
		}
	}

	/**
	 * Encrypts the UTF-8 bytes of text and returns them as Base64 without line breaks.
	 */
	public String encrypt(String text) throws GeneralSecurityException {
		byte[] encrypted = encryptCipher.doFinal(text.getBytes(UTF8));
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}

	/**
	 * Encrypts everything in input into output, then closes both streams.
	 */
	public void encrypt(InputStream input, OutputStream output) throws IOException {
		transform(encryptCipher, input, output);
	}

	/**
	 * Decrypts everything in input into output, then closes both streams. A wrong key or a damaged
	 * input fails with an IOException; output may then hold part of the data.
	 */
	public void decrypt(InputStream input, OutputStream output) throws IOException {
		transform(decryptCipher, input, output);
	}

	private static void transform(Cipher cipher, InputStream input, OutputStream output) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = input.read(buffer)) != -1) {
				byte[] part = cipher.update(buffer, 0, read);
				if (part != null) {
					output.write(part);
				}
			}
			output.write(cipher.doFinal());
			output.flush();
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		} finally {
			input.close();
			output.close();
		}
	}

	/**
	 * Room the ciphertext of length plaintext bytes needs; padding adds 1 to 16 bytes.
	 */
	public int estimateEncryptSize(int length) {
		return encryptCipher.getOutputSize(length);
	}

	/**
	 * Room the plaintext of length ciphertext bytes needs; never more than length plus one block.
	 */
	public int estimateDecryptSize(int length) {
		return decryptCipher.getOutputSize(length);
	}

	/**
	 * Uses the 16 bytes of iv from offset as the IV of the following encryptions.
	 */
	public void resetEncryptIvParameter(byte[] iv, int offset) throws GeneralSecurityException {
		encryptCipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv, offset, BLOCK_SIZE));
	}

	public void resetDecryptIvParameter(byte[] iv, int offset) throws GeneralSecurityException {
		decryptCipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv, offset, BLOCK_SIZE));
	}

	/**
	 * Encrypts the first length bytes of input into output from its position, then flips output, so
	 * its position to limit is the ciphertext. output needs estimateEncryptSize(length) bytes of room.
	 */
	public void encryptInto(byte[] input, int length, ByteBuffer output) throws GeneralSecurityException {
		encryptCipher.doFinal(ByteBuffer.wrap(input, 0, length), output);
		output.flip();
	}

	/**
	 * Decrypts input from its position to its limit into output. output's position ends after the
	 * plaintext; output is not flipped. A wrong key or IV usually fails with BadPaddingException.
	 */
	public void decryptInto(ByteBuffer input, ByteBuffer output) throws GeneralSecurityException {
		decryptCipher.doFinal(input, output);
	}
}
