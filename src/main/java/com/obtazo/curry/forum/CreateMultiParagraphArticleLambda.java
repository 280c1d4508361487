/*
 * FunctionWait bound to a ForumDaemon that carries an article's title, summary, content,
 * paragraph, image URL and paragraph list into one call of _lambda$createMultiParagraphArticle$275
 * on that daemon. Everything is fixed by lambdaFactory$, and only the Void input is supplied at
 * apply time.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.forum.widget.IParagraph;
import com.obtazo.future.FunctionWait;

import java.util.List;

final class CreateMultiParagraphArticleLambda implements FunctionWait {
	
	private final ForumDaemon forumDaemon;
	private final String title;
	private final String summary;
	private final String content;
	private final IParagraph paragraph;
	private final String imageUrl;
	/**
	 * Raw List: its element type is not checked here, and the list is passed on as given.
	 */
	private final List paragraphs;

	private CreateMultiParagraphArticleLambda(ForumDaemon forumDaemon,
			String title, String summary, String content, IParagraph paragraph,
			String imageUrl, List paragraphs) {
		this.forumDaemon = forumDaemon;
		this.title = title;
		this.summary = summary;
		this.content = content;
		this.paragraph = paragraph;
		this.imageUrl = imageUrl;
		this.paragraphs = paragraphs;
	}

	public static FunctionWait lambdaFactory$(ForumDaemon forumDaemon,
			String title, String summary, String content, IParagraph paragraph,
			String imageUrl, List paragraphs){
		return new CreateMultiParagraphArticleLambda(forumDaemon, title, summary, content, paragraph, imageUrl, paragraphs);
	}
	

	@Override
	public Object apply(Object input) throws Exception {
		// The Void input can only be null, so it carries no data and is appended after the
		// captured values.
		return forumDaemon._lambda$createMultiParagraphArticle$275(title, summary, content, paragraph, imageUrl, paragraphs, (Void)input);
	}	

}
