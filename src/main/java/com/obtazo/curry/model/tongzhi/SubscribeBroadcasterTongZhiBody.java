/*
 * An immutable notification body holding a broadcaster's uid and nickname. It is written to JSON
 * with a type name, so TongZhiBodyMapper can pick this class again when reading it back. Equality
 * and hashing cover both fields and treat null fields as equal to each other. toAccountAliasKey
 * builds a key from the uid alone.
 */
package com.obtazo.curry.model.tongzhi;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.curry.model.forum.AccountAliasKey;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public class SubscribeBroadcasterTongZhiBody implements ITongZhiBody {

    private static final long serialVersionUID = -46734111114L;

    private final String broadcasterUid;
    private final String broadcasterNickname;

    /**
     * Jackson calls this creator with the named JSON properties. A property missing from the JSON
     * arrives as null.
     */
    @JsonCreator
    public SubscribeBroadcasterTongZhiBody(@JsonProperty("broadcasterUid") String broadcasterUid, @JsonProperty("broadcasterNickname") String broadcasterNickname) {
        this.broadcasterUid = broadcasterUid;
        this.broadcasterNickname = broadcasterNickname;
    }

    public String getBroadcasterUid() {
        return broadcasterUid;
    }

    public String getBroadcasterNickname() {
        return broadcasterNickname;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SubscribeBroadcasterTongZhiBody that = (SubscribeBroadcasterTongZhiBody) o;

        // Both fields are compared so that null matches only null. For example, two bodies with
        // uid "a" and a null nickname are equal.
        if (broadcasterNickname != null ? !broadcasterNickname.equals(that.broadcasterNickname) : that.broadcasterNickname != null) return false;
        if (broadcasterUid != null ? !broadcasterUid.equals(that.broadcasterUid) : that.broadcasterUid != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = broadcasterUid != null ? broadcasterUid.hashCode() : 0;
        result = 31 * result + (broadcasterNickname != null ? broadcasterNickname.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "SubscribeBroadcasterTongZhiBody{" +
                "broadcasterUid='" + broadcasterUid + '\'' +
                ", broadcasterNickname='" + broadcasterNickname + '\'' +
                '}';
    }

    @Override
    public AccountAliasKey toAccountAliasKey() {
        // The second part of the key is null here, while VipTongZhiBody passes its boardId there.
        return new AccountAliasKey(broadcasterUid, null);
    }
}
