/*
 * An immutable transfer object that pairs a remaining count with a checkpoint string. Jackson
 * builds it from the named properties. equals, hashCode and toString cover both fields. The
 * checkpoint may be null, and null matches only null.
 */
package com.obtazo.curry.model.tongzhi;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obtazo.curry.rpc.IDataTransferObject;

public class TongZhiSyncDto implements IDataTransferObject {

    /**
     * A primitive int, so it can never be null, unlike checkPoint.
     */
    private final int remainCount;
    private final String checkPoint;

    @JsonCreator
    public TongZhiSyncDto(@JsonProperty("remainCount") int remainCount, @JsonProperty("checkPoint") String checkPoint) {
        this.remainCount = remainCount;
        this.checkPoint = checkPoint;
    }

    public String getCheckPoint() {
        return checkPoint;
    }

    public int getRemainCount() {
        return remainCount;
    }

    @Override
    public String toString() {
        return "TongZhiSyncDto{" +
                "remainCount=" + remainCount +
                ", checkPoint='" + checkPoint + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TongZhiSyncDto that = (TongZhiSyncDto) o;

        if (remainCount != that.remainCount) return false;
        if (checkPoint != null ? !checkPoint.equals(that.checkPoint) : that.checkPoint != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // The hash starts from the count and then mixes in the checkpoint. For example,
        // remainCount 2 with a null checkPoint gives 31*2+0 = 62.
        int result = remainCount;
        result = 31 * result + (checkPoint != null ? checkPoint.hashCode() : 0);
        return result;
    }
}
