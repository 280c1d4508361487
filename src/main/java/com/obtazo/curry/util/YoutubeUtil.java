package com.obtazo.curry.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public class YoutubeUtil {

	/**
	 * Plays the video in the YouTube app, or in a browser when the app is not installed.
	 */
	public static void playYoutubeVideo(Activity activity, String videoId) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId)));
		} catch (ActivityNotFoundException e) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + videoId)));
		}
	}
}
