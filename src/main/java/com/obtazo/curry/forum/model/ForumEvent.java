/*
 * Decodes forum broadcast intents. Each matcher first requires the FORUM_EVENT action and then
 * compares the serialized event code by identity, and board-scoped matchers also require the
 * KEY_BOARD_ID extra to equal the given board. The KEY_ constants name the extras that senders
 * attach, and a few getters read payload values with defaults. Every constant declared here has a
 * match method, and every method assumes a non-null intent.
 */
package com.obtazo.curry.forum.model;

import android.content.Intent;

import org.apache.commons.lang3.StringUtils;

/**
 * Event codes sent in intents with ACTION_NAME. The code travels in the extra
 * "com.obtazo.curry.KEY_EVENT_CODE", the same key DebugEvent reads, so the action check is what
 * keeps the two apart.
 */
public enum ForumEvent {

    BOARD_UPDATE,
    RELOAD_AFTER_REPORT_ABUSE_BAORD,
    RELOAD_AFTER_REPORT_ABUSE_ARTICLE,
    RELOAD_AFTER_DELETE_ARTICLE,
    RELOAD_AFTER_DELETE_REPLY,
    RELOAD_ARTICLE_LIST,
    FORUM_TAB_UNREAD,
    ARTICLE_REPLY_COUNT_CHANGE,
    RELOAD_AFTER_ENTER_FORUM_BOARD,
    LIKE_ARTICLE,
    RELOAD_AFTER_UPDATE_TOP_ARTICLE,
    FORUM_ARTICLE_CHANGED,
    SEARCH_FORUM_TO_TAB,
    RELOAD_JOIN_STATUS,
    BOARD_HOT_ARTICLE_COMPLETE;

    /**
     * canHandle and all the matchers test the intent's action against this value before anything
     * else.
     */
    public static final String ACTION_NAME = "com.obtazo.curry.forum.model.FORUM_EVENT";

    public static final String KEY_BOARD_ID = "com.obtazo.curry.forum.model.KEY_BOARD_ID";
    public static final String KEY_LIKE_COUNT = "com.obtazo.curry.forum.model.KEY_LIKE_COUNT";
    public static final String KEY_ARTICLE_ID = "com.obtazo.curry.forum.model.KEY_ARTICLE_ID";
    public static final String KEY_ARTICLE_ID_LIST = "com.obtazo.curry.forum.model.KEY_ARTICLE_ID_LIST";
    public static final String KEY_ARTICLE_REPLY_ID = "com.obtazo.curry.forum.model.KEY_ARTICLE_REPLY_ID";
    public static final String KEY_ARTICLE_REPLY = "com.obtazo.curry.forum.model.KEY_ARTICLE_REPLY";
    public static final String KEY_REPLY_COUNT_DIFF = "com.obtazo.curry.forum.model.KEY_REPLY_COUNT_DIFF";
    /**
     * The key text ends in KEY_UNREAD_COUNT, which differs from the constant's name, so both
     * readers and writers should go through this constant.
     */
    public static final String KEY_HAS_UNREAD_COUNT = "com.obtazo.curry.forum.model.KEY_UNREAD_COUNT";
    public static final String KEY_ENTER_TIME = "com.obtazo.curry.forum.model.KEY_ENTER_TIME";
    public static final String KEY_TO_TAB = "com.obtazo.curry.forum.model.KEY_TO_TAB";

    /**
     * StringUtils.equals is null-safe, so an intent with no action returns false rather than
     * throwing.
     */
    public static boolean canHandle(Intent intent) {
        return StringUtils.equals(intent.getAction(), ACTION_NAME);
    }

    /**
     * Reads the flag without checking the action or event code, and a missing extra gives false.
     */
    public static boolean isForumTabHasUnreadCount(Intent intent) {
        return intent.getBooleanExtra(KEY_HAS_UNREAD_COUNT, false);
    }

    /**
     * Board-scoped matcher. Example: an intent with the FORUM_EVENT action, KEY_BOARD_ID "b1" and
     * code BOARD_UPDATE matches for boardId "b1" but not for "b2".
     */
    public static boolean matchBoardUpdate(Intent intent, String boardId) {
        boolean ret = false;
        if (ACTION_NAME.equals(intent.getAction())) {
            String matchBoardId = intent.getStringExtra(KEY_BOARD_ID);
            // StringUtils.equals treats two nulls as equal, so a null boardId matches an intent
            // that carries no KEY_BOARD_ID.
            ret = StringUtils.equals(boardId, matchBoardId) && BOARD_UPDATE == intent.getSerializableExtra("com.obtazo.curry.KEY_EVENT_CODE");
        }
        return ret;
    }

    /**
     * Global matcher with no board check, so every listener receives it whatever board it shows.
     */
    public static boolean matchEnterBoard(Intent intent) {
        return ACTION_NAME.equals(intent.getAction())
                && RELOAD_AFTER_ENTER_FORUM_BOARD == intent.getSerializableExtra("com.obtazo.curry.KEY_EVENT_CODE");
    }

    /**
     * Matches the code only; the unread flag itself is read through isForumTabHasUnreadCount.
     */
    public static boolean matchForumTabUnreadCountChange(Intent intent) {
        return ACTION_NAME.equals(intent.getAction()) && FORUM_TAB_UNREAD == intent.getSerializableExtra("com.obtazo.curry.KEY_EVENT_CODE");
    }

    /**
     * Same board-scoped pattern as matchBoardUpdate, for the delete-article code.
     */
    public static boolean matchReloadAfterDeleteArticle(Intent intent, String boardId) {
        boolean ret = false;
        if (ACTION_NAME.equals(intent.getAction())) {
            String matchBoardId = intent.getStringExtra(KEY_BOARD_ID);
            ret = StringUtils.equals(boardId, matchBoardId)
                    && RELOAD_AFTER_DELETE_ARTICLE == intent.getSerializableExtra("com.obtazo.curry.KEY_EVENT_CODE");
        }
        return ret;
    }

    /**
     * Board-scoped, for the report-abuse-article code.
     */
    public static boolean matchReloadAfterReportAbuseArticle(Intent intent, String boardId) {
        boolean ret = false;
        if (ACTION_NAME.equals(intent.getAction())) {
            String matchBoardId = intent.getStringExtra(KEY_BOARD_ID);
            ret = StringUtils.equals(boardId, matchBoardId)
                    && RELOAD_AFTER_REPORT_ABUSE_ARTICLE == intent.getSerializableExtra("com.obtazo.curry.KEY_EVENT_CODE");
        }
        return ret;
    }

    /**
     * Board-scoped; it checks RELOAD_AFTER_DELETE_REPLY, although its name mentions an article.
     */
    public static boolean matchReloadAfterDeleteReplyArticle(Intent intent, String boardId) {
        boolean ret = false;
        if (ACTION_NAME.equals(intent.getAction())) {
            String matchBoardId = intent.getStringExtra(KEY_BOARD_ID);
            ret = StringUtils.equals(boardId, matchBoardId)
                    && RELOAD_AFTER_DELETE_REPLY == intent.getSerializableExtra("com.obtazo.curry.KEY_EVENT_CODE");
        }
        return ret;
    }

    /**
     * Board-scoped, for the update-top-article code.
     */
    public static boolean matchReloadAfterUpdateTopArticle(Intent intent, String boardId) {
        boolean ret = false;
        if (ACTION_NAME.equals(intent.getAction())) {
            String matchBoardId = intent.getStringExtra(KEY_BOARD_ID);
            ret = StringUtils.equals(boardId, matchBoardId)
                    && RELOAD_AFTER_UPDATE_TOP_ARTICLE == intent.getSerializableExtra("com.obtazo.curry.KEY_EVENT_CODE");
        }
        return ret;
    }

    /**
     * Board-scoped, for FORUM_ARTICLE_CHANGED.
     */
    public static boolean matchArticleChanged(Intent intent, String boardId) {
        boolean ret = false;
        if (ACTION_NAME.equals(intent.getAction())) {
            String matchBoardId = intent.getStringExtra(KEY_BOARD_ID);
            ret = StringUtils.equals(boardId, matchBoardId)
                    && FORUM_ARTICLE_CHANGED == intent.getSerializableExtra("com.obtazo.curry.KEY_EVENT_CODE");
        }
        return ret;
    }

    /**
     * Global; the board-level report code is spelled RELOAD_AFTER_REPORT_ABUSE_BAORD and is
     * matched under that spelling.
     */
    public static boolean matchReloadAfterReportAbuseBoard(Intent intent) {
        return ACTION_NAME.equals(intent.getAction()) && RELOAD_AFTER_REPORT_ABUSE_BAORD == intent.getSerializableExtra("com.obtazo.curry.KEY_EVENT_CODE");
    }

    /**
     * Board-scoped, for the reload-article-list code.
     */
    public static boolean matchReloadArticleList(Intent intent, String boardId) {
        boolean ret = false;
        if (ACTION_NAME.equals(intent.getAction())) {
            String matchBoardId = intent.getStringExtra(KEY_BOARD_ID);
            ret = StringUtils.equals(boardId, matchBoardId)
                    && RELOAD_ARTICLE_LIST == intent.getSerializableExtra("com.obtazo.curry.KEY_EVENT_CODE");
        }
        return ret;
    }

    /**
     * Global; it does not read KEY_REPLY_COUNT_DIFF, so the receiver must read that extra itself.
     */
    public static boolean matchArticleReplyCountChange(Intent intent) {
        return ACTION_NAME.equals(intent.getAction()) && ARTICLE_REPLY_COUNT_CHANGE == intent.getSerializableExtra("com.obtazo.curry.KEY_EVENT_CODE");
    }

    /**
     * Global; pair it with getLikeCount to read the new count.
     */
    public static boolean matchLikeArticle(Intent intent) {
        return ACTION_NAME.equals(intent.getAction()) && LIKE_ARTICLE == intent.getSerializableExtra("com.obtazo.curry.KEY_EVENT_CODE");
    }

    /**
     * No action or code check. It returns 0 when KEY_LIKE_COUNT is absent, and also when the extra
     * was stored as a different type, such as an int.
     */
    public static long getLikeCount(Intent intent) {
        return intent.getLongExtra(KEY_LIKE_COUNT, 0L);
    }

    /**
     * Global; the target tab travels in KEY_TO_TAB, which this method does not read.
     */
    public static boolean matchSearchForumToTab(Intent intent) {
        return ACTION_NAME.equals(intent.getAction()) && SEARCH_FORUM_TO_TAB == intent.getSerializableExtra("com.obtazo.curry.KEY_EVENT_CODE");
    }

    /**
     * Global, for the join-status reload code.
     */
    public static boolean matchReloadJoinStatus(Intent intent) {
        return ACTION_NAME.equals(intent.getAction()) && RELOAD_JOIN_STATUS == intent.getSerializableExtra("com.obtazo.curry.KEY_EVENT_CODE");
    }
    /**
     * Global, for BOARD_HOT_ARTICLE_COMPLETE.
     */
    public static boolean matchBoardHotArticle(Intent intent) {
        return ACTION_NAME.equals(intent.getAction()) && BOARD_HOT_ARTICLE_COMPLETE == intent.getSerializableExtra("com.obtazo.curry.KEY_EVENT_CODE");
    }
}
