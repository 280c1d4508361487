/*
 * Placement of an article in a paged list: pinned, normal, or excluded.
 */
package com.obtazo.curry.forum.model.article;

public enum ArticlePagingState
{
    SHOW_AS_TOP,
    /**
     * 代表這篇文章是正常狀態
     */
    NONE,
    /**
     * 表明這篇要被排除
     */
    EXCLUDE

}
