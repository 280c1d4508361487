/*
 * The base for stored notices, mapping between a NOTICE table row and a notice object. fromCursor
 * decodes the content column through NoticeMapper, then copies the id, read and hide values from
 * their own columns. createContentValues goes the other way: it writes the encoded JSON, both
 * flags and the simple class name as the type. Identity is the row id: equals and hashCode use
 * only the id and the exact class.
 */
package com.obtazo.curry.notice;

import android.content.ContentValues;
import android.database.Cursor;

public abstract class BaseNotice implements INotice{

    public static final String TABLE_NAME = "NOTICE";
    public static final String _ID = "NTC_ID";
    public static final String COLUMN_NAME_CONTENT = "NTC_CONTENT";
    public static final String COLUMN_NAME_READ = "NTC_READ";
    public static final String COLUMN_NAME_TYPE = "NTC_TYPE";
    public static final String COLUMN_NAME_HIDE = "NTC_HIDE";

    /**
     * fromCursor looks up columns by name, so this order does not matter to it.
     */
    public static final String[] PROJECTION = {
        _ID,
        COLUMN_NAME_CONTENT,
        COLUMN_NAME_READ,
        COLUMN_NAME_TYPE,
        COLUMN_NAME_HIDE
    };

    public static BaseNotice fromCursor(Cursor cursor, NoticeMapper noticeMapper) {
        // The cast requires the decoded content to be a BaseNotice subclass.
        BaseNotice notice = (BaseNotice) noticeMapper.decode(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME_CONTENT)));
        // These values are set after decoding, so the column values override whatever the JSON
        // produced.
        notice.setId(cursor.getInt(cursor.getColumnIndexOrThrow(_ID)));
        // The flags are stored as integers, and any value above 0 reads as true.
        notice.setRead(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_NAME_READ)) > 0);
        notice.setHide(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_NAME_HIDE)) > 0);
        return notice;
    }

    private long id;
    private boolean read;
    private boolean hide;

    public ContentValues createContentValues(NoticeMapper noticeMapper) {
        ContentValues values = new ContentValues();
        // No id is written, so updating a row with these values leaves NTC_ID unchanged.
        values.put(COLUMN_NAME_CONTENT, noticeMapper.encode(this));
        values.put(COLUMN_NAME_READ, read);
        values.put(COLUMN_NAME_HIDE, hide);
        // The type is the simple class name. For example, an HtmlNotice stores "HtmlNotice".
        values.put(COLUMN_NAME_TYPE, getNoticeType());
        return values;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        BaseNotice other = (BaseNotice) obj;
        // Read, hide and content are ignored. Two unsaved notices of the same class both have id 0
        // and so are equal.
        if (id != other.id)
            return false;
        return true;
    }

    public long getId() {
        return id;
    }

    private void setId(long id) {
        this.id = id;
    }

    protected final String getNoticeType() {
        return getClass().getSimpleName();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds the 64-bit id into an int, the same way Long.hashCode does.
        result = prime * result + (int) (id ^ (id >>> 32));
        return result;
    }

    @Override
    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    @Override
    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    @Override
    public boolean isType(Class<? extends INotice> noticeClass) {
        // The class must match exactly. For example, an HtmlNotice returns false for
        // BaseSystemNotice.class.
        return getClass().equals(noticeClass);
    }

    @Override
    public String toString() {
        return "BaseNotice [read=" + read + ", id=" + id + ", getNoticeType()="
                + getNoticeType() + ", isHidden()=" + isHide() + "]";
    }
}
