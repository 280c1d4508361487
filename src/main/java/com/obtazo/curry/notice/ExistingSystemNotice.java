/*
 * Represents one system id kept in the single-column EXISTING_SYSTEM_NOTICE table.
 * createContentValues turns it into a row for ExistingSystemNoticeDao. Equality and hashing follow
 * the system id alone, and setSystemId can change that id.
 */
package com.obtazo.curry.notice;

import android.content.ContentValues;

public class ExistingSystemNotice {

    public static final String TABLE_NAME = "EXISTING_SYSTEM_NOTICE";
    /**
     * This is the table's only column, and the only one that createContentValues fills.
     */
    public static final String _SYSTEM_ID = "ESN_SYSTEM_ID";

    public static final String[] PROJECTION = {
        _SYSTEM_ID,
    };

    private String systemId;

    public ExistingSystemNotice(String systemId) {
        this.systemId = systemId;
    }

    public ContentValues createContentValues() {
        ContentValues values = new ContentValues();
        values.put(_SYSTEM_ID, systemId);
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
        ExistingSystemNotice other = (ExistingSystemNotice) obj;
        if (systemId == null) {
            if (other.systemId != null)
                return false;
        } else if (!systemId.equals(other.systemId))
            return false;
        return true;
    }

    public String getSystemId() {
        return systemId;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // For example, a null systemId hashes to 31*1+0 = 31.
        result = prime * result + ((systemId == null) ? 0 : systemId.hashCode());
        return result;
    }

    /**
     * Changing the id changes hashCode, so an instance held in a hash set or used as a map key
     * must not be changed.
     */
    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    @Override
    public String toString() {
        return "ExistingSystemNotice [systemId=" + systemId + "]";
    }
}
