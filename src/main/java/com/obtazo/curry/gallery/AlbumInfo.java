/*
 * Carries one gallery album (its id, display name and picture count) on top of the picture fields
 * inherited from PictureInfo, and moves it between components through a Parcel. The parcel
 * constructor reads fields in the same order writeToParcel writes them: parent fields first, then
 * album id, album name and image count.
 */
package com.obtazo.curry.gallery;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.obtazo.curry.android.provider.PictureInfo;

public class AlbumInfo extends PictureInfo {
	private static final long serialVersionUID = -8972251217910468049L;

	/**
	 * Parcelable requires this so framework calls such as getParcelableExtra can rebuild an
	 * AlbumInfo; it delegates to the parcel constructor.
	 */
	public static final Parcelable.Creator<AlbumInfo> CREATOR = new Parcelable.Creator<AlbumInfo>() {

		@Override
		public AlbumInfo createFromParcel(Parcel source) {
			return new AlbumInfo(source);
		}

		@Override
		public AlbumInfo[] newArray(int size) {
			return new AlbumInfo[size];
		}
	};

	private final String albumId;
	private final String albumName;
	private final int imageCount;

	/**
	 * Must read in exactly the order writeToParcel writes, so a new field has to go at the same
	 * position in both methods.
	 */
	public AlbumInfo(Parcel source) {
		super(source);

		this.albumId = source.readString();
		this.albumName = source.readString();
		this.imageCount = source.readInt();
	}

	public AlbumInfo(String id, Uri uri, String name, int orientation, String mimeType,
	                 String albumId, String albumName, int imageCount) {
		super(id, uri, name, orientation, mimeType);

		this.albumId = albumId;
		this.albumName = albumName;
		this.imageCount = imageCount;
	}

	public String getAlbumId() {
		return albumId;
	}

	public String getAlbumName() {
		return albumName;
	}

	public int getImageCount() {
		return imageCount;
	}

	@Override
	public String toString() {
		return "AlbumInfo [albumId=" + albumId + ", albumName=" + albumName + ", imageCount="
			+ imageCount + ", " + super.toString() + "]";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		dest.writeString(albumId);
		dest.writeString(albumName);
		dest.writeInt(imageCount);
	}

}
