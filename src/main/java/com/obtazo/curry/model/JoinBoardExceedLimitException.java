/*
 * Reports that a board join passed the allowed maximum, passing that maximum to DomainException as
 * its only argument.
 */
package com.obtazo.curry.model;

public class JoinBoardExceedLimitException extends DomainException {

	private static final long serialVersionUID = -2615214489461326011L;

	public JoinBoardExceedLimitException(int maxjoin) {
		// The int is boxed to Integer to fit in the Object array.
		super(new Object[] { maxjoin });
	}

	@Override
	public String getI18nKey() {
		return "favorite_board_reach_limit";
	}

}
