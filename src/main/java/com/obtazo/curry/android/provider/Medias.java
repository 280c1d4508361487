/*
 * Reads and changes the device's shared media store through the ContentResolver. It finds files
 * and media items by Uri, lists image albums and pages of pictures, finds the newest image id, and
 * deletes an image with a larger id. Image rows become PictureInfo objects built from the id, a
 * Uri made by appending that id to the external images Uri, the title, the orientation and the
 * MIME type. One listing of recent pictures runs asynchronously and reports through a future; the
 * other methods query on the calling thread. Every cursor that gets opened is closed in a finally
 * block.
 */
package com.obtazo.curry.android.provider;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.MediaStore;

import com.obtazo.curry.gallery.AlbumInfo;
import com.obtazo.future.Completer;
import com.obtazo.future.Futures;
import com.obtazo.future.IFuture;
import com.obtazo.util.StringLean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Medias {
	/**
	 * getLastImageId returns this when no image row exists; deleteOneImageAfter treats it, like 0,
	 * as nothing to delete.
	 */
	public static final int IMAGE_NOT_FOUND_ID = -1; 
	/**
	 * listAlbums keeps at most this many albums, even though its query may return up to
	 * LIST_ALBUMS_LIMIT rows.
	 */
	private static final int MAX_ALBUM_COUNT = 100;
	private static final int LIST_ALBUMS_LIMIT = 2000;
	/**
	 * Each page holds at most this many pictures. pOffset counts the rows skipped, so offset 120
	 * starts at the 121st newest picture in the bucket.
	 */
	private static final int PICTURE_COUNT_PER_PAGE = 60;
	
	/**
	 * Lets finally blocks close a cursor that may never have been opened.
	 */
	private static void closeCursorQuietly(Cursor cursor) {
		if (cursor == null)
			return;
		cursor.close();
	}

	/**
	 * Builds a WHERE clause that excludes the given directories by bucket_id. Each entry is the
	 * quoted hash code of the lowercased directory path, so two dirs give "bucket_id not in (
	 * 'h1','h2' ) ". An empty array gives an empty builder, and a null array throws because its
	 * length is read.
	 */
	private static StringBuilder createExcludeSQL(final File[] pExcludeDirs) {
		StringBuilder strBuilder = new StringBuilder();
		if (pExcludeDirs.length < 1)
			return strBuilder;
		strBuilder.append("bucket_id not in ( ");
		int i = 0;
		for (File externalDir : pExcludeDirs) {
			// Adds a comma only between entries, never before the first.
			if (i != 0) {
				strBuilder.append(",");
			}
			strBuilder.append("'"
					+ externalDir.toString().toLowerCase().hashCode() + "'");
			i++;
		}
		strBuilder.append(" ) ");
		return strBuilder;
	}

	/**
	 * True only when findFile finds a row and the file exists at that moment.
	 */
	public static boolean isFileExists(final Context pContext, final Uri pUri){
		return findFile(pContext, pUri) != null;
	} 
	
	/**
	 * Resolves a media Uri to a File through its DATA column, reading the first row only. Returns
	 * null when no row matches, when the file is no longer on disk, or when the query throws
	 * SQLiteException or SecurityException.
	 */
	public static File findFile(final Context pContext, final Uri pUri) {
		File result = null;
		Cursor c = null;
		try {
			String[] filePathColumn = { MediaStore.MediaColumns.DATA };
			c = pContext.getContentResolver().query(pUri, filePathColumn, null, null, null);
			if (c == null || c.getCount() == 0)
				return result;
			c.moveToFirst();
			String imagePath = c.getString(0);
			result = new File(imagePath);
			if (!result.exists())
				return null;
		} catch (SQLiteException e) {
			return null;
		} catch (SecurityException e) {
			return null;
		} finally {
			closeCursorQuietly(c);
		}
		return result;
	}

	/**
	 * 固定になっている前提
	 * --
	 * 	MediaStore$Images$Media
	 * -------
	 * {root}/_id
	 * {root}/title
	 * {root}/_display_name
	 * {root}/mime_type
	 * {root}/datetaken
	 * {root}/orientation
	 * --
	 * MediaStore$Video$Media
	 * ---
	 * {root}/_id
	 * {root}/title
	 * {root}/_display_name
	 * {root}/mime_type
	 * 
	 * @return null when not found.
	 */
	public static MediaInfo findMediaFilePath(final Context pContext, final Uri pUri){
		MediaInfo result = null;
		
		String[] projection;
		
		// The path prefix picks the projection. A path starting with the external images path gets
		// the image columns, including orientation. One starting with the external video path gets
		// the video columns. Anything else returns null without a query.
		if (pUri.getPath().indexOf(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getPath()) == 0){
			projection = new String[] {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.TITLE, MediaStore.Images.ImageColumns.ORIENTATION, MediaStore.MediaColumns.MIME_TYPE};
		} else if (pUri.getPath().indexOf(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.getPath()) == 0){
			projection = new String[] {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.MIME_TYPE};
		} else {
			return result;
		}

		Cursor c = null;
		try {
			final ContentResolver resolver = pContext.getContentResolver();
			c = resolver.query(pUri, projection, null, null, null);
			// A null cursor or no rows yields null; only the first row is read.
			if (c == null || c.getCount() == 0)
				return result;
			c.moveToFirst();
			
			final int idx = c.getColumnIndex(MediaStore.MediaColumns._ID);
			final int titleIdx = c.getColumnIndex(MediaStore.MediaColumns.TITLE);
			
			
			// The same prefix test as above picks the subclass; only images read the orientation
			// column.
			if (pUri.getPath().indexOf(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getPath()) == 0){
				result = new PictureInfo(c.getString(idx)
										, pUri
										, c.getString(titleIdx)
										, c.getInt(c.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION))
										, c.getString(c.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)));
			} else if (pUri.getPath().indexOf(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.getPath()) == 0){
				result = new VideoInfo(c.getString(idx)
										, pUri
										, c.getString(titleIdx)
										, c.getString(c.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)));
			}
		} finally {
			closeCursorQuietly(c);
		}
		return result;
	}

	public static int getLastImageId(final Context pContext) {

		final String[] imageColumns = { MediaStore.Images.Media._ID };
		final String imageOrderBy = MediaStore.Images.Media._ID;
		final String imageWhere = null;
		final String[] imageArguments = null;
		final Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

		// Sorting by _id descending puts the highest id in the first row. A null cursor or an
		// empty table returns IMAGE_NOT_FOUND_ID.
		Cursor cursor = pContext.getContentResolver().query(imageUri, imageColumns, imageWhere, imageArguments,
				imageOrderBy + " DESC");

		try {
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
			}
		} finally {
			closeCursorQuietly(cursor);
		}
		return IMAGE_NOT_FOUND_ID;
	}

	// ------------------------------Albums

	/**
	 * アルバムリストを取得します。<br>
	 * 固定での設定値
	 * 
	 * <blockquote>
	 * 最大100件 <br>
	 * </blockquote>
	 * 
	 * @param pContext
	 */
	public static List<AlbumInfo> listAlbums(final Context pContext) {
		// Rows are grouped by bucket. Column 0 is the bucket id, 1 the bucket name, 2 the image
		// count and 3 the bucket's highest image id; these are read by index because the aggregate
		// columns have no standard names.
		final Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String[] projection = { MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				"COUNT(*)", "MAX(" + MediaStore.Images.Media._ID + ")", MediaStore.Images.ImageColumns.TITLE,
				MediaStore.Images.ImageColumns.MIME_TYPE, MediaStore.Images.ImageColumns.DATE_TAKEN,
				MediaStore.Images.ImageColumns.ORIENTATION };

		List<AlbumInfo> result = new ArrayList<AlbumInfo>();

		// closes the provider's WHERE parenthesis so the query is grouped by bucket
		String selection = "1" + ") GROUP BY (1 ";
		Cursor cursor = null;
		try {
			// Buckets come newest first by their latest date taken. The query caps them at
			// LIST_ALBUMS_LIMIT rows and the loop at MAX_ALBUM_COUNT.
			cursor = pContext.getContentResolver().query(uri, projection, selection, null,
					"MAX(" + MediaStore.Images.Media.DATE_TAKEN + ") DESC " + " LIMIT " + LIST_ALBUMS_LIMIT);
			if (cursor == null || cursor.getCount() <= 0)
				return result;
			while (cursor.moveToNext() && result.size() < Medias.MAX_ALBUM_COUNT) {
				// The bucket's highest image id becomes the album's id and Uri. In SQLite, the
				// bare title, orientation and MIME type columns of a query with a single MAX()
				// come from that same row.
				String titleIndexStr = cursor.getString(3);
				result.add(new AlbumInfo(titleIndexStr, Uri.withAppendedPath(uri, titleIndexStr), cursor.getString(cursor
						.getColumnIndex(MediaStore.Images.ImageColumns.TITLE)), cursor.getInt(cursor
						.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION)), cursor.getString(cursor
						.getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE)), cursor.getString(0), cursor
						.getString(1), cursor.getInt(2)));
			}
		} finally {
			closeCursorQuietly(cursor);
		}
		return result;
	}

	public static List<PictureInfo> listPicturesByAlbum(final Context pContext, final String pAlbumName, final int pOffset) {
		final Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.TITLE,
				MediaStore.Images.ImageColumns.MIME_TYPE, MediaStore.Images.ImageColumns.DATE_TAKEN,
				MediaStore.Images.ImageColumns.ORIENTATION };

		List<PictureInfo> result = new ArrayList<PictureInfo>();

		// pAlbumName is bound as the bucket_id value; it is not matched against the bucket's
		// display name.
		String selection = "bucket_id = ? ";
		String[] selectionArgs = new String[] { pAlbumName };
		Cursor cursor = null;
		try {
			int limit = Medias.PICTURE_COUNT_PER_PAGE;
			int offset = pOffset;
			// Paging goes in the sort-order string: newest date taken first, with LIMIT and OFFSET
			// appended. For example, pOffset 60 returns the 61st to 120th pictures.
			String condition = MediaStore.Images.Media.DATE_TAKEN + " DESC " + " LIMIT " + limit + " OFFSET " + offset;
			cursor = pContext.getContentResolver().query(uri, projection, selection, selectionArgs, condition);
			if (cursor == null || cursor.getCount() <= 0)
				return result;
			int size = 0;
			// The size < limit check mirrors the LIMIT clause, so a page never exceeds
			// PICTURE_COUNT_PER_PAGE.
			while (cursor.moveToNext() && size < limit) {
				String imageId = cursor.getString(cursor
						.getColumnIndex(MediaStore.Images.Media._ID));
				PictureInfo info = new PictureInfo(
						imageId,
						Uri.withAppendedPath(uri, imageId),
						cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.TITLE)), 
						cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION)), 
						cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE)));
				result.add(info);
				size++;
			}
		} finally {
			closeCursorQuietly(cursor);
		}
		return result;
	}

	/**
	 * 
	 * @param pContext
	 * @param pLimit
	 * @param pDontShowDirs
	 * @return future which contains image info list size is between zero and pLimit null will not be passed
	 */
	public static IFuture<List<PictureInfo>> listRecentPicturesAsync(final Context pContext, final int pLimit,
			final File[] pDontShowDirs) {
		// The future completes with zero to pLimit pictures, never null. An error while reading
		// the cursor completes it with that exception instead.
		final Completer<List<PictureInfo>> completer = Futures.createCompleter();
		final Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		final String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.TITLE,
				MediaStore.Images.ImageColumns.MIME_TYPE, MediaStore.Images.ImageColumns.DATE_TAKEN,
				MediaStore.Images.ImageColumns.ORIENTATION };
		// AsyncQueryHandler runs the query on a worker thread and delivers onQueryComplete on the
		// Looper of the thread that created it, so this must be called from a thread that has a
		// Looper.
		MediasAsyncQueryHandler mediasQueryHandler = new MediasAsyncQueryHandler(pContext, pLimit, uri, completer);

		int token = 0;
		Object cookie = null;
		String[] selectionArgs = null;
		String selection = createExcludeSQL(pDontShowDirs).toString();
		// Results come newest first by date_added. The count is cut to pLimit in onQueryComplete,
		// not by the query.
		String sortOrder = "date_added desc ";
		mediasQueryHandler.startQuery(token, cookie, uri, columns, selection, selectionArgs, sortOrder);

		return completer.getFuture();
	}

	/**
	 * Carries the limit, the base Uri and the completer, so the callback can build its result from
	 * its own fields.
	 */
	private static class MediasAsyncQueryHandler extends AsyncQueryHandler {
		private final int size;
		private final Uri uri;
		private final Completer<List<PictureInfo>> completer;

		public MediasAsyncQueryHandler(final Context pContext,
				final int pLimit, final Uri pUri,
				final Completer<List<PictureInfo>> pCompleter) {
			super(pContext.getContentResolver());
			size = pLimit;
			uri = pUri;
			completer = pCompleter;
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			List<PictureInfo> result = new ArrayList<PictureInfo>();
			try {
				// A null or empty cursor completes with an empty list, so listeners get a list in
				// this case too.
				if (cursor == null || cursor.getCount() <= 0){
					completer.complete(result);
					return;
				}
				int count = 0;
				// A pLimit of zero or below yields an empty list.
				while (cursor.moveToNext() && count < size) {
					String imageId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID));
					PictureInfo info = new PictureInfo(imageId, Uri.withAppendedPath(uri, imageId), cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.TITLE)), cursor.getInt(cursor
							.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION)), cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE)));
					result.add(info);
					count++;
				}
				completer.complete(result);
			} catch (Exception e){
				// Any exception while reading rows completes the future with that error; the
				// finally block still closes the cursor.
				completer.completeError(e);
			} finally {
				Medias.closeCursorQuietly(cursor);
			}

		}
	}

	/**
	 * Deletes one image whose _id is greater than pMediaId and returns the count from delete, or 0
	 * when no such row exists. A pMediaId of IMAGE_NOT_FOUND_ID or 0 returns 0 without querying.
	 */
	public static int deleteOneImageAfter(final Context pContext, final int pMediaId){
		if (pMediaId == IMAGE_NOT_FOUND_ID || pMediaId == 0) return 0;
		final String[] imageColumns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_TAKEN };
		final String[] imageArguments = new String[]{String.valueOf(pMediaId)};
		final Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		Cursor cursor = pContext.getContentResolver().query(imageUri, imageColumns, "_id > ? ", imageArguments, null);
		if (cursor == null) return 0;
		try{
			ContentResolver cr = pContext.getContentResolver();
			int result= 0;
			// No sort order is given, so the deleted row is the first one the provider returns
			// among those with a larger _id.
			if (cursor.moveToNext()){
				int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
				result += cr.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id = ? ", new String[]{Long.toString(id)});
				
			}
			return result;
		}finally{
			closeCursorQuietly(cursor);
		}
	}
	
	private static String extractExt(final String mUrl) {
		if (StringLean.isBlank(mUrl)) return "";
		final Uri uri = Uri.parse(mUrl);
		final String fileNameWithSuffix = uri.getLastPathSegment();
		if (fileNameWithSuffix == null) return "";
		return (fileNameWithSuffix.lastIndexOf(".") == -1 ? "" : fileNameWithSuffix
				.substring(fileNameWithSuffix.lastIndexOf(".") + 1));
	}

}
