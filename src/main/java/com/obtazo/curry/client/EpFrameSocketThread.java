/*
 * Runs one socket connection to an endpoint server. run() picks a server, opens a socket through
 * the selected frame layer's socket factory, and starts a single writer thread that drains the
 * send queue. It then hands the input stream to the layer's frame reader on this thread. Every
 * listener callback is posted to the handler, which is the main looper's when none is given, so
 * listener code never runs on the socket threads. interrupt() closes the socket, and whatever ends
 * run(), its finally block closes the socket, shuts the writer executor down and posts
 * onDisconnected.
 */
package com.obtazo.curry.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.net.TrafficStatsCompat;

import com.obtazo.curry.android.service.EndPointFrameQueue;
import com.obtazo.curry.client.home.EndPointServerPicker;
import com.obtazo.curry.client.layer.EpFrameLayer;
import com.obtazo.curry.client.layer.EpFrameLayerSelector;
import com.obtazo.curry.endpoint.frame.IEpFrame;
import com.obtazo.curry.endpoint.frame.JacksonEpFrameMapper;
import com.obtazo.curry.endpoint.frame.SendText;
import com.obtazo.curry.util.ExecutorFactory;
import com.obtazo.curry.util.Logger;
import com.obtazo.curry.util.Pref;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.SocketFactory;

public class EpFrameSocketThread extends Thread {

	private final Logger logger = Logger.getInstanceForNetwork();

	private final Context context;
	private final Handler handler;
	private final EndPointServerPicker endPointServerPicker;
	private final ConnectionListener connectionListener;
	private final EndPointFrameQueue sendQueue;
	private final EpFrameLayer epFrameLayer;
	
	/**
	 * Set as soon as a server is picked and before the socket opens; it is an AtomicReference
	 * because getServerInfo is read from other threads.
	 */
	private final AtomicReference<ServerInfo> connectedServerInfo = new AtomicReference<ServerInfo>();
	/**
	 * A single writer thread keeps frames in queue order; disconnect() shuts it down, so each
	 * instance serves one connection.
	 */
	private final ExecutorService writeWorker = ExecutorFactory.newSingleThreadExecutor("ep-frame-socket-writer");

	/**
	 * Assigned inside the synchronized block in run() and closed by interrupt() under the same
	 * monitor.
	 */
	private Socket socket;
	
    public EpFrameSocketThread(
    		final EndPointServerPicker endPointServerPicker,
    		final ConnectionListener connectionListener,
    		final EndPointFrameQueue sendQueue,
    		final Handler handler,
    		final Pref pref, 
    		final String uniqueDeviceId, Context context) {
        super("ep-frame-socket-thread");
        this.endPointServerPicker = endPointServerPicker;
        this.connectionListener = connectionListener;
        this.sendQueue = sendQueue;
        this.context = context;
        if (handler != null) {
        	this.handler = handler;
        } else {
        	this.handler = new Handler(Looper.getMainLooper());
        }
        
        // The layer is chosen once from preferences and the device id; LazyHolder builds the
        // shared mapper the first time it is needed.
        this.epFrameLayer = EpFrameLayerSelector.INSTANCE.select(pref, uniqueDeviceId, LazyHolder.MAPPER);
        logger.info("EndPoint use " + this.epFrameLayer);
    }

	public String getLayer() {
		return epFrameLayer == null ? "none" : epFrameLayer.toShortDescription();
	}

    public ServerInfo getServerInfo() {
    	return connectedServerInfo.get();
    }
    
    @Override
	public synchronized void interrupt() {
    	logger.debug("interrupt");
    	if (this.socket != null) {
    		try {
    			this.socket.close();
    		} catch (final IOException e) {
    			logger.debug("interrupt error:" + e.getMessage());
    		}
    	}
    	super.interrupt();
	}
    
	private void disconnect() {
		logger.debug("disconnect");
		if (this.socket != null) {
        	try {
        		socket.close();
        		TrafficStatsCompat.untagSocket(socket);
        	} catch (final IOException e) {
        		logger.debug("disconnect error:" + e.getMessage());
        	}
        }
		// shutdownNow interrupts the writer thread so the loop in SendNormalFrameTask stops.
		writeWorker.shutdownNow();
	}

	@Override
    public void run() {
        try {
        	final SocketFactory ssf = epFrameLayer.createSocketFactory(context);
        	final ServerInfo server = endPointServerPicker.pickServer();
        	connectedServerInfo.set(server);
        	handler.post(new Runnable() {
				@Override
				public void run() {
					connectionListener.onServerSelected();
				}
			});
			
        	
        	// An interrupt that arrives before this check makes run() return, which still goes
        	// through the finally block.
        	synchronized (this) {
				if (this.isInterrupted()) {
					return;
				}
				socket = ssf.createSocket(server.getAddress(), server.getPort());
			}
        	// Tags this thread's traffic and the socket for Android network statistics;
        	// disconnect() untags the socket.
        	TrafficStatsCompat.setThreadStatsTag(61453);
        	TrafficStatsCompat.tagSocket(socket);
			final InputStream inputStream = socket.getInputStream();
			// The layer is set up on the socket before onConnected is posted and before the writer
			// starts, so no frame is written earlier.
			epFrameLayer.begin(socket);
			
			handler.post(new Runnable() {
				@Override
				public void run() {
					connectionListener.onConnected();
				}
			});
			
        	writeWorker.execute(new SendNormalFrameTask(sendQueue, socket.getOutputStream(), connectionListener, handler, epFrameLayer));
			
			epFrameLayer.startReadingFrames(inputStream, new EpFrameLayer.ReadEpFrameListener() {
				@Override
				public void onRead(final IEpFrame epFrame) {
					logger.debug("recvFrame:" + epFrame);
					handler.post(new Runnable() {
						@Override
						public void run() {
							connectionListener.onFrameReceived(epFrame);
						}
					});
				}
			});
        } catch (final Exception e) {
        	// Every failure, including the read error caused by interrupt() closing the socket, is
        	// only logged; cleanup happens in finally.
        	logger.debug("EndpointClient disconnect error:" + e.getMessage());
        } finally {
        	try {
        		disconnect();
        	} finally {
        		// The nested finally posts onDisconnected even if disconnect() throws an unchecked
        		// exception.
        		handler.post(connectionListener::onDisconnected);
        	}
        }
    }

	/**
	 * Writer loop: it takes frames from the send queue, posts onFrameSend for each, and writes it
	 * through the layer until interrupted or until take() yields null.
	 */
	private static final class SendNormalFrameTask implements Runnable {
		
		private final Logger logger = Logger.getInstanceForNetwork();
		private final EndPointFrameQueue sendQueue;
		private final OutputStream writeChannel;
		private final ConnectionListener connectionListener;
		private final Handler handler;
		private final EpFrameLayer epFrameLayer;

		public SendNormalFrameTask(final EndPointFrameQueue sendQueue,
				final OutputStream writeChannel,
				final ConnectionListener connectionListener,
				final Handler handler,
				final EpFrameLayer epFrameLayer) {
			super();
			this.sendQueue = sendQueue;
			this.writeChannel = writeChannel;
			this.connectionListener = connectionListener;
			this.handler = handler;
			this.epFrameLayer = epFrameLayer;
		}

		@Override
		public void run() {
			IEpFrame frame = null;
			try {
				while (!Thread.currentThread().isInterrupted()) {
					frame = sendQueue.take();
					if (frame == null) {
						return;
					}
					logger.debug("sendFrame@" + this + ":" + frame.toString());
					final IEpFrame blockFrame = frame;
					// onFrameSend is posted before the write, so the listener may hear of a frame
					// whose write then fails.
					handler.post(new Runnable() {
						@Override
						public void run() {
							connectionListener.onFrameSend(blockFrame);
						}
					});
					epFrameLayer.writeFrame(frame, writeChannel);
					// Reset after each successful write, so the finally block sees only a frame
					// whose write threw; an interrupt during take() leaves it null.
					frame = null;
				}
			} catch (final InterruptedException e) {
				// Restores the interrupt flag that catching the exception cleared.
				Thread.currentThread().interrupt();
				logger.debug("interrupted");
			} catch (final IOException e) {
				logger.debug("IOException - " + e.getMessage());
			} finally {
				// a text frame that was not written goes back to the head of the queue
				if (frame instanceof SendText) {
					// Index 0 puts the frame ahead of frames already queued; frames of other types
					// are dropped.
					sendQueue.add(0, frame);
				}
			}
		}
	}

	private static class LazyHolder {

		/**
		 * Created when LazyHolder is first touched, during the first constructor call; class
		 * initialization runs only once.
		 */
		static final JacksonEpFrameMapper MAPPER = new JacksonEpFrameMapper();
	}
}
