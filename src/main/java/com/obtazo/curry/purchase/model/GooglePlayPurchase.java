/*
 * Models one in-app purchase record kept as a row in a local database table. The column name
 * constants, the PROJECTION array and the COLUMN_INDEX_* positions describe that row. fromCursor
 * reads a row by position, and createContentValues writes the fields back under the same column
 * names. A record made by the public constructor starts in the waiting-for-purchase phase, stamped
 * with the current time. The signed data, signature and notify id are then filled in through the
 * setters. The row id is managed apart from the other fields: it is read back by fromCursor but
 * never written by createContentValues.
 */
package com.obtazo.curry.purchase.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

public class GooglePlayPurchase implements Serializable
{
	/**
	 * Kept fixed so that serialized instances stay readable while the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 2007516810158319467L;

	public static final String TABLE_NAME = "PURCHASE_STATE";

	public static final String _ID = "PS_ID";
	public static final String COLUMN_NAME_PRODUCT_ID = "PS_PRODUCT_ID";
	public static final String COLUMN_NAME_TO = "PS_PRODUCT_TO";
	public static final String COLUMN_NAME_STATE = "PS_STATE";
	public static final String COLUMN_NAME_SIGNEDDATA = "PS_SIGNEDDATA";
	public static final String COLUMN_NAME_SIGNATURE = "PS_SIGNATURE";
	public static final String COLUMN_NAME_NOTIFYID = "PS_NOTIFYID";
	public static final String COLUMN_NAME_TIMESTAMP = "PS_TIMESTAMP";

	/**
	 * The order here must match the COLUMN_INDEX_* constants, because fromCursor reads columns by
	 * position. Reordering either one silently swaps fields.
	 */
	public static final String[] PROJECTION = {
			_ID, COLUMN_NAME_PRODUCT_ID, COLUMN_NAME_TO, COLUMN_NAME_STATE, COLUMN_NAME_SIGNEDDATA, COLUMN_NAME_SIGNATURE, COLUMN_NAME_NOTIFYID, COLUMN_NAME_TIMESTAMP
			};

	public static final int COLUMN_INDEX_ID = 0;
	public static final int COLUMN_INDEX_PRODUCT_ID = 1;
	public static final int COLUMN_INDEX_TO = 2;
	public static final int COLUMN_INDEX_STATE = 3;
	public static final int COLUMN_INDEX_SIGNEDDATA = 4;
	public static final int COLUMN_INDEX_SIGNATURE = 5;
	public static final int COLUMN_INDEX_NOTIFYID = 6;
	public static final int COLUMN_INDEX_TIMESTAMP = 7;

	/**
	 * The values stored in the PS_STATE column through phaseNumber.
	 */
	public static final int PHASE_WAITING_PURCHASE = 1;
	public static final int PHASE_WAITING_RPC = 2;

	/**
	 * Expects a cursor already moved onto a row and queried with PROJECTION. The id is set
	 * afterwards because the private constructor takes no id.
	 */
	public static GooglePlayPurchase fromCursor(final Cursor c)
	{
		final GooglePlayPurchase state = new GooglePlayPurchase(c.getString(COLUMN_INDEX_PRODUCT_ID), c.getString(COLUMN_INDEX_TO), c.getInt(COLUMN_INDEX_STATE), c.getString(COLUMN_INDEX_SIGNEDDATA),
				c.getString(COLUMN_INDEX_SIGNATURE), c.getString(COLUMN_INDEX_NOTIFYID), c.getLong(COLUMN_INDEX_TIMESTAMP));
		state.setId(c.getLong(COLUMN_INDEX_ID));
		return state;
	}

	/**
	 * Stays 0 until setId is called. It is left out of createContentValues, so on insert the
	 * database decides the row id.
	 */
	private long id;
	private final String productId;
	private String to;
	/**
	 * The public constructor sets a PHASE_* value here, but setPhaseNumber accepts any int.
	 */
	private int phaseNumber;
	private String signedData;
	private String signature;
	private String notifyId;
	private long timestamp;

	/**
	 * Creates a fresh record in PHASE_WAITING_PURCHASE with no signed data, signature or notify
	 * id. Its timestamp is the current epoch time in milliseconds.
	 */
	public GooglePlayPurchase(String productId, String to)
	{
		this(productId, to, PHASE_WAITING_PURCHASE, null, null, null, System.currentTimeMillis());
	}

	private GooglePlayPurchase(String productId, String to, int phaseNumber, String signedData, String signature, String notifyId, long timestamp)
	{
		this.productId = productId;
		this.to = to;
		this.phaseNumber = phaseNumber;
		this.signedData = signedData;
		this.signature = signature;
		this.notifyId = notifyId;
		this.timestamp = timestamp;
	}

	/**
	 * Puts every field except id under its column name, with null strings stored as SQL NULL. The
	 * result can be used for both inserts and updates without touching the key.
	 */
	public ContentValues createContentValues()
	{
		final ContentValues cv = new ContentValues();

		cv.put(COLUMN_NAME_PRODUCT_ID, getProductId());
		cv.put(COLUMN_NAME_TO, getTo());
		cv.put(COLUMN_NAME_STATE, getPhaseNumber());
		cv.put(COLUMN_NAME_SIGNEDDATA, getSignedData());
		cv.put(COLUMN_NAME_SIGNATURE, getSignature());
		cv.put(COLUMN_NAME_NOTIFYID, getNotifyId());
		cv.put(COLUMN_NAME_TIMESTAMP, getTimestamp());

		return cv;
	}

	public final long getId()
	{
		return id;
	}

	public final void setId(long id)
	{
		this.id = id;
	}

	public final String getNotifyId()
	{
		return notifyId;
	}

	public final void setNotifyId(String notifyId)
	{
		this.notifyId = notifyId;
	}

	public final int getPhaseNumber()
	{
		return phaseNumber;
	}

	public final void setPhaseNumber(int phaseNumber)
	{
		this.phaseNumber = phaseNumber;
	}

	public final String getProductId()
	{
		return productId;
	}

	public final String getSignature()
	{
		return signature;
	}

	public final void setSignature(String signature)
	{
		this.signature = signature;
	}

	public final String getSignedData()
	{
		return signedData;
	}

	public final void setSignedData(String signedData)
	{
		this.signedData = signedData;
	}

	public final long getTimestamp()
	{
		return timestamp;
	}

	public final void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}

	public final String getTo()
	{
		return to;
	}

	public final void setTo(String to)
	{
		this.to = to;
	}

	@Override
	public String toString()
	{
		return "PurchaseState [id=" + id + ", productId=" + productId + ", to=" + to + ", phaseNumber=" + phaseNumber
				+ ", signedData=" + signedData + ", signature=" + signature + ", notifyId=" + notifyId
				+ ", timestamp=" + timestamp + "]";
	}

}
