/*
 * Buffers endpoint frames for a consumer thread, with delivery gated by login state. Until logged
 * in, SendText frames stay held while other frames go out, and size counts only those others. Once
 * logged in, frames leave oldest first. take waits on this object's monitor, and add and
 * switchLoginState wake it. Logging out drops queued Login frames.
 */
package com.obtazo.curry.android.service;

import com.obtazo.curry.endpoint.frame.IEpFrame;
import com.obtazo.curry.endpoint.frame.Login;
import com.obtazo.curry.endpoint.frame.SendText;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EndPointFrameQueue {

	private boolean isLoginned = false;
	private final CopyOnWriteArrayList<IEpFrame> frameBuffer = new CopyOnWriteArrayList<>();

	public synchronized void add(IEpFrame f) {
		frameBuffer.add(f);
		// A SendText added before login wakes nobody, since take could not return it yet.
		if (isLoginned || !(f instanceof SendText))
			notifyAll();
	}

	public synchronized void add(int index, IEpFrame f) {
		frameBuffer.add(index, f);
		if (isLoginned || !(f instanceof SendText))
			notifyAll();
	}

	/**
	 * Removes all of the frames from this buffer. The buffer will be empty
	 * after this call returns.
	 */
	public synchronized void clear() {
		frameBuffer.clear();
	}

	public boolean containsSendText(String messageId) {
		for (IEpFrame f : frameBuffer) {
			if (f instanceof SendText && ((SendText) f).getMessageId().equals(messageId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Before login, removes the first non-SendText frame, so [SendText, Login] yields Login;
	 * otherwise the head; null if nothing is deliverable.
	 */
	private synchronized IEpFrame pollFrame() {
		if (!isLoginned) {
			Iterator<IEpFrame> frames = frameBuffer.iterator();
			while (frames.hasNext()) {
				IEpFrame frame = frames.next();
				if (!(frame instanceof SendText)) {
					frameBuffer.remove(frame);
					return frame;
				}
			}
			return null;
		} else {
			if (frameBuffer.size() > 0) {
				return frameBuffer.remove(0);
			} else {
				return null;
			}
		}
	}

	private synchronized <T extends IEpFrame> void removeAll(Class<T> frameType) {
		List<IEpFrame> removable = new ArrayList<IEpFrame>();
		for (IEpFrame h : frameBuffer) {
			// Exact class match, so subclasses of frameType are kept.
			if (h.getClass().equals(frameType)) {
				removable.add(h);
			}
		}
		frameBuffer.removeAll(removable);
	}

	public synchronized void removeFrame(IEpFrame f) {
		frameBuffer.remove(f);
	}

	synchronized int size() {
		if (isLoginned) {
			return frameBuffer.size();
		} else {
			int size = 0;
			for (IEpFrame f : frameBuffer) {
				if (!(f instanceof SendText)) {
					size++;
				}
			}
			return size;
		}
	}

	public synchronized void switchLoginState(boolean isLoginned) {
		if (!isLoginned) {
			removeAll(Login.class);
		}
		this.isLoginned = isLoginned;
		notifyAll();
	}

	/**
	 * Loops because a wakeup may leave nothing deliverable; wait releases the lock so add can run.
	 */
	public synchronized IEpFrame take() throws InterruptedException {
		while (true) {
			IEpFrame f = pollFrame();
			if (f != null) {
				return f;
			} else {
				wait();
			}
		}

	}

}
