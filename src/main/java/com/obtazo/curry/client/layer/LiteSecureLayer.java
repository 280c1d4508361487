/*
 * Encrypted frame protocol over a plain socket. begin must run first: it sends a fixed header plus
 * an authenticate record, waits for the reply, checks its HMAC and hands the server nonce to the
 * record factory that later encrypts and decrypts frames. After that, writeFrame and
 * startReadingFrames exchange length-delimited records, each direction numbering its encrypted
 * records with its own counter under its own lock. Heartbeats travel as unencrypted commands and
 * take no sequence number. Handshake and crypto outcomes are reported to EpFrameLayerSelector to
 * steer later layer choices.
 */
package com.obtazo.curry.client.layer;

import android.content.Context;

import com.obtazo.curry.endpoint.frame.Heartbeat;
import com.obtazo.curry.endpoint.frame.HeartbeatResponse;
import com.obtazo.curry.endpoint.frame.IEpFrame;
import com.obtazo.curry.endpoint.frame.IEpFrameMapper;
import com.obtazo.curry.endpoint.frame.Login;
import com.obtazo.curry.endpoint.record.ClientRecordFactory;
import com.obtazo.curry.endpoint.record.LiteSecure;
import com.obtazo.curry.endpoint.record.LiteSecure.AuthenticateError;
import com.obtazo.curry.endpoint.record.LiteSecure.AuthenticateResponse;
import com.obtazo.curry.endpoint.record.LiteSecure.Command;
import com.obtazo.curry.endpoint.record.LiteSecure.Record;
import com.obtazo.curry.util.ExecutorFactory;
import com.obtazo.curry.util.Logger;
import com.obtazo.curry.util.Pref;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.SocketFactory;

import org.apache.commons.io.output.ByteArrayOutputStream;

public class LiteSecureLayer implements EpFrameLayer {
	
	/**
	 * Written once, directly before the authenticate record, and never again on the connection.
	 */
	private static final byte[] MAGIC_HEADER = new byte[]{102, 85, 68, 51, 34, 17};
	
	private static final Logger logger = Logger.getInstance(LiteSecureLayer.class);

    /**
     * One lock per sequence counter, so reading and writing can run at the same time while each
     * direction stays strictly ordered.
     */
    private final ReentrantLock receivedLock = new ReentrantLock();
    private final ReentrantLock writtenLock = new ReentrantLock();

	/**
	 * Both start at zero for each layer instance and advance by one per encrypted record, only
	 * after that record is handled.
	 */
	private long receivedSequenceNumber;
	private long writtenSequenceNumber;

	private final ClientRecordFactory clientRecordFactory;
	private final Pref pref;
	
	public LiteSecureLayer(Pref pref, String currentDeviceMacAddress, IEpFrameMapper epFrameMapper) {
		this.pref = pref;
		// Each layer gets a fresh random long for its record factory; the caller's device id
		// arrives here as currentDeviceMacAddress.
		this.clientRecordFactory = new ClientRecordFactory(epFrameMapper, LazyHolder.SECURE_RANDOM.nextLong(), currentDeviceMacAddress);
	}

	/**
	 * Defers creating the shared SecureRandom until the first layer is built.
	 */
	private static class LazyHolder {
		private static final SecureRandom SECURE_RANDOM = new SecureRandom();
	}

    @Override
    public void begin(final Socket socket) throws IOException {
        // Header and authenticate record are buffered and sent with one write and flush.
        ByteArrayOutputStream headerAndAuthInOneShoot = new ByteArrayOutputStream();
        headerAndAuthInOneShoot.write(MAGIC_HEADER);
        String uid = pref.getUid();
        // Without a uid there is nothing to authenticate with, so the connection fails before
        // anything is sent.
        if (uid == null) {
            throw new IOException("authentication fail because not register yet");
        }
        Record authenticateCommand = clientRecordFactory.authenticate(uid);
        authenticateCommand.writeDelimitedTo(headerAndAuthInOneShoot);
        socket.getOutputStream().write(headerAndAuthInOneShoot.toByteArray());
        socket.getOutputStream().flush();

        Record record = null;
        // The reply is read on a separate thread so the wait can be bounded at 20 seconds.
        ExecutorService executorService = ExecutorFactory.newSingleThreadExecutor("lite-secure-layer-handshake");
        final Future<Record> authenticateTask = executorService.submit(new Callable<Record>() {
            @Override
            public Record call() throws Exception {
                return Record.parseDelimitedFrom(socket.getInputStream());
            }
        });
        // Every failure becomes an IOException: an interrupt restores the flag, an IOException
        // from the reader is rethrown as is, and a timeout is reported as such.
        try {
            record = authenticateTask.get(20L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("wait authenticate response interrupted");
        } catch (ExecutionException e) {
            if (e.getCause() instanceof IOException) {
                throw (IOException) e.getCause();
            } else {
                throw new IOException("authenticate execution exception:" + e.getCause().getMessage());
            }
        } catch (TimeoutException e) {
            throw new IOException("wait authenticate response timeout");
        } finally {
            // Runs on every path, stopping the one-shot executor and interrupting a reader that is
            // still waiting.
            executorService.shutdownNow();
        }

        // A null record means the stream ended before any reply; this counts only as a warning,
        // while a reply with no command or an unknown command counts as an error.
        if (record == null) {
            IOException e = new IOException("lite secure: Not authentication response due to record == null ");
            EpFrameLayerSelector.INSTANCE.hintWarning(e);
            throw e;
        }
        if (!record.hasCommand()) {
            IOException e = new IOException("lite secure: Not authentication response due to no command ");
            EpFrameLayerSelector.INSTANCE.hintError(e);
            throw e;
        }
        if (record.getCommand().hasAuthenticateResponse()) {// success
            onAuthenticationResponse(record);
        } else if (record.getCommand().hasAuthenticateError()) {// fail
            onAuthenticationError(record);
        } else {
            IOException e = new IOException("lite secure: authenticate with unknown response");
            EpFrameLayerSelector.INSTANCE.hintError(e);
            throw e;
        }

    }

    @Override
    public SocketFactory createSocketFactory(Context context) {
		return SocketFactory.getDefault();
	}

	/**
	 * Maps the error code to a score change: authentication failure and version incompatibility
	 * both record the running version as incompatible, so select avoids lite secure until an
	 * upgrade; a platform error is a warning; any other code, or a missing code, is an error.
	 * Every path throws, so begin never completes after an error reply.
	 */
	private void onAuthenticationError(Record record) throws IOException {
		AuthenticateError authenticateError = record.getCommand().getAuthenticateError();
        String errorString = "";
        if (authenticateError.hasError()) {
            errorString = authenticateError.getError();
        }
        if (!authenticateError.hasCode()) {
            IOException e = new IOException("lite secure: authenticate error missing error code. " + errorString);
            EpFrameLayerSelector.INSTANCE.hintError(e);
            throw e;
        }
        switch (authenticateError.getCode()) {
            case AUTHENTICATION_FAIL:
                EpFrameLayerSelector.INSTANCE.setVersionIncompatible(pref);
                throw new IOException("Lite Secure authenticate fail:" + errorString);
            case VERSION_INCOMPATIBLE:
                EpFrameLayerSelector.INSTANCE.setVersionIncompatible(pref);
                throw new IOException("Lite Secure authenticate version incompatible. " + errorString);
            case PLATFORM_ERROR:
                IOException e = new IOException("lite secure: authenticate platform error. " + errorString);
                EpFrameLayerSelector.INSTANCE.hintWarning(e);
                throw e;
            default:
                e = new IOException("lite secure: authenticate:" + authenticateError.getCode() + ", " + errorString);
                EpFrameLayerSelector.INSTANCE.hintError(e);
                throw e;
        }
	}

	private void onAuthenticationResponse(Record record) throws IOException {
        // The HMAC check comes before the nonce is accepted; a mismatch is fatal, pushing the
        // score to 1000 so select stops choosing this layer.
        if (!clientRecordFactory.validateCommandHmac(record)) {
            IOException e = new IOException("Lite Secure authenticate response Hmac error");
            EpFrameLayerSelector.INSTANCE.hintFatalError(e);
            throw e;
        }
        AuthenticateResponse authenticateResponse = record.getCommand().getAuthenticateResponse();
        // The nonce is stored in the factory before any frame is encrypted or decrypted, and only
        // then is the score reset.
        clientRecordFactory.acceptNonce(authenticateResponse.getNonce());
        EpFrameLayerSelector.INSTANCE.hintSuccess();
	}

	/**
	 * Decrypts one block cipher record with the current receive counter and hands the frame to the
	 * listener. The counter advances only after the listener returns, so a failed decrypt or a
	 * throwing listener leaves it unchanged. Security exceptions count as errors and are rethrown
	 * as IOException; runtime exceptions count as fatal.
	 */
	private void onBlockCipher(ReadEpFrameListener listener, Record record) throws IOException {
		receivedLock.lock();
        try {
            IEpFrame epFrame;
            try {
                epFrame = clientRecordFactory.decryptEpFrame(record, receivedSequenceNumber);
            } catch (GeneralSecurityException e) {
                EpFrameLayerSelector.INSTANCE.hintError(e);
                throw new IOException("decrypt epFrame failed:" + e.getMessage());
            } catch (RuntimeException e) {
                EpFrameLayerSelector.INSTANCE.hintFatalError(e);
                throw e;
            }
			listener.onRead(epFrame);
			receivedSequenceNumber++;
		} finally {
			receivedLock.unlock();
		}
	}

	@Override
	public void startReadingFrames(InputStream inputStream, ReadEpFrameListener listener) throws IOException {
		while (true) {
			// parseDelimitedFrom returns null at end of stream, which is turned into the abort
			// below.
			Record record = Record.parseDelimitedFrom(inputStream);
			if (record == null) {
				throw new IOException("null lite secure record, the socket may be closed, abort");
			} else if (record.hasCommand()) {
				Command command = record.getCommand();
				if (command.hasHeartbeatResponse()) {
					IEpFrame epFrame = HeartbeatAdapter.INSTANCE.recordToEpFrame(record);
					listener.onRead(epFrame);
				} else {
					logger.warn("read unknown lite secure command, ignore");
				}
			} else if (record.hasBlockCipher()) {
				onBlockCipher(listener, record);
			} else {
				logger.warn("read unknown record, ignore");
			}
		}
	}

    @Override
    public String toShortDescription() {
        return "LiteSecure";
    }

    @Override
	public String toString() {
		return "Lite Secure EpFrame Protocol";
	}

	@Override
	public void writeFrame(IEpFrame rawFrame, OutputStream socketOutputStream) throws IOException {
		IEpFrame frame  = rawFrame;
		// Login frames are rebuilt with a fixed string in place of the password, keeping uid,
		// client version and sequence id.
		if (rawFrame instanceof Login) {
			Login rawLogin = (Login) rawFrame;
			Login loginWithEmptyPassword = new Login(rawLogin.getUid(), "-----", rawLogin.getClientVersion(), rawLogin.getSequenceId());
			frame = loginWithEmptyPassword; 
		}
		// Heartbeats skip encryption and the lock and do not advance writtenSequenceNumber.
		if (frame instanceof Heartbeat) {
			Heartbeat rawHeartbeat = (Heartbeat) frame;
			Record heartbeatRecord = HeartbeatAdapter.INSTANCE.epFrameToRecord(rawHeartbeat);
			heartbeatRecord.writeDelimitedTo(socketOutputStream);
		} else {
            // Holding the lock across encrypt, write and increment keeps records on the wire in
            // the same order as their sequence numbers.
            writtenLock.lock();
            try {
                Record blockCipher;
                try {
                    blockCipher = clientRecordFactory.encryptEpFrame(frame, writtenSequenceNumber, LazyHolder.SECURE_RANDOM);
                } catch (GeneralSecurityException e) {
                    // Unlike decryption, a security failure while encrypting is treated as fatal.
                    EpFrameLayerSelector.INSTANCE.hintFatalError(e);
                    throw new IOException("encrypt epFrame security exception:" + e.getMessage());
                } catch (RuntimeException e) {
                    EpFrameLayerSelector.INSTANCE.hintFatalError(e);
                    throw e;
                }
                blockCipher.writeDelimitedTo(socketOutputStream);
                writtenSequenceNumber++;
            } finally {
                writtenLock.unlock();
            }
		}
	}

	/**
	 * Shared by every layer instance: each outgoing heartbeat gets a numeric id from one counter
	 * and is kept under that id, so its response can carry the original heartbeat id back.
	 */
	private enum HeartbeatAdapter {
		INSTANCE;
		
		private final AtomicInteger idCounter = new AtomicInteger();
		/**
		 * Holds at most 50 pending heartbeats; adding a 51st evicts the oldest by insertion, e.g.
		 * ids 0 to 50 sent without replies leave 1 to 50.
		 */
		private final LinkedHashMap<Integer, Heartbeat> srcHeartbeats = new LinkedHashMap<Integer, Heartbeat>() {
            private static final long serialVersionUID = -3570999367585570800L;

            @Override
            protected boolean removeEldestEntry(Map.Entry<Integer, Heartbeat> eldest) {
            	return size() > 50;
            }
		};
		
		public Record epFrameToRecord(Heartbeat heartbeat) {
			// getAndIncrement keeps ids unique across threads without holding the map lock.
			int newHeartbeatId = idCounter.getAndIncrement();
			synchronized (srcHeartbeats) {
				srcHeartbeats.put(newHeartbeatId, heartbeat);
			}
			return ClientRecordFactory.heartbeat(newHeartbeatId);
		}
		
		public HeartbeatResponse recordToEpFrame(Record heartbeatResponse) {
			LiteSecure.HeartbeatResponse rawResp = heartbeatResponse.getCommand().getHeartbeatResponse();
			Heartbeat srcHeartbeat = null;
			synchronized (srcHeartbeats) {
				// Each entry is consumed once, so a repeated or evicted id finds nothing.
				srcHeartbeat = srcHeartbeats.remove(Integer.valueOf(rawResp.getHeartbeatId()));
			}
			HeartbeatResponse result;
			// With the source gone, the response still reaches the listener, carrying a random
			// UUID as its id along with the server time.
			if (srcHeartbeat == null) {
				logger.warn("source heartbeat missing while receiving heartbeat response");
				result = new HeartbeatResponse(UUID.randomUUID().toString(), rawResp.getServerTime());
			} else {
				result = new HeartbeatResponse(srcHeartbeat.getId(), rawResp.getServerTime());
			}
			return result;
		}
	}
}
