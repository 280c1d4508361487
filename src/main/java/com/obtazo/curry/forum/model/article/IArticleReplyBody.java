/*
 * Reply body contract; getShortContent is kept out of JSON.
 */
package com.obtazo.curry.forum.model.article;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public interface IArticleReplyBody extends Serializable {

	@JsonIgnore
	String getShortContent ();
}
