/*
 * Function holding a paragraph and a title; apply casts its input to a List and passes all three
 * to ForumDaemon._lambda$createArticleBody$278, returning its result.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.forum.widget.IParagraph;
import com.obtazo.future.Function;

import java.util.List;

final class CreateArticleBodyLambda implements Function{

	/**
	 * Fixed at construction, so every apply call reuses the same paragraph and title with a new
	 * list.
	 */
	private final IParagraph paragraph;
	private final String title;

	private CreateArticleBodyLambda(IParagraph paragraph, String title) {
		this.paragraph = paragraph;
		this.title = title;
	}

	public static Function lambdaFactory$(IParagraph paragraph, String title) {
		return new CreateArticleBodyLambda(paragraph, title);
	}
	
	public Object apply(Object input) throws Exception {
		return ForumDaemon._lambda$createArticleBody$278(paragraph, title, (List)input);
	}

}
