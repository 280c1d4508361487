/*
 * Stores sticker data as JSON text in two SQLite tables: a root table holding one row with its
 * last-update time, and a package table whose rows carry a code. Save methods encode DTOs with
 * SimpleJsonMapper, and the find and list methods decode them back. When decoding throws
 * IOException, those methods log the error and return null or an empty list. Every query opens a
 * cursor and closes it in a finally block. The DAO uses the database handle passed in by the
 * caller and starts no transactions itself, so a multi-step update such as delete-then-insert is
 * atomic only if the caller wraps it in one.
 */
package com.obtazo.curry.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.obtazo.curry.json.SimpleJsonMapper;
import com.obtazo.curry.model.sticker.StickerPackageDto;
import com.obtazo.curry.model.sticker.StickerRootDto;
import com.obtazo.curry.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class StickerDao {
	
	public static final String STICKER_ROOT_TABLE_NAME = "STICKER_ROOT";
	public static final String STICKER_ROOT_COLUMN_NAME_CONTENT = "SR_CONTENT";
	public static final String STICKER_ROOT_COLUMN_NAME_LAST_UPDATE = "SR_LAST_UPDATE";
	/**
	 * Root queries read only the content column, so index 0 below refers to SR_CONTENT.
	 */
	public static final String[] STICKER_ROOT_PROJECTION = new String[] {
		STICKER_ROOT_COLUMN_NAME_CONTENT
	};
	public static final int STICKER_ROOT_COLUMN_INDEX_CONTENT = 0;

	public static final String STICKER_PACKAGES_TABLE_NAME = "STICKER_PACKAGES";
	public static final String STICKER_PACKAGES_CODE = "SP_CODE";
	public static final String STICKER_PACKAGES_COLUMN_NAME_CONTENT = "SP_CONTENT";
	/**
	 * The column order here fixes the cursor indexes below: code is at 0 and content is at 1.
	 */
	public static final String[] STICKER_PACKAGES_PROJECTION = new String[] {
		STICKER_PACKAGES_CODE,
		STICKER_PACKAGES_COLUMN_NAME_CONTENT
	};
	public static final int STICKER_PACKAGES_COLUMN_INDEX_ID = 0;
	public static final int STICKER_PACKAGES_COLUMN_INDEX_CONTENT = 1;
	private final Logger debugLogger = Logger.getInstance(StickerDao.class);
	private final SQLiteDatabase sqLiteDatabase;
	
	public StickerDao(SQLiteDatabase sqLiteDatabase) {
		this.sqLiteDatabase = sqLiteDatabase;
	}
	
	/**
	 * The null where clause matches every row, so all packages are removed.
	 */
	public void deletePackages() {
		sqLiteDatabase.delete(STICKER_PACKAGES_TABLE_NAME, null, null);
	}
	
	/**
	 * Issues one delete per element, matching on its code; a package whose code has no row deletes
	 * nothing.
	 */
	public void deletePackages(List<StickerPackageDto> packages) {
		for (StickerPackageDto pkg: packages) {
			sqLiteDatabase.delete(STICKER_PACKAGES_TABLE_NAME, STICKER_PACKAGES_CODE + " = ?", new String[] {pkg.getCode()});
		}
	}
	
	/**
	 * saveRoot calls this first, so each save leaves a single root row.
	 */
	public void deleteRoot() {
		sqLiteDatabase.delete(STICKER_ROOT_TABLE_NAME, null, null);
	}

	/**
	 * Returns the package whose SP_CODE equals packageCode, decoded from JSON. Returns null when
	 * no row matches or the content fails to decode. Only the first matching row is read.
	 */
	public StickerPackageDto findPackage(String packageCode) {
		StickerPackageDto dto = null;
		SQLiteQueryBuilder sqBuilder = new SQLiteQueryBuilder();
		sqBuilder.setTables(STICKER_PACKAGES_TABLE_NAME);
		Cursor cursor = sqBuilder.query(sqLiteDatabase, STICKER_PACKAGES_PROJECTION, STICKER_PACKAGES_CODE + " = ?", new String[] {packageCode}, null, null, null);
		try {
			if (cursor.moveToNext()) {
				String content = cursor.getString(STICKER_PACKAGES_COLUMN_INDEX_CONTENT);
				dto = SimpleJsonMapper.getInstance().decode(content, StickerPackageDto.class);
			}
		} catch (IOException e) {
			debugLogger.error("findPackage parse json content error", e);
			dto = null;
		} finally {
			cursor.close();
		}
		return dto;
	}
	
	/**
	 * Reads the first root row and returns null when the table is empty, the content is blank, or
	 * decoding fails.
	 */
	public StickerRootDto findRoot() {
		StickerRootDto dto = null;
		SQLiteQueryBuilder sqBuilder = new SQLiteQueryBuilder();
		sqBuilder.setTables(STICKER_ROOT_TABLE_NAME);
		Cursor cursor = sqBuilder.query(sqLiteDatabase, STICKER_ROOT_PROJECTION, null, null, null, null, null);
		try {
			if (cursor.moveToNext()) {
				String content = cursor.getString(STICKER_ROOT_COLUMN_INDEX_CONTENT);
				if (StringUtils.isBlank(content)) {
					// Returning here still runs the finally block, so the cursor is closed.
					return null;
				}
				dto = SimpleJsonMapper.getInstance().decode(content, StickerRootDto.class);
			}
		} catch (IOException e) {
			debugLogger.error("findRoot parse json content error", e);
			dto = null;
		} finally {
			cursor.close();
		}
		return dto;
	}
	
	/**
	 * @return 0 if no sticker root available
	 */
	public long getRootLastUpdatedTime() {
		// Only the last-update column is projected, so getLong(0) reads it directly.
		SQLiteQueryBuilder sqBuilder = new SQLiteQueryBuilder();
		sqBuilder.setTables(STICKER_ROOT_TABLE_NAME);
		Cursor cursor = sqBuilder.query(sqLiteDatabase, new String[] {STICKER_ROOT_COLUMN_NAME_LAST_UPDATE}, null, null, null, null, null);
		try {
			if (cursor.moveToNext()) {
				return cursor.getLong(0);
			}
			return 0;
		} finally {
			cursor.close();
		}
	}
	
	/**
	 * Decodes every package row into a list and skips rows whose content is blank. A single row
	 * that fails to decode discards the whole result, not just that row.
	 */
	public List<StickerPackageDto> listAllPackage() {
		SQLiteQueryBuilder sqBuilder = new SQLiteQueryBuilder();
		sqBuilder.setTables(STICKER_PACKAGES_TABLE_NAME);
		
		List<StickerPackageDto> packages = new ArrayList<StickerPackageDto>();
		Cursor cursor = sqBuilder.query(sqLiteDatabase, STICKER_PACKAGES_PROJECTION, null, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				String content = cursor.getString(STICKER_PACKAGES_COLUMN_INDEX_CONTENT);
				if (StringUtils.isBlank(content)) {
					continue;
				}
				StickerPackageDto stickerPackage = SimpleJsonMapper.getInstance().decode(content, StickerPackageDto.class);				
				packages.add(stickerPackage);
			}
		} catch(IOException e) {
			debugLogger.error("listAllPackage parse json content error", e);
			// Replaces the partial list with an immutable empty list, so callers cannot add to the
			// result in this case.
			packages = Collections.emptyList();
		} finally {
			cursor.close();
		}
		
		return packages;
	}
	
	/**
	 * Each insert uses CONFLICT_REPLACE, so a row that clashes with a uniqueness constraint is
	 * deleted and replaced rather than failing the insert.
	 */
	public void savePackages(List<StickerPackageDto> packages) {
		for (StickerPackageDto stickerPackageDto: packages) {
			ContentValues contentValues = new ContentValues();
			contentValues.put(StickerDao.STICKER_PACKAGES_CODE, stickerPackageDto.getCode());
			contentValues.put(StickerDao.STICKER_PACKAGES_COLUMN_NAME_CONTENT, SimpleJsonMapper.getInstance().encode(stickerPackageDto));
			sqLiteDatabase.insertWithOnConflict(STICKER_PACKAGES_TABLE_NAME, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
		}
	}
	
	/**
	 * Deletes any existing root, then inserts the encoded root with the given timestamp, so
	 * findRoot and getRootLastUpdatedTime both read the latest save. If the insert fails, the
	 * table is left empty and getRootLastUpdatedTime returns 0.
	 */
	public void saveRoot(StickerRootDto root, long lastUpdatedTime) {
		deleteRoot();
		
		ContentValues contentValues = new ContentValues();
		contentValues.put(STICKER_ROOT_COLUMN_NAME_CONTENT, SimpleJsonMapper.getInstance().encode(root));
		contentValues.put(STICKER_ROOT_COLUMN_NAME_LAST_UPDATE, lastUpdatedTime);
		sqLiteDatabase.insert(STICKER_ROOT_TABLE_NAME, null, contentValues);
		
	}

}
