package com.obtazo.curry.chat;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UncheckedIOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's media provider (authority "media") as the system has it, for tests: images and
 * videos in SQLite tables with the MediaStore columns the app reads, queried as the provider
 * queries (selection, grouping and limits in the caller's strings), and each row's file opened
 * from its _data path. Rows are added with addImage and addVideo, as the camera or a download
 * would.
 */
final class MediaStoreStandIn extends ContentProvider {

	private SQLiteDatabase db;

	/** Registers the provider for the "media" authority and returns it. */
	static MediaStoreStandIn install() {
		return Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		for (String table : new String[] { "images", "video" }) {
			db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, mime_type TEXT,"
					+ " bucket_id TEXT, bucket_display_name TEXT, datetaken INTEGER, orientation INTEGER, _data TEXT)");
		}
		return true;
	}

	Uri addImage(String album, String title, long dateTaken, File file) {
		return add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "images", album, title, "image/jpeg", dateTaken, file);
	}

	Uri addVideo(String album, String title, File file) {
		return add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video", album, title, "video/mp4", System.currentTimeMillis(), file);
	}

	private Uri add(Uri base, String table, String album, String title, String mimeType, long dateTaken, File file) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("mime_type", mimeType);
		values.put("bucket_id", String.valueOf(album.hashCode()));
		values.put("bucket_display_name", album);
		values.put("datetaken", dateTaken);
		values.put("orientation", 0);
		values.put("_data", file.getAbsolutePath());
		Uri uri = ContentUris.withAppendedId(base, db.insert(table, null, values));
		// The resolver opens the row's file, as the provider's openFile would (a ParcelFileDescriptor
		// cannot be closed under Robolectric on this JVM).
		shadowOf(getContext().getContentResolver()).registerInputStreamSupplier(uri, () -> {
			try {
				return new FileInputStream(file);
			} catch (FileNotFoundException e) {
				throw new UncheckedIOException(e);
			}
		});
		return uri;
	}

	/** content://media/external/{images,video}/media[/id]: the table and, when given, the row. */
	private SQLiteQueryBuilder builder(Uri uri) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(uri.getPathSegments().get(1).equals("images") ? "images" : "video");
		if (uri.getPathSegments().size() > 3) {
			builder.appendWhere("_id = " + Long.parseLong(uri.getLastPathSegment()));
		}
		return builder;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return builder(uri).query(db, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		try (Cursor cursor = builder(uri).query(db, new String[] { "mime_type" }, null, null, null, null, null)) {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("the app adds no media here");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
