/*
 * An immutable reply body with one content string, read from JSON through its constructor and
 * compared by value.
 */
package com.obtazo.curry.forum.model.article;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * A plain text reply. The simple class name is the "@type" of the reply data, so the class must
 * keep its name and package.
 */
@JsonTypeInfo(use= JsonTypeInfo.Id.NAME)
public class TextReply implements IArticleReplyBody {

    private static final long serialVersionUID = 2954470950632761837L;
    private final String content;

    /**
     * Jackson builds instances through this constructor from the "content" property; a missing
     * property gives null content.
     */
    @JsonCreator
    public TextReply(@JsonProperty("content") String content) {
        this.content = content;
    }

    /**
     * Equality and hashCode both use content alone, with null equal only to null, so equal replies
     * hash alike.
     */
    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TextReply that = (TextReply) o;

        return content != null ? content.equals(that.content) : that.content == null;
    }

    @Override public int hashCode() {
        return content != null ? content.hashCode() : 0;
    }

    public String getContent() {
        return content;
    }

    /**
     * Kept out of the JSON, so only content is written; it returns the full content with no
     * shortening.
     */
    @JsonIgnore
    @Override
    public String getShortContent() {
        return content;
    }

    @Override public String toString() {
        return "TextReply [content=" + content + "]";
    }
}
