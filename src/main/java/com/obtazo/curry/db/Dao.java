/*
 * Builds one SQLite database handle and wires a set of table-specific DAOs onto it. The DAOs are
 * exposed as public fields, so callers reach those tables through a single object. getInstance
 * creates the object once from the application context, while the public constructor accepts an
 * already-open database instead. Because each DAO receives the same handle, the transaction
 * methods here span work done through any of them. truncate empties a fixed list of tables inside
 * one transaction.
 */
package com.obtazo.curry.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obtazo.curry.ads.model.AdsDao;
import com.obtazo.curry.favorite.JoinBoardHotArticleDao;
import com.obtazo.curry.message.model.MessageProcessor;
import com.obtazo.curry.notice.ExistingSystemNoticeDao;
import com.obtazo.curry.notice.NoticeDao;
import com.obtazo.curry.notice.NoticeMapper;
import com.obtazo.curry.util.Pref;

public class Dao {

  /**
   * Created lazily by getInstance and then reused; once it exists, later calls return it and their
   * arguments are ignored.
   */
  private static Dao INSTANCE;

  /**
   * Synchronized so that concurrent first calls cannot build two instances, and with them two
   * database helpers. Only the application context is handed on, never the caller's own context.
   */
  public static synchronized Dao getInstance(Context context, MessageProcessor messageProcessor, NoticeMapper noticeMapper, Pref pref) {
    if (INSTANCE == null) {
      INSTANCE = new Dao(context.getApplicationContext(), messageProcessor, noticeMapper, pref);
    }
    return INSTANCE;
  }

  /**
   * Used by the transaction methods and truncate below; each DAO was given this same handle in the
   * constructor.
   */
  private final SQLiteDatabase sqLiteDatabase;

  public final ChatGroupMemberDao chatGroupMemberDao;

  public final ChatGroupDao chatGroupDao;

  public final AccountDao accountDao;

  public final ContactInfoDao contactInfoDao;

  public final MessageDao messageDao;

  public final NoticeDao noticeDao;

  public final ExistingSystemNoticeDao existingSystemNoticeDao;

  public final StickerDao stickerDao;

  public final PreferenceDao preferenceDao;

  public final AdsDao adsDao;

  public final DeletedMessageIdDao deletedMessageIdDao;

  public final ReportAbuseForumBoardDao reportAbuseForumBoardDao;

  public final ReportAbuseForumArticleDao reportAbuseForumArticleDao;

  public final ReportAbuseForumArticleReplyDao reportAbuseForumArticleReplyDao;

  public final LikedForumItemDao likedForumItemDao;

  public final GenericKeyValueDao genericKeyValueDao;

  public final ActivityLogDao activityLogDao;

  public final JoinBoardHotArticleDao joinBoardHotArticleDao;

  private Dao(Context context, MessageProcessor messageProcessor, NoticeMapper noticeMapper, Pref pref) {
    // Obtains a writable database from CurryDatabaseHelper and passes it to the public
    // constructor, so both ways of building a Dao share the same wiring.
    this(new CurryDatabaseHelper(context).getWritableDatabase(), messageProcessor, noticeMapper, pref);
  }

  /**
   * Takes the database directly, which lets a caller supply its own handle without a Context.
   * Every DAO built below receives this one handle.
   */
  public Dao(SQLiteDatabase sqLiteDatabase, MessageProcessor messageProcessor, NoticeMapper noticeMapper, Pref pref) {
    this.sqLiteDatabase = sqLiteDatabase;

    // chatGroupMemberDao must be assigned first, because ChatGroupDao receives it as a
    // collaborator on the next line.
    chatGroupMemberDao = new ChatGroupMemberDao(sqLiteDatabase, pref);
    chatGroupDao = new ChatGroupDao(sqLiteDatabase, chatGroupMemberDao, pref);
    accountDao = new AccountDao(sqLiteDatabase);
    contactInfoDao = new ContactInfoDao(sqLiteDatabase);
    messageDao = new MessageDao(sqLiteDatabase, messageProcessor);
    noticeDao = new NoticeDao(sqLiteDatabase, noticeMapper);
    existingSystemNoticeDao = new ExistingSystemNoticeDao(sqLiteDatabase);
    stickerDao = new StickerDao(sqLiteDatabase);
    preferenceDao = new PreferenceDao(sqLiteDatabase);
    adsDao = new AdsDao(sqLiteDatabase);
    deletedMessageIdDao = new DeletedMessageIdDao(sqLiteDatabase);

    reportAbuseForumBoardDao = new ReportAbuseForumBoardDao(sqLiteDatabase);
    reportAbuseForumArticleDao = new ReportAbuseForumArticleDao(sqLiteDatabase);
    reportAbuseForumArticleReplyDao = new ReportAbuseForumArticleReplyDao(sqLiteDatabase);
    likedForumItemDao = new LikedForumItemDao(sqLiteDatabase);
    genericKeyValueDao = new GenericKeyValueDao(sqLiteDatabase);
    activityLogDao = new ActivityLogDao(sqLiteDatabase);
    joinBoardHotArticleDao = new JoinBoardHotArticleDao(sqLiteDatabase);
  }

  /**
   * Callers pair this with endTransaction and call setTransactionSuccessful in between to commit.
   * Under SQLiteDatabase's rules, ending without that call rolls the work back.
   */
  public void beginTransaction() {
    sqLiteDatabase.beginTransaction();
  }

  public void endTransaction() {
    sqLiteDatabase.endTransaction();
  }

  public void setTransactionSuccessful() {
    sqLiteDatabase.setTransactionSuccessful();
  }

  /**
   * Deletes every row of the listed tables but keeps the tables themselves. Running all the
   * deletes in one transaction makes them commit together.
   */
  public void truncate() {
    sqLiteDatabase.beginTransaction();

    sqLiteDatabase.delete("CURRY_PREFERENCE", null, null);
    sqLiteDatabase.delete("MESSAGES", null, null);
    sqLiteDatabase.delete("ARCHIVED_MESSAGES", null, null);
    sqLiteDatabase.delete("ACCOUNTS", null, null);
    sqLiteDatabase.delete("CHAT_GROUPS", null, null);
    sqLiteDatabase.delete("CHAT_GROUP_MEMBERS", null, null);
    sqLiteDatabase.delete("RECOMMEND_FRIEND", null, null);
    sqLiteDatabase.delete("MUTUAL_FRIEND_RELATIONSHIP", null, null);
    sqLiteDatabase.delete("CONTACT_INFOS", null, null);
    sqLiteDatabase.delete("NOTICE", null, null);
    sqLiteDatabase.delete("EXISTING_SYSTEM_NOTICE", null, null);
    sqLiteDatabase.delete("STICKER_ROOT", null, null);
    sqLiteDatabase.delete("STICKER_PACKAGES", null, null);
    sqLiteDatabase.delete("PURCHASE_STATE", null, null);
    // Some tables are named through their DAO's TABLE_NAME constant, so these lines follow any
    // change to that constant.
    sqLiteDatabase.delete(DeletedMessageIdDao.TABLE_NAME, null, null);
    sqLiteDatabase.delete("REPORT_ABUSE_FORUM_BOARD", null, null);
    sqLiteDatabase.delete("REPORT_ABUSE_FORUM_ARTICLE", null, null);
    sqLiteDatabase.delete("REPORT_ABUSE_FORUM_ARTICLE_REPLY", null, null);
    sqLiteDatabase.delete(LikedForumItemDao.TABLE_NAME, null, null);
    sqLiteDatabase.delete(GenericKeyValueDao.TABLE_NAME, null, null);
    sqLiteDatabase.delete("ACTIVITY_LOG", null, null);
    sqLiteDatabase.delete("FAVORITE_HOT_ARTICLE_READ", null, null);

    sqLiteDatabase.setTransactionSuccessful();
    sqLiteDatabase.endTransaction();
  }
}
