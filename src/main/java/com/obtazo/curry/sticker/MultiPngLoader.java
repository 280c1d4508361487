package com.obtazo.curry.sticker;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.UUID;

/**
 * Plays a list of PNG frames in a loop. Each frame is loaded through Glide and handed to the
 * callback at a time set by the previous frame's duration. Every frame change runs on the main
 * looper's handler.
 */
public class MultiPngLoader {
	private final Handler handler;

	private boolean isRunning = false;
	private boolean isCleared;
	private final MultiPngRequestGenerator<?> requestGenerator;

	// A pending load will exist when we're waiting on a frame to be delayed
	// before
	// continuing.
	private boolean isLoadPending = false;
	private final FrameCallback callback;
	private DelayTarget current;
	private int currentIndex;

	/**
	 * The callback used to indicate the next frame is ready to be displayed.
	 */
	public interface FrameCallback {
		/**
		 * Called when the next frame is ready to be displayed. This will happen
		 * even if another frame is being loaded.
		 */
		public void onFrameReady();
	}

	public MultiPngLoader(
			MultiPngRequestGenerator<?> requestGenerator,
			FrameCallback callback) {
		this.callback = callback;

		handler = new Handler(Looper.getMainLooper(), new FrameLoaderCallback());
		this.requestGenerator = requestGenerator;
	}

	/**
	 * Starts the frame loader loading frames and animating them.
	 * 
	 * <p>
	 * Does nothing if the loader is already running.
	 * </p>
	 */
	public void start() {
		if (isRunning) {
			return;
		}
		isRunning = true;
		isCleared = false;
		loadNextFrame();
	}

	/**
	 * Returns the frame currently displayed.
	 */
	public Bitmap getCurrentFrame() {
		return current != null ? current.getResource() : null;
	}

	/**
	 * Loads the next frame to be displayed.
	 */
	private void loadNextFrame() {
		if (!isRunning || isLoadPending) {
			return;
		}
		// Only one frame request is in flight at a time. onFrameReady resets this flag just before
		// it asks for the next frame.
		isLoadPending = true;

		// The first frame is shown as soon as it loads, and the index stays unchanged. Each later
		// frame waits for the shown frame's duration, read before the index advances. For example,
		// with durations [100, 200] while frame 0 is shown, frame 1 is due 100 ms after its
		// request starts.
		if (current == null) {
			long targetTime = SystemClock.uptimeMillis();
			DelayTarget next = new DelayTarget(handler, targetTime);

			requestGenerator.generate(currentIndex)
					.signature(new FrameSignature()).into(next);
		} else {
			long targetTime = SystemClock.uptimeMillis()
					+ requestGenerator.getFrameDuration(currentIndex);

			DelayTarget next = new DelayTarget(handler, targetTime);

			// Wraps back to 0 after the last frame. A frame count of zero throws
			// ArithmeticException here.
			currentIndex = (currentIndex + 1) % requestGenerator.getFrameSize();
			requestGenerator.generate(currentIndex)
					.signature(new FrameSignature()).into(next);
		}
	}

	/**
	 * Stops loading frames and animating frames.
	 */
	public void stop() {
		isRunning = false;
	}

	/**
	 * Clears all resources used by the loader.
	 */
	public void clear() {
		stop();

		if (current != null) {
			Glide.clear(current);
			current = null;
		}

		isCleared = true;
	}

	private void onFrameReady(DelayTarget next) {
		// If we were cleared in the mean time, we already nulled out the
		// reference to
		// the current target so just make sure to clear any pending
		// target.
		if (isCleared) {
			handler.obtainMessage(FrameLoaderCallback.MSG_CLEAR, next)
					.sendToTarget();
			isLoadPending = false;

			return;
		}
		// The old frame is released only after the new one replaces it. The release goes through a
		// posted message, so it runs after this method returns.
		DelayTarget previous = current;
		current = next;

		// The callback may want to call stop(), so we call it before looping so
		// we can check
		// isRunning.
		callback.onFrameReady();

		if (previous != null) {
			handler.obtainMessage(FrameLoaderCallback.MSG_CLEAR, previous)
					.sendToTarget();
		}
		isLoadPending = false;
		loadNextFrame();

	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public int getFrameCount() {
		return requestGenerator.getFrameSize();
	}

	/**
	 * Receives a loaded frame and posts it to the handler at its target time.
	 */
	static class DelayTarget extends SimpleTarget<Bitmap> {
		private final Handler handler;
		private final long targetTime;
		private Bitmap resource;

		public DelayTarget(Handler handler, long targetTime) {
			this.handler = handler;
			this.targetTime = targetTime;
		}

		public Bitmap getResource() {
			return resource;
		}

		@Override
		public void onResourceReady(Bitmap resource,
				GlideAnimation<? super Bitmap> glideAnimation) {
			this.resource = resource;

			Message msg = handler.obtainMessage(
					FrameLoaderCallback.MSG_DELAY, this);
			// targetTime uses the uptimeMillis clock that sendMessageAtTime expects. If the load
			// took longer than the frame duration, the time has already passed and the message is
			// delivered at once.
			handler.sendMessageAtTime(msg, targetTime);

		}
	}

	/**
	 * Handles changing frames on the main thread.
	 */
	private class FrameLoaderCallback implements Handler.Callback {

		public static final int MSG_DELAY = 1;
		public static final int MSG_CLEAR = 2;

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == MSG_DELAY) {

				DelayTarget target = (DelayTarget) msg.obj;
				onFrameReady(target);
				return true;
			} else if (msg.what == MSG_CLEAR) {
				DelayTarget target = (DelayTarget) msg.obj;
				Glide.clear(target);
			}

			return false;
		}
	}

	/**
	 * A signature that most should be never be used to identify resources. It
	 * ensures that cached frames are never used.
	 */
	static class FrameSignature implements Key {

		/**
		 * Each request gets a new random UUID, so no two frame requests share a cache key.
		 */
		private final UUID uuid;

		public FrameSignature() {
			this(UUID.randomUUID());
		}

		FrameSignature(UUID uuid) {
			this.uuid = uuid;
		}

		@Override
		public boolean equals(Object o) {
			if (o instanceof FrameSignature) {
				FrameSignature other = (FrameSignature) o;
				return other.uuid.equals(uuid);
			}
			return false;
		}

		@Override
		public int hashCode() {
			return uuid.hashCode();
		}

		@Override
		public void updateDiskCacheKey(MessageDigest messageDigest)
				throws UnsupportedEncodingException {
			// Throws if asked for a disk cache key. Requests from MultiPngRequestGenerator turn
			// disk caching off.
			throw new UnsupportedOperationException("Not implemented");
		}
	}

}
