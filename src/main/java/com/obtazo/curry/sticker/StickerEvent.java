/*
 * Event types sent under the single ACTION_NAME action, covering purchase progress and package
 * downloading-state changes; the KEY_ constants name the extras carrying package, product and TOS
 * data.
 */
package com.obtazo.curry.sticker;

/**
 * Broadcast Notices for Sticker Purchase
 * 
 */
public enum StickerEvent {
	PURCHASE_STARTED, PURCHASE_RPC_STARTED, PURCHASE_RPC_SUCCESS, PURCHASE_CANCELED, PURCHASE_RPC_FAILED_AFTER_RETRIES, LIMITED_TIME_OFFER_SUCCESS, PACKAGE_DOWNLOADING_STATE_CHANGED;

	public static final String ACTION_NAME = "com.obtazo.curry.sticker.StickerEvent";
	public static final String KEY_PACKAGE = "com.obtazo.curry.sticker.KEY_PACKAGE";
	public static final String KEY_PRODUCTS = "com.obtazo.curry.sticker.KEY_PRODUCTS";
	public static final String KEY_TOS = "com.obtazo.curry.sticker.KEY_TOS";

}
