/*
 * Stateless FunctionWait, shared as one instance, that casts its input to a List and forwards it
 * to ForumDaemon._lambda$findCategoryI18nByBoardId$289.
 */
package com.obtazo.curry.forum;

import com.obtazo.future.FunctionWait;

import java.util.List;

final class FindCategoryI18nByBoardIdLambda implements FunctionWait{
	private static final FindCategoryI18nByBoardIdLambda instance = new FindCategoryI18nByBoardIdLambda();

	private FindCategoryI18nByBoardIdLambda(){}

	public static FunctionWait lambdaFactory$(){
		return instance;
	}

	public Object apply(Object input) throws Exception {
		return ForumDaemon._lambda$findCategoryI18nByBoardId$289((List)input);
	}

}
