/*
 * Holds a user who can be mentioned (uid, nickname and thumbnail URL) as a serializable value,
 * with the static extractor building one per article reply from that reply's creator fields.
 * Equality and hashing look only at uid and nickname, so two entries that differ only in thumbnail
 * URL count as the same user.
 */
package com.obtazo.curry.forum.view;

import com.obtazo.curry.forum.model.article.ArticleReply;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Represent user who can be mentioned within an article / article reply.
 */
public class Mentionable implements Serializable {

    private static final long serialVersionUID = 1745601684402038206L;

    private String uid;
    private String nickname;
    private String thumbnailUrl;

    /**
     * Produces one entry per reply, in reply order, and does not remove duplicates, so a creator
     * with three replies appears three times; an empty list gives an empty result, and a null list
     * throws on size().
     */
    public static List<Mentionable> extractMentionables(List<ArticleReply> articleReplies) {

        List<Mentionable> mentionables = new ArrayList<Mentionable>();

        for (int i = 0; i < articleReplies.size(); i++) {
            ArticleReply articleReply = articleReplies.get(i);
            mentionables.add(new Mentionable(articleReply.getCreatorUid(), articleReply.getCreatorNickname(), articleReply.getCreatorIconSmallUrl()));
        }

        return mentionables;
    }

    public Mentionable(String uid, String nickname, String thumbnailUrl) {
        this.uid = uid;
        this.nickname = nickname;
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Mentionable that = (Mentionable) o;

        // Both uid and nickname must be non-null here, or equals throws NullPointerException;
        // thumbnailUrl is deliberately not compared.
        if (!uid.equals(that.uid)) return false;
        if (!nickname.equals(that.nickname)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Mixes the same two fields as equals, e.g. result = 31 * uid.hashCode() +
        // nickname.hashCode(), so equal entries always hash alike; a null uid or nickname throws.
        int result = uid.hashCode();
        result = 31 * result + nickname.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "Mentionable{" +
                "uid='" + uid + '\'' +
                ", nickname='" + nickname + '\'' +
                ", thumbnailUrl='" + thumbnailUrl + '\'' +
                '}';
    }
}
