/*
 * Domain error with no arguments, whose getI18nKey reports create_forum_too_fast.
 */
package com.obtazo.curry.forum.model;

import com.obtazo.curry.model.DomainException;

public class ForumCreateTooFastException extends DomainException {

    private static final long serialVersionUID = 5656456802286602832L;

    @Override
    public String getI18nKey() {
        return "create_forum_too_fast";
    }
}
