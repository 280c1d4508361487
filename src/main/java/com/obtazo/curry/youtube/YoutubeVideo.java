package com.obtazo.curry.youtube;

import android.content.Context;
import android.content.Intent;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.group.model.ChatGroup;
import com.obtazo.curry.share.Sharable;

import java.io.Serializable;
import java.util.List;

/**
 * A YouTube video picked by the user. It travels between activities as an intent extra. The
 * thumbnails are derived from the id, so a video known only by its id can be previewed.
 */
public class YoutubeVideo implements Sharable, Serializable {

	private static final long serialVersionUID = -3630581213520733911L;

	private static final String THUMBNAIL_URL_PREFIX = "http://i.ytimg.com/vi/";

	private String id;
	private String title;

	/**
	 * Null when the intent carries no video.
	 */
	public static YoutubeVideo fromIntent(Intent intent) {
		return (YoutubeVideo) intent.getSerializableExtra(YoutubeVideo.class.getName());
	}

	public Intent createIntent() {
		Intent intent = new Intent();
		intent.putExtra(YoutubeVideo.class.getName(), this);
		return intent;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getHqThumbnailUrl() {
		return THUMBNAIL_URL_PREFIX + id + "/hqdefault.jpg";
	}

	public String getMqThumbnailUrl() {
		return THUMBNAIL_URL_PREFIX + id + "/mqdefault.jpg";
	}

	@Override
	public boolean share(Context context, List<ChatGroup> chatGroupList) {
		CurryManagers.chattingManager.sendYoutubeMessage(chatGroupList, title, id);
		return true;
	}

	@Override
	public String toString() {
		return "YoutubeVideo{" +
				"id='" + id + '\'' +
				", title='" + title + '\'' +
				'}';
	}
}
