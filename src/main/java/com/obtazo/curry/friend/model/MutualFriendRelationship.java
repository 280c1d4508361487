/*
 * Holds one row of a mutual-friend table, pairing a recommended friend's id with a mutual friend's
 * id. Rows are read from a Cursor with fromCursor and written back as ContentValues keyed by the
 * same column names. Both fields are final, and the class is Serializable.
 */
package com.obtazo.curry.friend.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

public class MutualFriendRelationship implements Serializable {

  public static final String TABLE_NAME = "MUTUAL_FRIEND_RELATIONSHIP";

  public static final String COLUMN_NAME_RECOMMEND_FRIEND_ID = "MFR_RECOMMEND_FRIEND_ID";

  public static final String COLUMN_NAME_MUTUAL_FRIEND_ID = "MFR_MUTUAL_FRIEND_ID";

  /**
   * Column list for queries whose results are read by fromCursor.
   */
  public static String[] PROJECTION = new String[]{COLUMN_NAME_RECOMMEND_FRIEND_ID, COLUMN_NAME_MUTUAL_FRIEND_ID};

  private final String recommendFriendId;

  private final String mutualFriendId;

  /**
   * A fixed serialVersionUID keeps serialized instances readable as long as the fields stay
   * compatible.
   */
  private static final long serialVersionUID = -8495134256175854606L;

  /**
   * The static form builds insert values without creating an instance, and the instance method
   * delegates to it.
   */
  public static ContentValues createContentValues(
      String recommendFriendId, String mutualFriendId) {
    ContentValues values = new ContentValues();
    values.put(COLUMN_NAME_RECOMMEND_FRIEND_ID, recommendFriendId);
    values.put(COLUMN_NAME_MUTUAL_FRIEND_ID, mutualFriendId);
    return values;
  }

  public static MutualFriendRelationship fromCursor(Cursor cursor) {
    // Looks up columns by name, so column order in the cursor does not matter, but the cursor must
    // contain both columns.
    return new MutualFriendRelationship(
        cursor.getString(cursor.getColumnIndex(COLUMN_NAME_RECOMMEND_FRIEND_ID)),
        cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MUTUAL_FRIEND_ID)));
  }

  public MutualFriendRelationship(String recommendFriendId, String mutualFriendId) {
    this.recommendFriendId = recommendFriendId;
    this.mutualFriendId = mutualFriendId;
  }

  public ContentValues createContentValues() {
    return createContentValues(this.recommendFriendId, this.mutualFriendId);
  }

  public String getMutualFriendId() {
    return this.mutualFriendId;
  }

  public String getRecommendFriendId() {
    return this.recommendFriendId;
  }
}
