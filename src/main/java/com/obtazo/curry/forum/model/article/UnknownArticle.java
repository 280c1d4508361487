/*
 * Article body that keeps an unrecognized article as its raw string, with no title, header or
 * hashtags. It acts as its own single paragraph. Its title and header copy methods throw
 * UnsupportedOperationException instead of returning a changed copy.
 */
package com.obtazo.curry.forum.model.article;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Collections;
import java.util.List;
import java.util.Set;

@JsonTypeInfo(use= JsonTypeInfo.Id.NAME)
public class UnknownArticle implements IArticleBody {

	private static final long serialVersionUID = -3120753459788075347L;
	
	private String raw;
	
	public UnknownArticle(@JsonProperty("raw") String raw) {
		this.raw = raw;
	}

	public String getRaw() {
		return raw;
	}
	
	/**
	 * Unlike the other bodies here, raw can change after construction. equals and hashCode follow
	 * raw, so changing it alters the hash of an instance already stored in a hash-based
	 * collection.
	 */
	public void setRaw(String raw) {
		this.raw = raw;
	}

	@Override
	public String getTitle() {
		return null;
	}

	@Override
	public IArticleBody withTitle(String newTitle) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getHeader() {
		return null;
	}

	@Override
	public IArticleBody withHeader(String newHeader) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String toString() {
		return "UnknownArticle{" +
				"raw='" + raw + '\'' +
				'}';
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		UnknownArticle that = (UnknownArticle) o;

		return !(raw != null ? !raw.equals(that.raw) : that.raw != null);

	}

	@Override
	public List<IArticleBody> resolveAllParagraphs() {
		return Collections.singletonList((IArticleBody) this);
	}

	@Override
	public Set<String> resolveAllHashtags() {
		return Collections.emptySet();
	}

	@Override
	public int hashCode() {
		return raw != null ? raw.hashCode() : 0;
	}
}
