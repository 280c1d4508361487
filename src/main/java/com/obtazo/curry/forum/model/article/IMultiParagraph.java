/*
 * Article body able to hold sub-paragraphs, as Paragraphs.create requires.
 */
package com.obtazo.curry.forum.model.article;

import java.util.List;

public interface IMultiParagraph extends IArticleBody {

	IMultiParagraph withSubParagraphs (List<IArticleBody> newParagraphs);
}
