/*
 * Video share carried between screens as a Serializable Intent extra keyed by its class name, with
 * the Uri stored as a string. share tags the send as from chat when the context is a
 * ChattingActivity and from main otherwise, logs analytics, then sends video messages to all given
 * groups.
 */
package com.obtazo.curry.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.analytics.AnalyticsServices;
import com.obtazo.curry.analytics.IAnalyticsService;
import com.obtazo.curry.analytics.IAnalyticsService.ShareMediaVia;
import com.obtazo.curry.chat.ChattingActivity;
import com.obtazo.curry.group.model.ChatGroup;

import java.io.Serializable;
import java.util.List;

public class SharableVideo implements Sharable, Serializable {
	private static final long serialVersionUID = 1838995500266241762L;

	public static boolean exists(Intent intent) {
		return intent.hasExtra(SharableVideo.class.getName());
	}

	public static SharableVideo fromIntent(Intent intent) {
		return (SharableVideo) intent.getSerializableExtra(SharableVideo.class.getName());
	}

	private final String data;
	private final boolean camera;
	private final long duration;
	private final IAnalyticsService.CameraFacing facing;

	/**
	 * data must be non-null; duration and facing are only reported for camera recordings.
	 */
	public SharableVideo(Uri data, boolean camera, long duration, IAnalyticsService.CameraFacing facing) {
		super();
		this.data = data.toString();
		this.camera = camera;
		this.duration = duration;
		this.facing = facing;
	}

	public Intent createIntent() {
		Intent intent = new Intent();
		intent.putExtra(SharableVideo.class.getName(), this);
		return intent;
	}

	public Uri getData() {
		return Uri.parse(data);
	}

	public long getDuration() {
		return duration;
	}

	public IAnalyticsService.CameraFacing getFacing() {
		return facing;
	}

	public boolean isCamera() {
		return camera;
	}

	@Override
	public boolean share(Context currentContext, List<ChatGroup> chatGroupList) {
		boolean sended = false;
		if (getData() != null) {
			final ShareMediaVia shareMediaVia = currentContext instanceof ChattingActivity ? ShareMediaVia.chat
					: ShareMediaVia.main;
			// Camera videos log facing and duration; other videos log a count of one.
			if (camera) {
				AnalyticsServices.getInstance().chattingSendCameraVideoMessage(chatGroupList,
						shareMediaVia, getFacing(), duration);
			} else {
				AnalyticsServices.getInstance().chattingSendVideoMessage(chatGroupList,
						shareMediaVia, 1);
			}

			// The result is whatever sendVideoMessages returns; analytics is logged before the
			// send either way.
			sended = CurryManagers.chattingManager
					.sendVideoMessages(chatGroupList, getData());
		}

		return sended;
	}

	@Override
	public String toString() {
		return "SharableVideo [data=" + data + ", camera=" + camera + ", duration=" + duration
				+ ", facing=" + facing + "]";
	}

}
