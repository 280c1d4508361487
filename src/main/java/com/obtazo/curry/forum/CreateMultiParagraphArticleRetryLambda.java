/*
 * FunctionWait that holds a ForumDaemon plus paragraphs, title, summary, image list and image URL.
 * On apply it forwards them, with a Void input, to _lambda$createMultiParagraphArticle$277 on that
 * daemon and returns the result.
 */
package com.obtazo.curry.forum;

import com.obtazo.future.FunctionWait;

import java.util.List;

final class CreateMultiParagraphArticleRetryLambda implements FunctionWait {
	
	private final ForumDaemon forumDaemon;
	private final List paragraphs;
	private final String title;
	private final String summary;
	/**
	 * Both lists are stored by reference, so changes made to them before apply runs reach the
	 * daemon call.
	 */
	private final List images;
	private final String imageUrl;

	private CreateMultiParagraphArticleRetryLambda(ForumDaemon forumDaemon, List paragraphs, String title,
			String summary, List images, String imageUrl) {
		this.forumDaemon = forumDaemon;
		this.paragraphs = paragraphs;
		this.title = title;
		this.summary = summary;
		this.images = images;
		this.imageUrl = imageUrl;
	}

	public static FunctionWait lambdaFactory$(ForumDaemon forumDaemon, List paragraphs, String title,
			String summary, List images, String imageUrl){
		// Parameters pass straight through in their declared order.
		return new CreateMultiParagraphArticleRetryLambda( forumDaemon,  paragraphs, title,
				 summary,  images, imageUrl);
	}
	

	@Override
	public Object apply(Object input) throws Exception {
		return forumDaemon._lambda$createMultiParagraphArticle$277(paragraphs, title, summary, images, imageUrl, (Void)input);
	}	

}
