/*
 * Photo share that travels between screens as a Serializable Intent extra keyed by its class name:
 * createIntent writes it, and exists and fromIntent read it back. The Uri is kept as a string so
 * the object can be serialized, and getData parses it again on each call. share looks up the
 * picture's rotation, logs a camera or gallery send to analytics, then sends picture messages
 * through the chatting manager.
 */
package com.obtazo.curry.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.analytics.AnalyticsServices;
import com.obtazo.curry.analytics.IAnalyticsService.ShareCameraPicFrom;
import com.obtazo.curry.analytics.IAnalyticsService.ShareMediaVia;
import com.obtazo.curry.analytics.PictureParameters;
import com.obtazo.curry.android.provider.Medias;
import com.obtazo.curry.android.provider.PictureInfo;
import com.obtazo.curry.group.model.ChatGroup;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SharablePhoto implements Sharable, Serializable {
	private static final long serialVersionUID = 2924362911445424706L;
	private static final String DIRECTORY_CAMERA = "Camera";
	public static boolean exists(Intent intent) {
		return intent.hasExtra(SharablePhoto.class.getName());
	}
	public static SharablePhoto fromIntent(Intent intent) {
		return (SharablePhoto) intent.getSerializableExtra(SharablePhoto.class.getName());
	}

	private final String data;
	private final boolean camera;
	private final String text;
	private final PictureParameters pictureParameters;
	private final ShareMediaVia via;

	/**
	 * data and pictureParameters must be non-null. The given parameters object is changed:
	 * with_text is set from whether text is non-blank, and use_native_camera is set only for
	 * camera shots.
	 */
	public SharablePhoto(Uri data, String text, boolean camera, ShareMediaVia via,
			PictureParameters pictureParameters) {
		super();
		this.via = via;
		this.data = data.toString();
		this.text = text;
		this.camera = camera;
		this.pictureParameters = pictureParameters;
		pictureParameters.put(PictureParameters.Key.with_text, !StringUtils.isBlank(getText()));
		if (isCamera()) {
			pictureParameters.put(PictureParameters.Key.use_native_camera, true);
		}
	}

	public Intent createIntent() {
		Intent intent = new Intent();
		intent.putExtra(SharablePhoto.class.getName(), this);
		return intent;
	}

	public Uri getData() {
		return Uri.parse(data);
	}

	public PictureParameters getPictureParameters() {
		return pictureParameters;
	}

	public String getText() {
		return text;
	}

	public boolean isCamera() {
		return camera;
	}

	public boolean isFromExternal() {
		return via == ShareMediaVia.external_intent;
	}

	@Override
	public boolean share(Context context, List<ChatGroup> chatGroupList) {
		boolean sended = false;
		if (getData() != null) {
			int degree = 0;

			// The rotation stays 0 when no media info is found for the URI.
			PictureInfo info = (PictureInfo) Medias.findMediaFilePath(context, getData());
			if (info != null) {
				degree = info.getRotateDegree();
			}
			final Uri data = getData();
			// Camera and gallery pictures go to different analytics events; the gallery event
			// counts one picture.
			if (isCamera()) {
				AnalyticsServices.getInstance().chattingSendCameraPictureMessage(chatGroupList,
						ShareCameraPicFrom.normal, via, getPictureParameters());
			} else {
				AnalyticsServices.getInstance().chattingSendPictureMessage(chatGroupList, via, 1,
						getPictureParameters());
			}

			// The result is whatever sendPictureMessages returns for all groups together.
			sended = CurryManagers.chattingManager.sendPictureMessages(context,
					chatGroupList, data, degree, getText());

		}
		return sended;
	}

	@Override
	public String toString() {
		return "SharablePhoto [data=" + data + ", text=" + text + ", camera=" + camera + ", via="
				+ via + ", pictureParameters=" + pictureParameters + "]";
	}


	private static void intentRefreshGallery(Uri fileUri) {
		//if file in camera folder
		if (StringUtils.contains(fileUri.getPath(), Environment.DIRECTORY_DCIM+File.separator+DIRECTORY_CAMERA)) {
			CurryManagers.broadcastManager.broadcastScanGallery();
		}
	}
}
