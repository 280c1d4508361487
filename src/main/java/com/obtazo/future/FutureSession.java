/*
 * Tracks futures through weak references, so being tracked does not keep them reachable, and lets
 * an owner skip them together. purge empties the list from newest to oldest and calls skipAll on
 * each future still alive.
 */
package com.obtazo.future;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

public class FutureSession {

	private final LinkedList<WeakReference<Skippable>> managed = new LinkedList<WeakReference<Skippable>>();
	
	public void add(IFuture<?> future) {
		managed.add(new WeakReference<Skippable>(future));
	}

	public void purge() {
		while(!managed.isEmpty()) {
			WeakReference<Skippable> last = managed.removeLast();
			Skippable skippable = last.get();
			if (skippable != null) {
				skippable.skipAll();
			}
		}
	}

	public void remove(IFuture<?> future) {
		Iterator<WeakReference<Skippable>> iter = managed.iterator();
		while(iter.hasNext()) {
			WeakReference<Skippable> next = iter.next();
			Skippable skippable = next.get();
			if (future.equals(skippable)) {
				iter.remove();
			}
		}
	}
}
