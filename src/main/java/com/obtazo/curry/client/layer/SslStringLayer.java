/*
 * Exchanges frames as mapper-encoded strings, each followed by a zero byte, over a TLS socket from
 * SSLClientTrust, so begin has nothing to do. Reads fill a growing byte buffer, from which frames
 * are extracted and decoded in order.
 */
package com.obtazo.curry.client.layer;

import android.content.Context;

import com.obtazo.curry.endpoint.frame.IEpFrame;
import com.obtazo.curry.endpoint.frame.IEpFrameMapper;
import com.obtazo.curry.util.ByteBufferUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.List;

import javax.net.SocketFactory;

public class SslStringLayer implements EpFrameLayer {

	private final IEpFrameMapper frameMapper;
	private final static byte NULL_BYTE = 0;

	/**
	 * Each read pulls at most 1024 bytes into the accumulating buffer, which starts at 131072
	 * bytes.
	 */
	private final byte[] readBytes = new byte[1024];
	private ByteBuffer byteBuffer;

	public SslStringLayer(IEpFrameMapper frameMapper) {
		this.frameMapper = frameMapper;
		byteBuffer = ByteBuffer.allocate(131072);
	}

	@Override
	public SocketFactory createSocketFactory(Context context) {
		return SSLClientTrust.INSTANCE.getSocketFactory(context);
	}

	@Override
	public void begin(Socket socket) {
		// do nothing
	}

    @Override
    public String toShortDescription() {
        return "SSL";
    }

    @Override
	public String toString() {
		return "SSL String EpFrame Protocol";
	}

	@Override
	public void writeFrame(IEpFrame frame, OutputStream socketOutputStream) throws IOException {
		String rawDara = frameMapper.encode(frame);
		// getBytes uses the platform default charset, and the trailing zero byte marks the end of
		// the frame for the reader.
		socketOutputStream.write(rawDara.getBytes());
		socketOutputStream.write(NULL_BYTE);
	}

	@Override
	public void startReadingFrames(InputStream inputStream, ReadEpFrameListener listener) throws IOException {
		// Returns normally only when the stream ends and read gives -1.
		int numberRead = -1;
		do {
			numberRead = parseFrame(inputStream, listener);
		} while (numberRead != -1);

	}

	private int parseFrame(InputStream inputStream, ReadEpFrameListener listener) throws IOException {
		// Grows the buffer once less than one read's worth of space remains, e.g. when one frame is
		// longer than the current capacity.
		while (byteBuffer.remaining() < readBytes.length) {
			byteBuffer = ByteBufferUtils.expandByteBuffer(byteBuffer);
		}
		int numberRead = -1;
		numberRead = inputStream.read(readBytes);
		if (numberRead != -1) {
			// Bytes are appended at the buffer's current position, and flip then exposes
			// everything buffered to the extractor.
			byteBuffer.put(readBytes, 0, numberRead);

			byteBuffer.flip();
			List<String> frames = ByteBufferUtils.extractRawFrames(byteBuffer);

			for (String rawFrame : frames) {
				// Frames are decoded and delivered to the listener in the order they were
				// extracted.
				IEpFrame frame = frameMapper.decode(rawFrame);
				listener.onRead(frame);
			}
		}
		return numberRead;
	}

}
