package com.obtazo.curry.endpoint.record;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * ByteBufferPool will always allocate for byte buffer with the given byteBufferCapacity, allocation beyond the byteBufferCapacity will
 * return directly new allocated byte buffer without caching.
 * 
 */
final class ByteBufferPool {
	private final int byteBufferCapacity;
	/**
	 * Bounded queue: at most maxPoolSize idle buffers are kept, and offer drops any extra once it
	 * is full.
	 */
	private final ArrayBlockingQueue<ByteBuffer> pool;
	
	public ByteBufferPool(int byteBufferCapacity, int maxPoolSize) {
		this.byteBufferCapacity = byteBufferCapacity;
		pool = new ArrayBlockingQueue<ByteBuffer>(maxPoolSize);
	}
	
	public ByteBuffer allocate() {
		ByteBuffer found = pool.poll();
		if (found == null) {
			found = ByteBuffer.allocate(byteBufferCapacity);
		}
		
		return found;
	}
	
	public ByteBuffer allocate(int minCapacity) {
		// Requests above the pooled capacity get a new exact-size buffer, which recycle later
		// drops because its capacity differs.
		return (minCapacity > byteBufferCapacity) ? ByteBuffer.allocate(minCapacity) : allocate();
	}
	
	public void recycle(ByteBuffer byteBuffer) {
		if (byteBuffer == null) {
			return;
		}
		
		/* no cache for 'illegal' byteBufferCapacity */
		if (byteBuffer.capacity() != byteBufferCapacity) {
			return;
		}
		
		((Buffer) byteBuffer).clear();
		pool.offer(byteBuffer);
	}
}
