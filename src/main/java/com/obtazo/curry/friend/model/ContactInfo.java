/*
 * Holds a contact's name, phone number, photo id and optional lookup key, and converts it to and
 * from CONTACT_INFOS rows. fromCursor reads the three PROJECTION columns and createContentValues
 * writes the same three, so the lookup key exists only in memory. Identity is the phone number
 * alone.
 */
package com.obtazo.curry.friend.model;

import android.content.ContentValues;
import android.database.Cursor;

public class ContactInfo {
	public static final String TABLE_NAME = "CONTACT_INFOS";

	public static final String COLUMN_NAME_NAME = "CI_NAME";
	public static final String COLUMN_NAME_PHONE_NUMBER = "CI_PHONE_NUMBER"; 
	public static final String COLUMN_NAME_PHOTO_ID = "CI_PHOTO_ID";

	public static final String[] PROJECTION = { COLUMN_NAME_NAME, COLUMN_NAME_PHONE_NUMBER, COLUMN_NAME_PHOTO_ID};

	/**
	 * Reads the current row; the lookup key is not stored in the table and comes back null, and
	 * the photo id is read as a long and unboxed.
	 */
	public static ContactInfo fromCursor(Cursor cursor) {
		String name = cursor.getString(cursor.getColumnIndex(ContactInfo.COLUMN_NAME_NAME));
		String phoneNumber = cursor.getString(cursor.getColumnIndex(ContactInfo.COLUMN_NAME_PHONE_NUMBER));
		Long photoId = cursor.getLong(cursor.getColumnIndex(ContactInfo.COLUMN_NAME_PHOTO_ID));
		return new ContactInfo(name, phoneNumber, photoId);
	}
	
	private final String name;
	private final String phoneNumber;
	private final long photoId;
	private final String lookupKey;
	

	public ContactInfo(String name, String phoneNumber, long photoId) {
		this(name, phoneNumber, photoId, null);
	}
	
	public ContactInfo(String name, String phoneNumber, long photoId, String lookupKey) {
		super();
		this.name = name;
		this.phoneNumber = phoneNumber;
		this.photoId = photoId;
		this.lookupKey = lookupKey;
	}
	
	/**
	 * Omits lookupKey, so a contact written here and read back through fromCursor loses it.
	 */
	public ContentValues createContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_NAME_NAME, getName());
		cv.put(COLUMN_NAME_PHOTO_ID, photoId);
		cv.put(COLUMN_NAME_PHONE_NUMBER, phoneNumber);
		
		return cv;
	}

	/**
	 * Only the phone number decides equality, as in hashCode: two entries for one number with
	 * different names are equal, and two null numbers match.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ContactInfo other = (ContactInfo) obj;
		if (phoneNumber == null) {
			if (other.phoneNumber != null)
				return false;
		} else if (!phoneNumber.equals(other.phoneNumber))
			return false;
		return true;
	}

	public String getLookupKey() {
		return lookupKey;
	}

	public String getName() {
		return name;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}
	
	public long getPhotoId() {
		return photoId;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((phoneNumber == null) ? 0 : phoneNumber.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return "ContactInfo [name=" + name + ", phoneNumber=" + phoneNumber + ", photoId=" + photoId + "]";
	}
	
	
}
