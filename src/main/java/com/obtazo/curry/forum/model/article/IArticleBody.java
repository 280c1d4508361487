/*
 * Contract for article bodies: with* methods return a body carrying the new value, plus hashtag
 * and paragraph resolution. @JsonTypeInfo with Id.NAME makes Jackson write and read the "@type"
 * property that ForumArticleDataMapper dispatches on.
 */
package com.obtazo.curry.forum.model.article;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public interface IArticleBody extends Serializable {

	int TITLE_MAX_LENGTH = 2000;
	int HEADER_MAX_LENGTH = 140;

	IArticleBody withTitle (String newTitle);

	IArticleBody withHeader (String newHeader);

	String getHeader ();

	String getTitle ();

	Set<String> resolveAllHashtags ();

	List<IArticleBody> resolveAllParagraphs ();

}
