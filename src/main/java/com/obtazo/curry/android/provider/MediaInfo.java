/*
 * Base type for a picked media item that holds an id, a content Uri, a title and a MIME type, and
 * can be passed between components through a Parcel. Subclasses define how the item is sent to
 * chat groups. When parceling, they append their own fields after these four.
 */
package com.obtazo.curry.android.provider;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.obtazo.curry.group.model.ChatGroup;

import java.io.Serializable;
import java.util.List;

public abstract class MediaInfo implements Parcelable, Serializable{
	private static final long serialVersionUID = 1404378013688056470L;
	private final String id;
	private final Uri uri;
	private final String title;
	private final String mimeType;
	
	/**
	 * Reads the fields in the order writeToParcel writes them: id, Uri, title, MIME type. A
	 * subclass must read its extra fields only after this returns.
	 */
	protected MediaInfo(final Parcel pIn){
		id = pIn.readString();
		uri = pIn.readParcelable(Uri.class.getClassLoader());
		title = pIn.readString();
		mimeType = pIn.readString();
	}
	
	public MediaInfo(final String pId, final Uri pUri, final String pTitle, final String pMimeType){
		id = pId;
		uri = pUri;
		title = pTitle;
		mimeType = pMimeType;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires an exact class match, so instances of two different subclasses are never equal,
		// even with the same id; after this only id is compared.
		if (getClass() != obj.getClass())
			return false;
		MediaInfo other = (MediaInfo) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;

		return true;
	}
	
	public String getId() {
		return id;
	}
	
	public String getMimeType() {
		return mimeType;
	}

	public String getTitle() {
		return title;
	}

	public Uri getUri() {
		return uri;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The hash uses id alone, matching equals; a null id hashes to 31.
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}
	@Override
	public String toString() {
		return "MediaInfo [id=" + id + ", uri=" + uri + ", title=" + title
				+ ", mimeType=" + mimeType + "]";
	}
	@Override
	public void writeToParcel(Parcel pOut, int flags) {
		pOut.writeString(id);
		pOut.writeParcelable(uri, flags);
		pOut.writeString(title);
		pOut.writeString(mimeType);
	}

	
	public abstract boolean sendMessages(final List<ChatGroup> pChatGroups, final Context pContext);
}
