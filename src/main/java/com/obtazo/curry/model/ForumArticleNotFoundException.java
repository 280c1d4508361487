/*
 * Field-less domain error for a missing forum article. The no-argument creator lets Jackson
 * rebuild it from the type name alone, and i18nValues is left null.
 */
package com.obtazo.curry.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.curry.rpc.LogAsWarn;

@LogAsWarn
@JsonTypeInfo(use=JsonTypeInfo.Id.NAME)
public final class ForumArticleNotFoundException extends DomainException {
    private static final long serialVersionUID = 3446303288847425265L;

    @JsonCreator
	public ForumArticleNotFoundException() {
        super();
    }

    public String getI18nKey() {
        return "forum_article_not_found_exception";
    }
}
