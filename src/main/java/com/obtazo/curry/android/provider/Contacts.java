/*
 * Builds a list of phone contacts from the device's contacts provider, one ContactInfo for each
 * phone number. listContactInfos first queries visible contacts that have a phone number. For each
 * contact it runs a second query for that contact's phone rows, keyed by lookup key, and copies
 * the contact's name and photo id into every entry. Entries are collected in a HashSet, so the
 * returned order is unspecified.
 */
package com.obtazo.curry.android.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.obtazo.curry.friend.model.ContactInfo;
import com.obtazo.curry.util.DeviceSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Contacts {

	
	public static List<ContactInfo> listContactInfos(final Context pContext){
		// Returns an empty list at once, before any query, when DeviceSupport reports no contacts
		// support.
		if (!DeviceSupport.isSupportContacts(pContext)) return Collections.emptyList();
		final ContentResolver cr = pContext.getContentResolver();
		Set<ContactInfo> result = new HashSet<ContactInfo>();
		
		Uri contactUri = ContactsContract.Contacts.CONTENT_URI;
		String[] projection1 = new String[] { ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_ID, };
		String selectionContact  = ContactsContract.Contacts.IN_VISIBLE_GROUP + " = 1 and " + ContactsContract.Contacts.HAS_PHONE_NUMBER + " = 1 ";
		Cursor contactCursor = null;
		try{
			contactCursor = cr.query(contactUri, projection1, selectionContact, null, null);
			if (contactCursor == null) return Collections.emptyList();
			while(contactCursor.moveToNext()){
				String lookUpKey = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
				
				String selection2 = ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY + " = ? ";
				String[] selectionArgs2 = new String[]{lookUpKey};
				
				Cursor phoneCursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, selection2, selectionArgs2, null);
				// A null phone cursor skips only this contact; the outer loop goes on.
				if (phoneCursor == null) continue;
				try{
					while(phoneCursor.moveToNext()){
						String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						String displayName = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
						String photoIdStr = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
						// PHOTO_ID is read as text: a contact with no photo gets 0, while "42"
						// parses to 42.
						long photoId = photoIdStr == null? 0 : Long.parseLong(photoIdStr);
						
						// The set drops any entry that ContactInfo's equals treats as equal to one
						// already added.
						result.add(new ContactInfo(displayName, phoneNumber, photoId, lookUpKey));
					}
				}finally{
					phoneCursor.close();
				}
				
			}
		}catch(NullPointerException e){
			return Collections.emptyList();
		}finally{
			if (contactCursor != null) contactCursor.close();
		}
		return new ArrayList<ContactInfo>(result);
	}
	
	
}
