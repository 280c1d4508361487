/*
 * Domain error that passes the favorite-board limit to DomainException as its only argument and
 * reports the key favorite_board_reach_limit.
 */
package com.obtazo.curry.forum.model;

import com.obtazo.curry.model.DomainException;

public class FavoriteBoardExceedLimitException extends DomainException {

    private static final long serialVersionUID = -2615214489461326011L;

    public FavoriteBoardExceedLimitException(int limit) {
        super(new Object[]{limit});
    }

    @Override
    public String getI18nKey() {
        return "favorite_board_reach_limit";
    }
}
