/*
 * Immutable value record for a forum-board promote code: the inviter's uid, the board id, the code
 * text and how many times it has been applied. Jackson builds instances through the annotated
 * constructor. equals, hashCode and toString all cover the same four fields, so two copies read
 * from the wire compare equal exactly when every field matches.
 */
package com.obtazo.curry.model.forum;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obtazo.curry.rpc.IDataTransferObject;

public class BoardPromoteCodeDto implements IDataTransferObject {
    private final String inviterUid;
    private final String forumBoardId;
    private final String code;
    private final long applyCount;

    /**
     * Jackson maps each JSON property to the parameter with the same name. Under the mapper's
     * default settings, a missing applyCount arrives as 0 because the parameter is a primitive
     * long.
     */
    @JsonCreator
    public BoardPromoteCodeDto(@JsonProperty("inviterUid") String inviterUid, @JsonProperty("forumBoardId") String forumBoardId, @JsonProperty("code") String code, @JsonProperty("applyCount") long applyCount) {
        this.inviterUid = inviterUid;
        this.forumBoardId = forumBoardId;
        this.code = code;
        this.applyCount = applyCount;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BoardPromoteCodeDto that = (BoardPromoteCodeDto) o;

        // The primitive count is compared first, then each string, where null matches only null.
        // This keeps equals consistent with hashCode, which treats a null field as 0.
        if (applyCount != that.applyCount) return false;
        if (inviterUid != null ? !inviterUid.equals(that.inviterUid) : that.inviterUid != null) return false;
        if (forumBoardId != null ? !forumBoardId.equals(that.forumBoardId) : that.forumBoardId != null) return false;
        return code != null ? code.equals(that.code) : that.code == null;

    }

    @Override
    public int hashCode() {
        int result = inviterUid != null ? inviterUid.hashCode() : 0;
        result = 31 * result + (forumBoardId != null ? forumBoardId.hashCode() : 0);
        result = 31 * result + (code != null ? code.hashCode() : 0);
        // Folds the 64-bit count into 32 bits by XOR of its upper and lower halves, as
        // Long.hashCode does. For example, applyCount 5 gives 5 ^ 0 = 5.
        result = 31 * result + (int) (applyCount ^ (applyCount >>> 32));
        return result;
    }

    public String getInviterUid() {
        return inviterUid;
    }

    public String getForumBoardId() {
        return forumBoardId;
    }

    public String getCode() {
        return code;
    }

    public long getApplyCount() {
        return applyCount;
    }

    @Override
    public String toString() {
        return "BoardPromoteCodeDto{" +
                "inviterUid='" + inviterUid + '\'' +
                ", forumBoardId='" + forumBoardId + '\'' +
                ", code='" + code + '\'' +
                ", applyCount=" + applyCount +
                '}';
    }
}
