/*
 * LeanFunction that maps a BoardIdAndName to its id through getId, with one shared instance since
 * it captures nothing.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.forum.model.board.BoardIdAndName;
import com.obtazo.util.LeanFunction;

final class BoardIdLambda implements LeanFunction{
	private static final BoardIdLambda instance = new BoardIdLambda();

	private BoardIdLambda(){}
	
	public static LeanFunction lambdaFactory$(){
		return instance;
	}

	public Object apply(Object input) {
		// A null input throws NullPointerException.
		return ((BoardIdAndName)input).getId();
	}

}
