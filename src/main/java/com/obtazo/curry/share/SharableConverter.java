/*
 * Picks one Sharable from an incoming Intent at construction, then findSharable hands it out as a
 * future. Serialized video, photo or forward extras are checked first. After that come an
 * ACTION_SEND stream, ACTION_SEND_MULTIPLE streams, any EXTRA_STREAM as a raw Stream, a YouTube
 * link, and last plain text. When one external picture, or an image Stream, is found, the future
 * completes only after an image preview screen returns its result. If nothing matches, the future
 * holds null.
 */
package com.obtazo.curry.share;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.Toast;

import com.obtazo.curry.R;
import com.obtazo.curry.analytics.IAnalyticsService.ShareMediaVia;
import com.obtazo.curry.android.provider.MediaInfo;
import com.obtazo.curry.android.provider.Medias;
import com.obtazo.curry.android.provider.PictureInfo;
import com.obtazo.curry.chat.ImagePreviewActivity;
import com.obtazo.curry.lifecycle.IManagedActivity;
import com.obtazo.future.Futures;
import com.obtazo.future.IFuture;
import com.obtazo.util.StringLean;

import java.util.ArrayList;
import java.util.List;

public class SharableConverter {

	/**
	 * Boolean extra; when true, media is tagged detected_external_image rather than
	 * external_intent, and that tag picks the preview entry point later.
	 */
	private static final String DETECT_EXTERNAL_IMAGE = "DETECT_EXTERNAL_IMAGE";
	private IManagedActivity activity;
	private final Sharable sharable;
	private static final int TEXT_MESSAGE_MAX_LIMIT = 5000; // 文字限制
	private Intent intent;

	public SharableConverter(IManagedActivity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
		// Must come after activity and intent are assigned, because detection reads the intent and
		// may show a toast on the activity.
		sharable = initSharable();

	}

	private Sharable initSharable() {
		Sharable sharable;
		if (SharableVideo.exists(intent)) {
			sharable = SharableVideo.fromIntent(intent);
		} else if (SharablePhoto.exists(intent)) {
			sharable = SharablePhoto.fromIntent(intent);
		} else if (Forward.exists(intent)) {
			sharable = Forward.fromIntent(intent);
		} else {
			final boolean detectExternalImage = intent.getBooleanExtra(DETECT_EXTERNAL_IMAGE,
					false);
			final ShareMediaVia shareMediaVia = detectExternalImage ? ShareMediaVia.detected_external_image
					: ShareMediaVia.external_intent;

			// 將資料塞到ExternalMedia物件
			MediaInfo[] mediaInfosWithSend = getMediaInfosFromSendAction();

			// The single-send result wins; multiple-send is tried only when that is null.
			MediaInfo[] mediaInfos = mediaInfosWithSend != null ? mediaInfosWithSend
					: getMediaInfosFromSendMultipleAction();
			if (mediaInfos != null) {
				sharable = new ExternalMedia(mediaInfos, shareMediaVia);
			} else {
				// Reached when ACTION_SEND's stream could not be resolved to a media file, or when
				// another action still carries EXTRA_STREAM.
				final Uri uri = retrivedUriFromIntentExtra();
				if (uri != null) {
					sharable = new Stream(uri, intent.getType(),
							intent.getStringExtra(Intent.EXTRA_TEXT));
				} else {
					sharable = SharableYoutubeVideo.createFromIntent(intent);
					if (sharable == null) {
						// 文字做轉換
						String retrivedText = intent.getStringExtra(Intent.EXTRA_TEXT);
						if (!StringLean.isBlank(retrivedText)) {
							// Extras can't be null here, since a non-blank EXTRA_TEXT was just
							// read from them.
							String retrivedTitle = intent.getExtras().getString(Intent.EXTRA_SUBJECT);
							// Example: a 6200-character text keeps its first 5000 characters, and
							// a short warning toast is shown.
							if (retrivedText.length() > TEXT_MESSAGE_MAX_LIMIT) {
								retrivedText = retrivedText.substring(0, TEXT_MESSAGE_MAX_LIMIT);
								Toast.makeText(activity.asActivity(),
										R.string.warning_text_length_too_long, Toast.LENGTH_SHORT)
										.show();
							}
							sharable = new TextData(retrivedText, retrivedTitle);
						} else {
							sharable = null;
						}
					}
				}
			}
		}
		return sharable;
	}

	/**
	 * The future may hold null when the intent carried nothing usable.
	 */
	public IFuture<Sharable> findSharable() {
		return openImagePreviewIfRequired(sharable);
	}

	private MediaInfo[] getMediaInfosFromSendAction() {
		MediaInfo[] mediaInfos = null;
		if (Intent.ACTION_SEND.equals(intent.getAction())) {
			Uri uri = retrivedUriFromIntentExtra();
			if (uri != null) {
				MediaInfo mediaInfo = Medias
						.findMediaFilePath(activity.asActivity(), uri);

				if (mediaInfo != null) {
					mediaInfos = new MediaInfo[] { mediaInfo };
				}
			}
		}
		return mediaInfos;
	}

	private Uri retrivedUriFromIntentExtra() {
		final Bundle extras = intent.getExtras();
		// Null when the intent has no extras or no EXTRA_STREAM key.
		return extras != null && extras.containsKey(Intent.EXTRA_STREAM) ? (Uri) extras.getParcelable(Intent.EXTRA_STREAM) : null;
	}

	private MediaInfo[] getMediaInfosFromSendMultipleAction() {
		MediaInfo[] mediaInfos = null;
		if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
			final List<MediaInfo> list = new ArrayList<MediaInfo>();

			final Uri[] uriArray = retrievedUriArrayFromIntentExtra();
			for (Uri uri : uriArray) {
				MediaInfo mediaInfo = Medias.findMediaFilePath(activity.asActivity(), uri);
				if (mediaInfo != null) {
					list.add(mediaInfo);
				}
			}
			// URIs that can't be resolved are dropped; three URIs with one unresolved give a
			// two-element array, and none resolved gives an empty one.
			mediaInfos = list.toArray(new MediaInfo[list.size()]);
		}
		return mediaInfos;
	}

	private Uri[] retrievedUriArrayFromIntentExtra() {
		final Bundle extras = intent.getExtras();
		final List<Uri> list = new ArrayList<Uri>();
		if (extras != null && extras.containsKey(Intent.EXTRA_STREAM)) {
			final ArrayList<Parcelable> uriList = extras.getParcelableArrayList(Intent.EXTRA_STREAM);
			for (Parcelable parcelable : uriList) {
				final Uri uri = (Uri) parcelable;
				list.add(uri);
			}
		}

		return list.toArray(new Uri[list.size()]);
	}

	/**
	 * Any other type, or null, completes at once with no preview.
	 */
	private IFuture<Sharable> openImagePreviewIfRequired(Sharable s) {
		if (s instanceof ExternalMedia) {
			return openImagePreviewIfRequired((ExternalMedia) s);
		} else if (s instanceof Stream) {
			return openImagePreviewIfRequired((Stream) s);
		}
		return Futures.value(s);
	}

	/**
	 * A preview opens only for exactly one item that is a PictureInfo; anything else passes
	 * through unchanged.
	 */
	private IFuture<Sharable> openImagePreviewIfRequired(ExternalMedia externalMedia) {
		final IFuture<Sharable> future;
		if (externalMedia.size() != 1) {
			return Futures.value((Sharable) externalMedia);
		} else {

			MediaInfo m = externalMedia.get(0);
			if (!(m instanceof PictureInfo)) {
				return Futures.value((Sharable) externalMedia);
			} else {
				PictureInfo p = (PictureInfo) m;
				// Directly shared pictures and auto-detected images start the preview through
				// different entry points; the result is cast back to Sharable.
				if (externalMedia.getShareMediaVia() == ShareMediaVia.external_intent) {
					future = ImagePreviewActivity.startFromExternalPicture(activity, p.getUri()).map(
							(r) -> (Sharable) r);

				} else {
					future = ImagePreviewActivity.startDetectedExternalImage(activity, p.getUri()).map(
							(r) -> (Sharable) r);

				}
			}
		}
		return future;
	}

	private IFuture<Sharable> openImagePreviewIfRequired(Stream s) {
		// Non-image streams skip the preview.
		if (!s.isImage()) {
			return Futures.value(s);
		} else {
			return ImagePreviewActivity.startFromExternalPicture(activity, s.getUri()).map(
					(r) -> (Sharable) r);
		}
	}
}
