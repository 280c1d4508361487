/*
 * Function bound to a ForumDaemon that holds paragraphs, images and a title; apply casts its input
 * to a Tuple and returns forumDaemon._lambda$null$276(paragraphs, images, title, tuple).
 */
package com.obtazo.curry.forum;

import com.obtazo.future.Function;
import com.obtazo.util.Tuple;

import java.util.List;

final class NullCallbackLambda implements Function {
	
	private final ForumDaemon forumDaemon;
	/**
	 * Both lists are stored by reference, so changes made elsewhere before apply runs are visible
	 * to the daemon call.
	 */
	private final List paragraphs;
	private final List images;
	private final String title;

	private NullCallbackLambda(ForumDaemon forumDaemon, List paragraphs,
			List images, String title) {
		this.forumDaemon = forumDaemon;
		this.paragraphs = paragraphs;
		this.images = images;
		this.title = title;
	}
	
	public static Function lambdaFactory$(ForumDaemon forumDaemon, List paragraphs,
			List images, String title) {
		return  new NullCallbackLambda(forumDaemon, paragraphs, images, title);
	}

	@Override
	public Object apply(Object input) throws Exception {
		// The Tuple is not unpacked here; the daemon method receives it whole.
		return forumDaemon._lambda$null$276(paragraphs, images, title, (Tuple)input);
	}

}
