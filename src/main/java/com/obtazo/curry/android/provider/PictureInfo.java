/*
 * An image media item that also carries a rotation in degrees. The rotation goes with it through
 * Parcels, when it is sent to chat groups, and when it becomes an ImageSrc.
 */
package com.obtazo.curry.android.provider;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.group.model.ChatGroup;
import com.obtazo.curry.util.imagesrc.ImageSrc;
import com.obtazo.curry.util.imagesrc.ImageUriSrc;

import java.util.List;
import java.util.UUID;

public class PictureInfo extends MediaInfo{
	private static final long serialVersionUID = 6058662655376148901L;
	private final int rotateDegree;
	
	public static PictureInfo createPseudo(final Uri pEditUri){
		return new PictureInfo(UUID.randomUUID().toString(), pEditUri, "pseudo", 0, "image/*");
	}
	
	public PictureInfo(final Parcel pIn) {
		super(pIn);
		rotateDegree = pIn.readInt();
	}
	
	public PictureInfo(final String pId, final Uri pUri, final String pTitle, final int pRotateDegree, final String pMimeType){
		super(pId, pUri, pTitle, pMimeType);
		rotateDegree = pRotateDegree;
	}
	
	public int getRotateDegree() {
		return rotateDegree;
	}
	
	@Override
	public boolean sendMessages(final List<ChatGroup> pChatGroups, final Context pContext){
		// Passes the application context rather than pContext, along with the Uri and the
		// rotation.
		return CurryManagers.chattingManager.sendPictureMessages(pContext.getApplicationContext(), pChatGroups, getUri(), rotateDegree, null);
	}

	public ImageSrc toImageSrc(final Context pContext){
		return new ImageUriSrc(pContext, getUri(), rotateDegree);
	}
	
	@Override
	public String toString() {
		return "PictureInfo [rotateDegree=" + rotateDegree + ", " + super.toString() + "]";
	}

	@Override
	public void writeToParcel(Parcel pOut, int flags) {
		// Writes the base fields first and the rotation last, the order in which
		// PictureInfo(Parcel) reads them after super.
		super.writeToParcel(pOut, flags);
		pOut.writeInt(rotateDegree);
	}
	
	/**
	 * Parcelable requires this so Android can rebuild a PictureInfo from a Parcel through the
	 * Parcel constructor.
	 */
	public static final Parcelable.Creator<PictureInfo> CREATOR = new Parcelable.Creator<PictureInfo>() {

		@Override
		public PictureInfo createFromParcel(Parcel in) {
			return new PictureInfo(in);
		}

		@Override
		public PictureInfo[] newArray(int size) {
			return new PictureInfo[size];
		}
		
	};
}
