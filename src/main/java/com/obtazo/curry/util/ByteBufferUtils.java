package com.obtazo.curry.util;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Buffer helpers for the SSL string layer, whose frames are UTF-8 JSON texts each ended by a zero
 * byte.
 */
public class ByteBufferUtils {

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	private static final byte FRAME_END = 0;

	/**
	 * Takes a buffer in write mode and returns a copy of twice the capacity, also in write mode,
	 * holding the same bytes.
	 */
	public static ByteBuffer expandByteBuffer(ByteBuffer byteBuffer) {
		ByteBuffer expanded = ByteBuffer.allocate(Math.max(1, byteBuffer.capacity() * 2));
		byteBuffer.flip();
		expanded.put(byteBuffer);
		return expanded;
	}

	/**
	 * Takes a flipped buffer and returns, in order, every frame that has its terminating zero
	 * byte, without the terminator. The bytes of an unfinished frame are moved to the start and the
	 * buffer is left in write mode, ready for the next read.
	 */
	public static List<String> extractRawFrames(ByteBuffer byteBuffer) {
		List<String> frames = new ArrayList<String>();
		int frameStart = byteBuffer.position();
		for (int i = frameStart; i < byteBuffer.limit(); i++) {
			if (byteBuffer.get(i) == FRAME_END) {
				byte[] frame = new byte[i - frameStart];
				byteBuffer.position(frameStart);
				byteBuffer.get(frame);
				frames.add(new String(frame, UTF_8));
				frameStart = i + 1;
			}
		}
		byteBuffer.position(frameStart);
		byteBuffer.compact();
		return frames;
	}
}
