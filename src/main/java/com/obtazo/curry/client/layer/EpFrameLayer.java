/*
 * Contract for a wire protocol that carries frames over a socket: it supplies the socket factory,
 * runs a handshake once connected, writes single frames and drives a blocking read loop that feeds
 * a listener.
 */
package com.obtazo.curry.client.layer;

import android.content.Context;

import com.obtazo.curry.endpoint.frame.IEpFrame;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import javax.net.SocketFactory;

public interface EpFrameLayer {
	
	public SocketFactory createSocketFactory(Context context);
	
	public void begin(Socket socket) throws IOException;
	
	public void writeFrame(IEpFrame frame, OutputStream socketOutputStream) throws IOException;
	
	/**
	 * Expected to block while reading and hand each decoded frame to the listener.
	 */
	public void startReadingFrames(InputStream inputStream, ReadEpFrameListener readEpFrameListener) throws IOException;

    public String toShortDescription();
	
	interface ReadEpFrameListener {
		
		public void onRead(IEpFrame frame);
		
	}
}
