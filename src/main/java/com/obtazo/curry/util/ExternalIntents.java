/*
 * Builds and launches intents that pass work to other apps: this app's store page, the gallery
 * picker, the camera and an audio viewer. The pick and camera launchers catch
 * ActivityNotFoundException and show an error toast; intentPlayMusic lets that exception reach its
 * caller. The store helper returns an intent rather than starting it, and checks ahead of time
 * whether the market scheme resolves.
 */
package com.obtazo.curry.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

public class ExternalIntents {

	public static Intent createGooglePlayIntent(Context context, String encodedReferrer) {
		// A blank referrer adds nothing, so the URL ends at the package name; otherwise
		// "&referrer=" plus the value is appended unchanged, so the caller must pass it already
		// encoded.
		String referrer = "";
		if (!StringUtils.isBlank(encodedReferrer)) {
			referrer = "&referrer=" + encodedReferrer;
		}

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName() + referrer));
		// When the lookup gives null, nothing handles the market scheme, so the same query goes to
		// the https store page, which a browser can open.
		if (Contexts.resolvePackageNameForIntent(context, intent) == null) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName() + referrer));
		}
		return intent;
	}
	
	private static void intentActionPick(Activity activity, String type, int errorMsgResId, int requestCode) {
		try {
			Intent intentPic = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intentPic.setType(type);
			activity.startActivityForResult(intentPic, requestCode);
		} catch (ActivityNotFoundException notFoundException) {
			CurryUIs.showToast(activity, errorMsgResId);
		}	
	}

	/**
	 * The result goes to the fragment's own onActivityResult; the error toast uses the host
	 * activity.
	 */
	private static void intentActionPick(Fragment fragment, String type, int errorMsgResId, int requestCode) {
		try {
			Intent intentPic = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intentPic.setType(type);
			fragment.startActivityForResult(intentPic, requestCode);
		} catch (ActivityNotFoundException notFoundException) {
			CurryUIs.showToast(fragment.getActivity(), errorMsgResId);
		}	
	}

	public static void intentCamera(Activity activity, int requestCode) {
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	        // The camera writes the full image to the temporary file that curryFileService
	        // provides, and the caller reads it from there when the result arrives.
	        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(CurryManagers.curryFileService.getTempCameraPhoto()));
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException notFoundException) {
			// Uses the application context so the toast does not depend on the activity's
			// lifetime.
			Toast.makeText(activity.getApplicationContext(), R.string.error_feature_not_support_camera, Toast.LENGTH_SHORT).show();
		}
	}
	
	public static void intentPickPhoto(Activity activity, int requestCode) {
		intentActionPick(activity, "image/*", R.string.error_feature_not_support_pick_photo, requestCode);
	}

	public static void intentPickPhoto(Fragment fragment, int requestCode) {
		intentActionPick(fragment, "image/*", R.string.error_feature_not_support_pick_photo, requestCode);
	}
	
	public static void intentPickVideo(Activity activity, int requestCode) {
		intentActionPick(activity, "video/*", R.string.error_feature_not_support_pick_video, requestCode);
	}
	
	public static void intentPlayMusic(Context context, File Music) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(Music), "audio/*");
		context.startActivity(intent);
	}
}
