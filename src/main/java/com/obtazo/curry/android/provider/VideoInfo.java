package com.obtazo.curry.android.provider;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.group.model.ChatGroup;

import java.util.List;

/**
 * A video row read from MediaStore. Sending it uploads the video file to every chosen chat group.
 */
public class VideoInfo extends MediaInfo{
	private static final long serialVersionUID = 3467912345908812375L;

	public VideoInfo(final Parcel pIn) {
		super(pIn);
	}
	
	public VideoInfo(final String pId, final Uri pUri, final String pTitle, final String pMimeType){
		super(pId, pUri, pTitle, pMimeType);
	}
	
	@Override
	public boolean sendMessages(final List<ChatGroup> pChatGroups, final Context pContext){
		return CurryManagers.chattingManager.sendVideoMessages(pChatGroups, this);
	}

	@Override
	public String toString() {
		return "VideoInfo [" + super.toString() + "]";
	}

	/**
	 * Parcelable needs this public static field named CREATOR to rebuild VideoInfo instances.
	 */
	public static final Parcelable.Creator<VideoInfo> CREATOR = new Parcelable.Creator<VideoInfo>() {

		@Override
		public VideoInfo createFromParcel(Parcel in) {
			return new VideoInfo(in);
		}

		@Override
		public VideoInfo[] newArray(int size) {
			return new VideoInfo[size];
		}
		
	};
}
