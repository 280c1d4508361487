/*
 * Builds and reads the protobuf records exchanged with the server. Heartbeat records go out
 * unsigned. Authentication commands are signed with an HMAC-SHA1 keyed by the device id. Frames
 * are encoded by the IEpFrameMapper, gzipped when large, encrypted, and signed with an HMAC over
 * the serialized block cipher plus a sequence number. acceptNonce must run before encryptEpFrame
 * or decryptEpFrame, because it derives the key and installs the Encryption they read. Scratch
 * buffers come from one static pool shared by every instance, and finally blocks return them to
 * it.
 */
package com.obtazo.curry.endpoint.record;

import com.google.protobuf.ByteString;
import com.obtazo.curry.Constants;
import com.obtazo.curry.crypt.Encryption;
import com.obtazo.curry.endpoint.frame.IEpFrame;
import com.obtazo.curry.endpoint.frame.IEpFrameMapper;
import com.obtazo.curry.endpoint.record.LiteSecure.Authenticate.Platform;
import com.obtazo.curry.endpoint.record.LiteSecure.AuthenticateResponse.Builder;
import com.obtazo.curry.endpoint.record.LiteSecure.BlockCipher.Compression;
import com.obtazo.curry.endpoint.record.LiteSecure.Record;
import com.obtazo.curry.util.Logger;
import com.obtazo.util.DesignContract;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class ClientRecordFactory {
	
	/**
	 * Holds one Mac keyed with the UTF-8 bytes of the device id. Both digest methods are
	 * synchronized because the Mac keeps state between update and doFinal and is shared by every
	 * caller of one factory.
	 */
	private static final class UniqueDeviceBasedHmac {
		public static UniqueDeviceBasedHmac create(String uniqueDeviceId) {
			try {
				byte[] uniqueDeviceIdBytes = uniqueDeviceId.getBytes(UTF8);
				return new UniqueDeviceBasedHmac(uniqueDeviceIdBytes);
			}
			catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unexpected", e);
			}
		}
		
		private final Mac mac;
		private final ByteBuffer tailSaltBuffer;
		
		private UniqueDeviceBasedHmac(byte[] keys) {
			try {
				mac = Mac.getInstance(HMAC_SHA1);
				SecretKeySpec secret = new SecretKeySpec(keys, mac.getAlgorithm());
				mac.init(secret);
			}
			catch (InvalidKeyException e) {
				throw new RuntimeException(e);
			}
			catch (NoSuchAlgorithmException e) {
				throw new RuntimeException(e);
			}
			
			tailSaltBuffer = ByteBuffer.allocate(8);
		}
		
		public synchronized byte[] digest(byte[] data) {
			return mac.doFinal(data);
		}
		
		/**
		 * Hashes the remaining bytes of the buffer, which consumes them by moving position to
		 * limit, then hashes the salt as 8 big-endian bytes. For example, salt 1 appends seven
		 * zero bytes followed by 0x01.
		 */
		public synchronized byte[] digest(ByteBuffer data, long tailSalt) {
			mac.update(data);
			
			((Buffer) tailSaltBuffer).clear();
			tailSaltBuffer.putLong(tailSalt);
			((Buffer) tailSaltBuffer).flip();
			
			mac.update(tailSaltBuffer);
			return mac.doFinal();
		}
	}
	
	/**
	 * Result of compress. Only the first compressedLength bytes of compressed are payload.
	 * intermediateByteBuffer is the pooled buffer to recycle afterwards, and it is null when
	 * nothing was compressed.
	 */
	private static class CompressionResult {
		private final LiteSecure.BlockCipher.Compression compression;
		private final byte[] compressed;
		private final int compressedLength;
		private final ByteBuffer intermediateByteBuffer;
		
		public CompressionResult(LiteSecure.BlockCipher.Compression compression, byte[] compressed,
							int compressedLength, ByteBuffer intermediateByteBuffer) {
			this.compression = compression;
			this.compressed = compressed;
			this.compressedLength = compressedLength;
			this.intermediateByteBuffer = intermediateByteBuffer;
		}
	}
	
	/**
	 * A ByteArrayOutputStream that writes straight into the backing array of a heap ByteBuffer. If
	 * the writes outgrow that array, ByteArrayOutputStream swaps in a larger copy, so getBuf
	 * returns whichever array currently holds the data.
	 */
	private static class BackedByteOutputStream extends ByteArrayOutputStream {
		public BackedByteOutputStream(ByteBuffer backedBuffer) {
			super(0);
			buf = backedBuffer.array();
		}
		
		public byte[] getBuf() {
			return buf;
		}
	}
	
	private static final Logger logger = Logger.getInstance(ClientRecordFactory.class);
	
	/**
	 * creates a heartbeat record with the given id
	 */
	public static LiteSecure.Record heartbeat(int heartbeatId) {
		// Heartbeats carry no MAC and need no key, so they can be built before acceptNonce.
		LiteSecure.Command cmd = LiteSecure.Command.newBuilder().setHeartbeat(
						LiteSecure.Heartbeat.newBuilder().setHeartbeatId(heartbeatId)).build();
		return LiteSecure.Record.newBuilder().setProtocolVersion(CURRENT_PROTOCOL_VERSION).setCommand(cmd).build();
	}
	
	private static final int CURRENT_PROTOCOL_VERSION = 1;
	private static final String UTF8 = "UTF-8";
	/**
	 * Shared by all factories. It hands out buffers of 8192 bytes and keeps at most 8 idle; larger
	 * requests get fresh buffers, which recycle later drops.
	 */
	private static final ByteBufferPool BYTE_BUFFER_POOL = new ByteBufferPool(8192, 8);
	
	private final IEpFrameMapper epFrameMapper;
	private final String uniqueDeviceId;
	
	private final long sessionId;
	/**
	 * Because the field is volatile, a value set by acceptNonce is visible to authenticateResponse
	 * on other threads; it stays 0 until then.
	 */
	private volatile long nonce;
	
	private final AtomicReference<Encryption> encryptionRef = new AtomicReference<Encryption>();
	
	// enforce thread-safety of encryption
	private final ReentrantLock encryptLock = new ReentrantLock();
	private final ReentrantLock decryptLock = new ReentrantLock();
	/**
	 * This IV scratch array is shared by every encryption in this factory, so it is written and
	 * copied only while encryptLock is held.
	 */
	private final byte[] ivParameters = new byte[16];
	
	private final UniqueDeviceBasedHmac uniqueDeviceBasedHmac;
	
	public ClientRecordFactory(IEpFrameMapper epFrameMapper, long sessionId, String uniqueDeviceId) {
		this.epFrameMapper = epFrameMapper;
		this.uniqueDeviceId = uniqueDeviceId;
		this.sessionId = sessionId;
		uniqueDeviceBasedHmac = UniqueDeviceBasedHmac.create(uniqueDeviceId);
	}
	
	/**
	 * The field is set first because generateEncryptionKey reads it. Calling again with a new
	 * nonce replaces the Encryption used by later calls.
	 */
	public void acceptNonce(long nonce) {
		this.nonce = nonce;
		
		byte[] encryptionKey = generateEncryptionKey(uniqueDeviceId);
		encryptionRef.set(Encryption.createAESEncryption(encryptionKey));
	}
	
	/**
	 * The MAC covers only the serialized command, not the protocol version. It uses the device-id
	 * key, so it can be built before any nonce arrives.
	 */
	public LiteSecure.Record authenticate(String uid) {
		LiteSecure.Command command = LiteSecure.Command.newBuilder()
										.setAuthenticate(LiteSecure.Authenticate.newBuilder()
										.setSessionId(sessionId)
										.setClientCurryVersion(Constants.CURRENT_VERSION.toString())
										.setClientPlatform(Platform.ANDROID).setUid(uid)).build();
		ByteString hmac = ByteString.copyFrom(uniqueDeviceBasedHmac.digest(command.toByteArray()));
		return LiteSecure.Record.newBuilder()
										.setProtocolVersion(CURRENT_PROTOCOL_VERSION)
										.setCommand(command).setMac(hmac).build();
	}
	
	public LiteSecure.Record authenticateResponse() {
		Builder builder = LiteSecure.AuthenticateResponse.newBuilder().setSessionId(sessionId).setNonce(nonce)
										.setServerCurryVersion(Constants.CURRENT_VERSION.toString());
		LiteSecure.Command command = LiteSecure.Command.newBuilder().setAuthenticateResponse(builder).build();
		ByteString hmac = ByteString.copyFrom(uniqueDeviceBasedHmac.digest(command.toByteArray()));
		return LiteSecure.Record.newBuilder()
							.setProtocolVersion(CURRENT_PROTOCOL_VERSION)
							.setCommand(command).setMac(hmac).build();
	}
	
	/**
	 * check the mac integrity
	 */
	private void checkBlockCipherMac(LiteSecure.Record record, long sequenceNumber,
						ByteBuffer blockCipher) throws GeneralSecurityException {
		if (!record.hasMac()) {
			throw new GeneralSecurityException("extract EpFrame but mac not present");
		}
		
		// The tag is recomputed over the re-serialized block cipher followed by the sequence
		// number. A record checked under a different sequence number than the one it was sealed
		// with therefore fails.
		byte[] expectedMac = uniqueDeviceBasedHmac.digest(blockCipher, sequenceNumber);
		if (MessageDigest.isEqual(expectedMac, record.getMac().toByteArray())) {
			return;
		}
		
		throw new GeneralSecurityException("extract EpFrame but invalid hmac");
	}
	
	/**
	 * inputs shorter than 860 bytes are left uncompressed, larger ones are gzipped
	 */
	private CompressionResult compress(byte[] input, int length) {
		// For example, a 500-byte encoding is sent as is, with Compression.NONE and no buffer to
		// recycle.
		if (length < 860) {
			return new CompressionResult(Compression.NONE, input, length, null);
		}
		else {
			try {
				// Two thirds of the input is the first size guess. 1200 bytes gives 800, which a
				// pooled 8192-byte buffer serves; 15000 bytes gives 10000, which gets a fresh
				// buffer that the pool will not keep.
				int initalSize = (length / 3 * 2);
				ByteBuffer backedBuffer = BYTE_BUFFER_POOL.allocate(initalSize);
				BackedByteOutputStream backedByteOutputStream = new BackedByteOutputStream(backedBuffer);
				
				GZIPOutputStream out = new GZIPOutputStream(backedByteOutputStream);
				
				out.write(input, 0, length);
				out.flush();
				out.close();
				
				// close writes the gzip trailer, so size is the full compressed length. The pooled
				// buffer is passed separately because getBuf may return a grown copy of it.
				return new CompressionResult(Compression.GZIP, backedByteOutputStream.getBuf(), 
										backedByteOutputStream.size(), backedBuffer);
			}
			catch (IOException e) {
				logger.error("compression error, fallback to no compression", e);
				return new CompressionResult(Compression.NONE, input, length, null);
			}
			catch (RuntimeException e) {
				logger.error("unexpected compression error, fallback to no compression", e);
				return new CompressionResult(Compression.NONE, input, length, null);
			}
		}
	}
	
	private IEpFrame decodeEpFrame(ByteArrayInputStream inputStream, Compression compress) throws IOException {
		InputStream iStream = inputStream;
		if (compress == Compression.GZIP) {
			iStream = new GZIPInputStream(inputStream);
		}
		
		return epFrameMapper.decode(iStream);
	}
	
	public IEpFrame decryptEpFrame(LiteSecure.Record record, long sequenceNumber) 
											throws IOException, GeneralSecurityException {
		DesignContract.preCondition(record.hasBlockCipher(), "not contains Block cipher");
		ByteBuffer blockCipher = serializeBlockCipher(record.getBlockCipher());
		// The MAC is verified before any decryption, so a record that fails the check is never
		// decrypted.
		checkBlockCipherMac(record, sequenceNumber, blockCipher);
		ByteBuffer cipherText = record.getBlockCipher().getCipherText().asReadOnlyByteBuffer();
		try {
			ByteBuffer outputBuffer = null;
			try {
				Encryption encryption = encryptionRef.get();
				// The IV reset and the decrypt must run as one step for this record, so both
				// happen under decryptLock. Decoding afterwards uses this call's own buffer,
				// outside the lock.
				decryptLock.lock();
				try {
					int estimateSize = encryption.estimateDecryptSize(cipherText.limit());
					outputBuffer = BYTE_BUFFER_POOL.allocate(estimateSize);
					
					encryption.resetDecryptIvParameter(record.getBlockCipher().getAlgorithmParameter().toByteArray(), 0);
					encryption.decryptInto(cipherText, outputBuffer);
				}
				finally {
					decryptLock.unlock();
				}
				
				ByteArrayInputStream inputStream = new ByteArrayInputStream(outputBuffer.array(), 0, outputBuffer.position());
				return decodeEpFrame(inputStream, record.getBlockCipher().hasCompression() ? record.getBlockCipher()
								.getCompression() : Compression.NONE);
			}
			finally {
				// The buffer is returned only after decoding, because the input stream reads
				// directly from its array.
				BYTE_BUFFER_POOL.recycle(outputBuffer);
			}
		}
		finally {
			BYTE_BUFFER_POOL.recycle(blockCipher);
		}
	}
	
	public Record encryptEpFrame(IEpFrame frame, long sequenceNumber, SecureRandom secureRandom)
							throws GeneralSecurityException, IOException {
		// Frame encoding starts in a pooled 8192-byte buffer; a larger encoding grows into a copy
		// that is never pooled.
		ByteBuffer epFrameBackedBuffer = BYTE_BUFFER_POOL.allocate();
		
		ByteBuffer cipherBuffer = null;
		ByteBuffer blockCipherByteBuffer = null;
		CompressionResult compressed = null;
		
		try {
			BackedByteOutputStream outputStream = new BackedByteOutputStream(epFrameBackedBuffer);
			epFrameMapper.encodeInto(frame, outputStream);
			
			compressed = compress(outputStream.getBuf(), outputStream.size());
			
			Encryption encryption = encryptionRef.get();
			encryptLock.lock();
			
			ByteString algo;
			try {
				int estimateSize = encryption.estimateEncryptSize(compressed.compressedLength);
				cipherBuffer = BYTE_BUFFER_POOL.allocate(estimateSize);
				
				// The random IV goes into the shared array and is copied into algo before the lock
				// is released, so a concurrent call cannot overwrite it first.
				secureRandom.nextBytes(ivParameters);
				encryption.resetEncryptIvParameter(ivParameters, 0);
				encryption.encryptInto(compressed.compressed, compressed.compressedLength, cipherBuffer);
				algo = ByteString.copyFrom(ivParameters);
			}
			finally {
				encryptLock.unlock();
			}
			
			// The IV travels as the algorithm parameter so decryptEpFrame can reset its IV from
			// it. ByteString.copyFrom copies the ciphertext, so the record keeps no reference to
			// the pooled buffer recycled below.
			LiteSecure.BlockCipher blockCipher = LiteSecure.BlockCipher.newBuilder()
								.setCipherText(ByteString.copyFrom(cipherBuffer)).setCompression(compressed.compression)
								.setAlgorithmParameter(algo).build();
			blockCipherByteBuffer = serializeBlockCipher(blockCipher);
			
			// This is the same tag that checkBlockCipherMac computes on receipt: an HMAC over the
			// serialized block cipher followed by the sequence number.
			ByteString hmac = ByteString.copyFrom(uniqueDeviceBasedHmac.digest(blockCipherByteBuffer, sequenceNumber));
			return LiteSecure.Record.newBuilder().setProtocolVersion(CURRENT_PROTOCOL_VERSION)
											.setBlockCipher(blockCipher).setMac(hmac).build();
		}
		finally {
			// Every buffer goes back to the pool even on failure. recycle ignores null and any
			// buffer whose capacity is not 8192.
			BYTE_BUFFER_POOL.recycle(epFrameBackedBuffer);
			BYTE_BUFFER_POOL.recycle(cipherBuffer);
			BYTE_BUFFER_POOL.recycle(blockCipherByteBuffer);
			if (compressed != null) {
				BYTE_BUFFER_POOL.recycle(compressed.intermediateByteBuffer);
			}
		}
	}
	
	/**
	 * generate the key deterministically
	 */
	private byte[] generateEncryptionKey(String uniqueDeviceId) {
		try {
			byte[] uniqueDeviceIdBytes = uniqueDeviceId.getBytes(UTF8);
			
			// For example, a 10-byte device id gives a 26-byte input: the id bytes, then the
			// nonce, then the session id, each long written big-endian.
			ByteBuffer input = ByteBuffer.allocate(uniqueDeviceIdBytes.length + 16); // 16 = 2*8 (two longs)
			input.put(uniqueDeviceIdBytes);
			input.putLong(nonce);
			input.putLong(sessionId);
			
			// HmacSHA1 yields 20 bytes, and the first 16 become the key. The same device id, nonce
			// and session id therefore always produce the same key.
			byte[] output = uniqueDeviceBasedHmac.digest(input.array());
			
			/* take only the first 16 bytes */
			byte[] key = new byte[16];
			System.arraycopy(output, 0, key, 0, key.length);
			return key;
		}
		catch (UnsupportedEncodingException e) {
			throw new RuntimeException("unexpected", e);
		}
	}
	
	private static final String HMAC_SHA1 = "HmacSHA1";
	
	private ByteBuffer serializeBlockCipher(LiteSecure.BlockCipher blockCipher) throws IOException {
		// The pooled buffer is at least the serialized size, so the write fits in its array.
		// Position stays 0 and the limit is set to the written length, so the buffer holds exactly
		// the serialized bytes for the MAC.
		ByteBuffer blockCipherBuffer = BYTE_BUFFER_POOL.allocate(blockCipher.getSerializedSize());
		BackedByteOutputStream output = new BackedByteOutputStream(blockCipherBuffer);
		blockCipher.writeTo(output);
		((Buffer) blockCipherBuffer).limit(output.size());
		return blockCipherBuffer;
	}
	
	/**
	 * Only authenticate and authenticateResponse commands are checked. Records with no command, or
	 * with any other command, pass.
	 */
	public boolean validateCommandHmac(LiteSecure.Record record) {
		if (!record.hasCommand()) {
			return true;
		}
		if (!(record.getCommand().hasAuthenticate() || record.getCommand().hasAuthenticateResponse())) {
			return true;
		}
		
		if (!record.hasMac()) {
			return false;
		}
		
		// The tag is recomputed over the command bytes with the device-id key, the same way
		// authenticate and authenticateResponse produce it.
		byte[] hmac = uniqueDeviceBasedHmac.digest(record.getCommand().toByteArray());
		return MessageDigest.isEqual(hmac, record.getMac().toByteArray());
	}
}
