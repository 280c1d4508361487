/*
 * An immutable notification body naming a board by id and title, plus a uid. It is written to JSON
 * with a type name so TongZhiBodyMapper can restore it. equals and hashCode cover all three fields
 * with null-safe checks. toAccountAliasKey pairs the uid with the boardId.
 */
package com.obtazo.curry.model.tongzhi;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.curry.model.forum.AccountAliasKey;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public class VipTongZhiBody implements ITongZhiBody {

    private static final long serialVersionUID = 5601335199933394L;

    private final String boardId;
    private final String boardTitle;
    private final String uid;

    /**
     * Jackson passes null for any of the three properties missing from the JSON.
     */
    @JsonCreator
    public VipTongZhiBody(@JsonProperty("boardId") String boardId, @JsonProperty("boardTitle")  String boardTitle, @JsonProperty("uid")  String uid) {
        this.boardId = boardId;
        this.boardTitle = boardTitle;
        this.uid = uid;
    }

    @Override
    public String toString() {
        return "VipTongZhiBody{" +
                "boardId='" + boardId + '\'' +
                ", boardTitle='" + boardTitle + '\'' +
                ", uid='" + uid + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VipTongZhiBody that = (VipTongZhiBody) o;

        if (boardId != null ? !boardId.equals(that.boardId) : that.boardId != null) return false;
        if (boardTitle != null ? !boardTitle.equals(that.boardTitle) : that.boardTitle != null) return false;
        if (uid != null ? !uid.equals(that.uid) : that.uid != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // The fields are mixed in the order boardId, boardTitle, uid. A body with all three null
        // hashes to 0.
        int result = boardId != null ? boardId.hashCode() : 0;
        result = 31 * result + (boardTitle != null ? boardTitle.hashCode() : 0);
        result = 31 * result + (uid != null ? uid.hashCode() : 0);
        return result;
    }

    @Override
    public AccountAliasKey toAccountAliasKey() {
        // Unlike SubscribeBroadcasterTongZhiBody, the second key part is the boardId. The
        // boardTitle is left out of the key.
        return new AccountAliasKey(uid, boardId);
    }

    public String getBoardId() {
        return boardId;
    }

    public String getBoardTitle() {
        return boardTitle;
    }

    public String getUid() {
        return uid;
    }
}
