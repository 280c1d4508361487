/*
 * Keeps the local forum state that sits behind a set of DAOs: abuse reports on boards, articles
 * and replies, liked article ids, read and clicked hot-article ids, and an activity log of the
 * user's posts, comments and likes. The class holds nothing beyond the DAO references, so every
 * call goes straight to storage or returns the DAO's future. Each activity log entry stores its
 * board as an encoded BoardIdAndName. listRecentInteractedBoardsWithScore decodes the newest
 * entries and weights them into a score for each board. listSuggestedBoards builds on that
 * ranking, putting a selected board first and cutting the list to a fixed size.
 */
package com.obtazo.curry.forum.model;

import com.obtazo.curry.db.ActivityLogDao;
import com.obtazo.curry.db.GenericKeyValueDao;
import com.obtazo.curry.db.LikedForumItemDao;
import com.obtazo.curry.db.ReportAbuseForumArticleDao;
import com.obtazo.curry.db.ReportAbuseForumArticleReplyDao;
import com.obtazo.curry.db.ReportAbuseForumBoardDao;
import com.obtazo.curry.favorite.JoinBoardHotArticleDao;
import com.obtazo.curry.forum.model.article.Article;
import com.obtazo.curry.forum.model.board.BoardIdAndName;
import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.future.IFuture;
import com.obtazo.util.CollectionsLean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ForumManager {
    /**
     * Passed as the last argument to listRecent, so it sets how many recent log entries feed the
     * board scores. With the highest weight at 5, no score can go above 500.
     */
    public static final int NUMBER_OF_RECENT_INTERACTION_TO_CALULATE_SCORE = 100;
    /**
     * Upper bound on the list returned by listSuggestedBoards, selected board included.
     */
    public static final int MAX_SUGGESTED_BOARDS = 30;
    public static final String BOARD_IDS_FOR_INSTALLED_GAMES = "BOARD_IDS_FOR_INSTALLED_GAMES";
    private final ReportAbuseForumBoardDao reportAbuseForumBoardDao;
    private final ReportAbuseForumArticleDao reportAbuseForumArticleDao;
    private final ReportAbuseForumArticleReplyDao reportAbuseForumArticleReplyDao;
    private final LikedForumItemDao likedForumItemDao;
    private final GenericKeyValueDao genericKeyValueDao;
    private final ActivityLogDao activityLogDao;
    private final JoinBoardHotArticleDao joinBoardHotArticleDao;

    public ForumManager(ReportAbuseForumBoardDao reportAbuseForumBoardDao,
                        ReportAbuseForumArticleDao reportAbuseForumArticleDao,
                        ReportAbuseForumArticleReplyDao reportAbuseForumArticleReplyDao,
                        LikedForumItemDao likedForumItemDao,
                        GenericKeyValueDao genericKeyValueDao,
                        ActivityLogDao activityLogDao,
                        JoinBoardHotArticleDao joinBoardHotArticleDao) {
        this.reportAbuseForumBoardDao = reportAbuseForumBoardDao;
        this.reportAbuseForumArticleDao = reportAbuseForumArticleDao;
        this.reportAbuseForumArticleReplyDao = reportAbuseForumArticleReplyDao;
        this.likedForumItemDao = likedForumItemDao;
        this.genericKeyValueDao = genericKeyValueDao;
        this.activityLogDao = activityLogDao;
        this.joinBoardHotArticleDao = joinBoardHotArticleDao;
    }


    /**
     * Only the article and board report tables are cleared; reply reports stored through
     * reportAbuseForumArticleReplyDao are kept.
     */
    public void deleteReportAbuse() {
        reportAbuseForumArticleDao.deleteAll();
        reportAbuseForumBoardDao.deleteAll();
    }

    public IFuture<List<String>> listReportAbuseArticleReplyIds(String articleId) {
        return reportAbuseForumArticleReplyDao.listAll(articleId);
    }

    public List<String> listReportAbuseArticleIds() {
        return reportAbuseForumArticleDao.listAll();
    }

    public List<String> listReportAbuseBoardIds() {
        return reportAbuseForumBoardDao.listAll();
    }

    /**
     * The report time is taken from the device clock at the moment of the call.
     */
    public IFuture<Void> reportAbuseArticleReply(String articleId, String replyArticleId) {
        return reportAbuseForumArticleReplyDao.create(articleId, replyArticleId, System.currentTimeMillis());
    }

    public IFuture<Void> reportAbuseArticle(Article article) {
        return reportAbuseForumArticleDao.create(article.getArticleId(), System.currentTimeMillis());
    }

    public IFuture<Void> reportAbuseBoard(ForumBoardDto forumBoardDto) {
        return reportAbuseForumBoardDao.create(forumBoardDto.getId(), System.currentTimeMillis());
    }

    public void likeArticle(String articleId) {
        likedForumItemDao.create(articleId);
    }

    public boolean isLiked(String articleId) {
        return likedForumItemDao.find(articleId);
    }

    public IFuture<List<String>> listLikedArticleIds(List<String> articleIds) {
        return likedForumItemDao.listLikedArticleIds(articleIds);
    }

    /**
     * Read ids go to the same DAO that getReadArticleCount counts against and deleteReadArticleIds
     * clears.
     */
    public void readArticles(List<String> articleIds) {
        joinBoardHotArticleDao.save(articleIds);
    }

    public void deleteReadArticleIds() {
        joinBoardHotArticleDao.deleteAll();
    }

    /**
     * The encoded board string becomes the log object; listRecentInteractedBoardsWithScore decodes
     * it, so encode and decode must round-trip for scores to group by board.
     */
    public void logCreateArticleForBoard(String boardId, String boardName) {
        activityLogDao.create(ActivityLog.Type.FORUM_POST, new BoardIdAndName(boardId, boardName).encode());
    }

    public void logCommentArticleForBoard(String boardId, String boardName) {
        activityLogDao.create(ActivityLog.Type.FORUM_COMMENT, new BoardIdAndName(boardId, boardName).encode());
    }

    public void logLikeArticleForBoard(String boardId, String boardName) {
        activityLogDao.create(ActivityLog.Type.FORUM_LIKE, new BoardIdAndName(boardId, boardName).encode());
    }

    public IFuture<List<Map.Entry<BoardIdAndName, Integer>>> listRecentInteractedBoardsWithScore() {
        return activityLogDao.listRecent(EnumSet.of(ActivityLog.Type.FORUM_POST,
                                                    ActivityLog.Type.FORUM_COMMENT,
                                                    ActivityLog.Type.FORUM_LIKE),
                                         0L,
                                         NUMBER_OF_RECENT_INTERACTION_TO_CALULATE_SCORE)
                .map(activityLogs -> {
                    // Scores are grouped by the decoded BoardIdAndName, so its equals and hashCode
                    // decide which entries count toward the same board.
                    Map<BoardIdAndName, Integer> scoreMap = new HashMap<>();
                    for (ActivityLog log : activityLogs) {
                        BoardIdAndName board = BoardIdAndName.decode(log.getObject());
                        int accumulatedScore;
                        if (scoreMap.containsKey(board)) {
                            accumulatedScore = scoreMap.get(board);
                        } else {
                            accumulatedScore = 0;
                        }

                        // Weights are post 5, comment 3, like 1. For example, one post and two
                        // likes on board A give 5+1+1 = 7, and a single comment on board B gives
                        // 3, so A ranks ahead of B. A type outside these three adds nothing, but
                        // it still puts its board into the map with its current score.
                        switch (log.getType()) {
                            case FORUM_POST:
                                accumulatedScore = accumulatedScore + 5;
                                break;
                            case FORUM_COMMENT:
                                accumulatedScore = accumulatedScore + 3;
                                break;
                            case FORUM_LIKE:
                                ++accumulatedScore;
                                break;
                            default:
                                break;
                        }
                        scoreMap.put(board, accumulatedScore);
                    }
                    // Sorting copies the entries out of the map. Ties follow HashMap iteration
                    // order, which has no defined order, so boards with equal scores can come back
                    // in any order.
                    List<Map.Entry<BoardIdAndName, Integer>> entries = new ArrayList<>(scoreMap.entrySet());
                    // highest score first
                    Collections.sort(entries, (Map.Entry<BoardIdAndName, Integer> a, Map.Entry<BoardIdAndName, Integer> b)
                            -> b.getValue() - a.getValue());
                    return entries;
                });
    }

    public void deleteActivityLogTable() {
        activityLogDao.deleteTable();
    }

    /**
     * Drops the scores but keeps the highest-first order of the boards.
     */
    private IFuture<List<BoardIdAndName>> listRecentInteractedBoards() {
        return listRecentInteractedBoardsWithScore().map(entries -> CollectionsLean.transform(entries, entry -> entry.getKey()));
    }

    /**
     * Example: with selected B and ranked boards [A, B, C], the result is [B, A, C]. With a null
     * selection it is just the ranking, cut to MAX_SUGGESTED_BOARDS.
     */
    public IFuture<List<BoardIdAndName>> listSuggestedBoards(BoardIdAndName selectedBoard) {
        return listRecentInteractedBoards().map(recentInteractedBoards -> {
            List<BoardIdAndName> suggestedBoards = new ArrayList<>();
            if (selectedBoard != null) {
                suggestedBoards.add(selectedBoard);
                // The ranked list comes from map keys, so the selected board appears at most once;
                // removing it keeps it from being listed twice.
                recentInteractedBoards.remove(selectedBoard);
            }
            suggestedBoards.addAll(recentInteractedBoards);
            // Returns a subList view backed by suggestedBoards rather than a separate list.
            return suggestedBoards.subList(0, Math.min(MAX_SUGGESTED_BOARDS, suggestedBoards.size()));
        });
    }

    /**
     * The result is the number of given ids minus the count the DAO returns. For example, 10 ids
     * with 4 counted gives 6; duplicate ids in the input are all counted by size().
     */
    public IFuture<Integer> getReadArticleCount(List<String> articleIds) {
        return joinBoardHotArticleDao.getReadArticleCount(articleIds).map(readCount -> {
            return articleIds.size() - readCount;
        });
    }

    public IFuture<Void> updateClicked(String articleId) {
        return joinBoardHotArticleDao.updateClicked(articleId);
    }

    public IFuture<List<String>> listClicked(List<String> articleIds) {
        return joinBoardHotArticleDao.listClicked(articleIds);
    }
}
