/*
 * Reply body that keeps an unrecognized reply as its raw string, compared and hashed by that
 * string alone, with an empty short content.
 */
package com.obtazo.curry.forum.model.article;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use= JsonTypeInfo.Id.NAME)
public class UnknownArticleReply implements IArticleReplyBody {

	private static final long serialVersionUID = -3120753459788125347L;
	
	private String raw;

	public UnknownArticleReply(@JsonProperty("raw") String raw) {
		this.raw = raw;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		UnknownArticleReply that = (UnknownArticleReply) o;

		return !(raw != null ? !raw.equals(that.raw) : that.raw != null);
	}

	@Override
	public int hashCode() {
		return raw != null ? raw.hashCode() : 0;
	}

	public String getRaw() {
		return raw;
	}

	/**
	 * equals and hashCode both read raw, so setting it changes the hash of an instance already
	 * held in a hash-based collection.
	 */
	public void setRaw(String raw) {
		this.raw = raw;
	}

	@Override
	public String getShortContent() {
		return "";
	}
}
