/*
 * Two mount states, MOUNT and UNMOUNT, with one fixed action string.
 */
package com.obtazo.curry.storage;

public enum MediaMountEvent {
	MOUNT, UNMOUNT;
	public final static String ACTION_NAME = "com.obtazo.curry.storage.MediaMountEvent";
}
