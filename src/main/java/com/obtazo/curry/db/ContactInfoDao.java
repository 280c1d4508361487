/*
 * Reads and writes the CONTACT_INFOS table, where each row holds a name, phone number and photo
 * id, with the phone number as primary key. Rows come back through mapping, which turns each
 * cursor row into a ContactInfo. Writes are either plain inserts or a full wipe followed by
 * inserts.
 */
package com.obtazo.curry.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.obtazo.curry.friend.model.ContactInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ContactInfoDao {
	private final SQLiteDatabase sqLiteDatabase;

	public ContactInfoDao(SQLiteDatabase sqLiteDatabase) {
		super();
		this.sqLiteDatabase = sqLiteDatabase;
	}

	public void deleteAll() {
		sqLiteDatabase.delete("CONTACT_INFOS", null, new String[] {});
	}

	/**
	 * Replaces the whole table. Rows deleted here are gone before any new row is written, and no
	 * transaction is opened in this method.
	 */
	public void deleteAndSaveAll(Collection<ContactInfo> contactInfos) {
		deleteAll();
		saveAll(contactInfos);
	}

	public ContactInfo findByPhoneNumber(String phoneNumber) {
		SQLiteQueryBuilder sqBuilder = new SQLiteQueryBuilder();
		ContactInfo contactInfo = null;
		sqBuilder.setTables("CONTACT_INFOS");
		Cursor cursor = sqBuilder.query(sqLiteDatabase,
		                                ContactInfo.PROJECTION,
		                                "CI_PHONE_NUMBER=?",
		                                new String[] { phoneNumber }, null, null, null);

		try {
			List<ContactInfo> result = mapping(cursor);
			// Returns null unless exactly one row matched, so zero matches and several matches
			// give the same result.
			if (result.size() != 1) {
				return contactInfo;
			} else {
				return result.get(0);
			}
		} finally {
			cursor.close();
		}
	}

	private List<ContactInfo> mapping(Cursor cursor) {
		List<ContactInfo> contactInfos;
		if (cursor.getCount() == 0) {
			contactInfos = new ArrayList<ContactInfo>();
		} else {
			contactInfos = new ArrayList<ContactInfo>();
			while (cursor.moveToNext()) {
				ContactInfo contact = ContactInfo.fromCursor(cursor);
				// Rows for which fromCursor returns null are skipped, so the list can be shorter
				// than the cursor's row count.
				if (contact != null) {
					contactInfos.add(contact);
				}
			}
		}
		return contactInfos;
	}

	public List<ContactInfo> rawList() {
		SQLiteQueryBuilder sqBuilder = new SQLiteQueryBuilder();
		sqBuilder.setTables("CONTACT_INFOS");
		Cursor cursor = sqBuilder.query(sqLiteDatabase, ContactInfo.PROJECTION, null, null, null, null, null);

		try {
			return mapping(cursor);
		} finally {
			cursor.close();
		}
	}

	public void saveAll(Collection<ContactInfo> contactInfos) {
		for (ContactInfo contactInfo : contactInfos) {
			ContentValues contentValues = contactInfo.createContentValues();
			sqLiteDatabase.insert("CONTACT_INFOS", null, contentValues);
		}
	}
}
