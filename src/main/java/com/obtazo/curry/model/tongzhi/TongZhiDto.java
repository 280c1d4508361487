/*
 * An immutable transfer object for one notification record: its id, creation time, read flag and a
 * data string. Jackson builds it from the named properties through the creator. equals and
 * hashCode cover all four fields, comparing the two strings so that null matches only null. The
 * data string is kept exactly as received and is never parsed here.
 */
package com.obtazo.curry.model.tongzhi;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obtazo.curry.rpc.IDataTransferObject;

public class TongZhiDto implements IDataTransferObject {

    private final String tongZhiId;
    /**
     * This is a primitive long, so with Jackson's default settings a missing property becomes 0
     * rather than null.
     */
    private final long createTime;
    private final boolean markedAsRead;
    private final String data;

    @JsonCreator
    public TongZhiDto(@JsonProperty("tongZhiId") String tongZhiId, @JsonProperty("createTime") long createTime,
                      @JsonProperty("markedAsRead") boolean markedAsRead,
                      @JsonProperty("data") String data) {
        this.tongZhiId = tongZhiId;
        this.createTime = createTime;
        this.markedAsRead = markedAsRead;
        this.data = data;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TongZhiDto that = (TongZhiDto) o;

        // The primitive fields are compared first. The strings follow with null-safe checks.
        if (createTime != that.createTime) return false;
        if (markedAsRead != that.markedAsRead) return false;
        if (data != null ? !data.equals(that.data) : that.data != null) return false;
        if (tongZhiId != null ? !tongZhiId.equals(that.tongZhiId) : that.tongZhiId != null) return false;

        return true;
    }

    public String getTongZhiId() {
        return tongZhiId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public boolean isMarkedAsRead() {
        return markedAsRead;
    }

    public String getData() {
        return data;
    }

    @Override
    public int hashCode() {
        int result = tongZhiId != null ? tongZhiId.hashCode() : 0;
        // Folds the 64-bit time into 32 bits by xoring its high half into its low half. For
        // example, createTime 1 and createTime 2^32 both contribute 1.
        result = 31 * result + (int) (createTime ^ (createTime >>> 32));
        // false contributes 0 and true contributes 1, so the read flag changes the hash.
        result = 31 * result + (markedAsRead ? 1 : 0);
        result = 31 * result + (data != null ? data.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "TongZhiDto{" +
                "tongZhiId='" + tongZhiId + '\'' +
                ", createTime=" + createTime +
                ", markedAsRead=" + markedAsRead +
                ", data='" + data + '\'' +
                '}';
    }
}
