package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.protobuf.ByteString;
import com.obtazo.curry.endpoint.record.LiteSecure;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Part of the stand-in for the app's backend (see Backend): the server side of one LiteSecure
 * connection (SERVER.md §3.4). MACs are HMAC-SHA1 keyed by the UTF-8 device id; frames are JSON,
 * gzipped from 860 bytes, AES/CBC/PKCS5Padding with a fresh IV each, and MACed together with a
 * per-direction sequence number that starts at 0.
 */
final class LiteSecureSession {

	static final byte[] MAGIC_HEADER = { 102, 85, 68, 51, 34, 17 };
	private static final int PROTOCOL_VERSION = 1;
	private static final int GZIP_FROM = 860;
	private static final String HMAC_SHA1 = "HmacSHA1";
	private static final String AES = "AES/CBC/PKCS5Padding";

	static LiteSecure.Record heartbeatResponse(int heartbeatId) {
		LiteSecure.Command command = LiteSecure.Command.newBuilder().setHeartbeatResponse(LiteSecure.HeartbeatResponse
				.newBuilder().setHeartbeatId(heartbeatId).setServerTime(System.currentTimeMillis())).build();
		return LiteSecure.Record.newBuilder().setProtocolVersion(PROTOCOL_VERSION).setCommand(command).build();
	}

	static LiteSecure.Record authenticateError(LiteSecure.AuthenticateError.Code code, String error) {
		LiteSecure.Command command = LiteSecure.Command.newBuilder().setAuthenticateError(
				LiteSecure.AuthenticateError.newBuilder().setCode(code).setError(error)).build();
		return LiteSecure.Record.newBuilder().setProtocolVersion(PROTOCOL_VERSION).setCommand(command).build();
	}

	private final Mac mac;
	private final SecretKeySpec key;
	private final SecureRandom random;
	private long receivedSequence;
	private long sentSequence;

	/**
	 * The session key is the first 16 bytes of HMAC(deviceId ‖ nonce ‖ sessionId), the longs
	 * big-endian.
	 */
	LiteSecureSession(String deviceId, long sessionId, long nonce, SecureRandom random) throws GeneralSecurityException {
		byte[] deviceIdBytes = deviceId.getBytes(StandardCharsets.UTF_8);
		mac = Mac.getInstance(HMAC_SHA1);
		mac.init(new SecretKeySpec(deviceIdBytes, HMAC_SHA1));
		byte[] keyInput = ByteBuffer.allocate(deviceIdBytes.length + 16).put(deviceIdBytes).putLong(nonce)
				.putLong(sessionId).array();
		byte[] keyBytes = new byte[16];
		System.arraycopy(mac.doFinal(keyInput), 0, keyBytes, 0, keyBytes.length);
		key = new SecretKeySpec(keyBytes, "AES");
		this.random = random;
	}

	/**
	 * Whether the record's MAC is the one of its command (the authenticate handshake).
	 */
	synchronized boolean validCommandMac(LiteSecure.Record record) {
		byte[] expected = mac.doFinal(record.getCommand().toByteArray());
		return record.hasMac() && MessageDigest.isEqual(expected, record.getMac().toByteArray());
	}

	synchronized LiteSecure.Record authenticateResponse(long sessionId, long nonce, String serverVersion) {
		LiteSecure.Command command = LiteSecure.Command.newBuilder().setAuthenticateResponse(LiteSecure.AuthenticateResponse
				.newBuilder().setSessionId(sessionId).setNonce(nonce).setServerCurryVersion(serverVersion)).build();
		return LiteSecure.Record.newBuilder().setProtocolVersion(PROTOCOL_VERSION).setCommand(command)
				.setMac(ByteString.copyFrom(mac.doFinal(command.toByteArray()))).build();
	}

	/**
	 * The JSON frame of a block cipher record; a wrong MAC or cipher text throws and does not
	 * advance the sequence.
	 */
	synchronized JsonNode decrypt(LiteSecure.Record record) throws GeneralSecurityException, IOException {
		LiteSecure.BlockCipher blockCipher = record.getBlockCipher();
		if (!record.hasMac() || !MessageDigest.isEqual(blockMac(blockCipher, receivedSequence), record.getMac().toByteArray())) {
			throw new GeneralSecurityException("bad mac of block cipher " + receivedSequence);
		}
		Cipher cipher = Cipher.getInstance(AES);
		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(blockCipher.getAlgorithmParameter().toByteArray()));
		InputStream plain = new ByteArrayInputStream(cipher.doFinal(blockCipher.getCipherText().toByteArray()));
		if (blockCipher.getCompression() == LiteSecure.BlockCipher.Compression.GZIP) {
			plain = new GZIPInputStream(plain);
		}
		JsonNode frame = Json.MAPPER.readTree(plain);
		receivedSequence++;
		return frame;
	}

	synchronized LiteSecure.Record encrypt(JsonNode frame) throws GeneralSecurityException, IOException {
		byte[] json = Json.MAPPER.writeValueAsBytes(frame);
		LiteSecure.BlockCipher.Compression compression = LiteSecure.BlockCipher.Compression.NONE;
		if (json.length >= GZIP_FROM) {
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
				out.write(json);
			}
			json = zipped.toByteArray();
			compression = LiteSecure.BlockCipher.Compression.GZIP;
		}
		byte[] iv = new byte[16];
		random.nextBytes(iv);
		Cipher cipher = Cipher.getInstance(AES);
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
		LiteSecure.BlockCipher blockCipher = LiteSecure.BlockCipher.newBuilder()
				.setCipherText(ByteString.copyFrom(cipher.doFinal(json))).setCompression(compression)
				.setAlgorithmParameter(ByteString.copyFrom(iv)).build();
		byte[] blockMac = blockMac(blockCipher, sentSequence++);
		return LiteSecure.Record.newBuilder().setProtocolVersion(PROTOCOL_VERSION).setBlockCipher(blockCipher)
				.setMac(ByteString.copyFrom(blockMac)).build();
	}

	private byte[] blockMac(LiteSecure.BlockCipher blockCipher, long sequence) {
		mac.update(blockCipher.toByteArray());
		return mac.doFinal(ByteBuffer.allocate(8).putLong(sequence).array());
	}
}
