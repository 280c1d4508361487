/*
 * Saves and restores the account's local SQLite data as AES-encrypted backup files, and also
 * writes server-side friend and group data into the live Dao. backup first prunes older backups
 * and saves preferences, then encrypts the live database file into a dated backup file.
 * restoreBackup picks the newest backup by modification time and decrypts it to a temporary file.
 * It then opens that file as a second Dao and copies its tables into the live Dao in pages, all
 * inside one live transaction. The temporary file and its SQLite side files are deleted
 * afterwards.
 */
package com.obtazo.curry.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.crypt.Encryption;
import com.obtazo.curry.friend.model.Account;
import com.obtazo.curry.group.model.ChatGroup;
import com.obtazo.curry.group.model.ChatGroupMember;
import com.obtazo.curry.message.model.DomainMessage;
import com.obtazo.curry.message.model.MessageProcessor;
import com.obtazo.curry.model.account.AccountDto;
import com.obtazo.curry.model.friend.FriendDto;
import com.obtazo.curry.model.group.ChatGroupDto;
import com.obtazo.curry.notice.NoticeMapper;
import com.obtazo.curry.storage.CurryFileService;
import com.obtazo.curry.util.Logger;
import com.obtazo.curry.util.Pref;
import com.obtazo.util.StringLean;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.PrefixFileFilter;

public class Backup {

    private final Logger logger = Logger.getInstance();
    private static final String path = "/data/data/com.obtazo.curry/databases/curry-db";

    private final Dao dao;
    private final CurryFileService curryFileService;
    private final Pref pref;

    public Backup(Dao dao, CurryFileService curryFileService, Pref pref) {
        this.dao = dao;
        this.curryFileService = curryFileService;
        this.pref = pref;
    }

    /**
     * Returns true only when the encrypted copy was written. Pruning and the preference backup run
     * first, and their outcome does not affect the result. A null backup file means external
     * storage is unavailable, so nothing is written.
     */
    public boolean backup(String myUid) {
        boolean result = false;

        deleteOldBackups(myUid);
        backupPrefs();
        try {
            File sourceDbFile = new File(path);
            File backupFile = curryFileService.getSqliteBackupFile(myUid, new Date());
            if (backupFile == null) {
                logger.warn("back up database, external storage unavailable");
            } else {
                Encryption aesEncryption = Encryption.createAESEncryption();
                aesEncryption.encrypt(new FileInputStream(sourceDbFile), FileUtils.openOutputStream(backupFile));
                result = true;
            }
        } catch (IOException e) {
            logger.warn("back up database fail:" + e.getMessage());
        }

        return result;
    }

    public boolean backupPrefs() {
        return CurryManagers.pref.backup(dao.preferenceDao);
    }

    /**
     * Deletes every file in the same directory whose name starts with the given file's name. For
     * "x.tmp" that covers the file itself and any SQLite companions such as "x.tmp-journal" that
     * opening it as a database may create.
     */
    private void clearSqliteDbFiles(final File file) {
        Collection<File> filesToDelete = FileUtils.listFiles(file.getParentFile(), new PrefixFileFilter(file.getName()), null);
        for (File dbFile : filesToDelete) {
            dbFile.delete();
        }
    }

    public ChatGroup createChatGroup(ChatGroupDto chatGroup) {
        return dao.chatGroupDao.insertOrUpdateChatGroupWithMembers(chatGroup, chatGroup.getCreateTime());
    }

    public void deleteAllBackups(final String uid) {
        List<File> backups = new ArrayList<File>(curryFileService.listAllBackups(uid));
        for (File backup : backups) {
            backup.delete();
        }
    }

    /**
     * Keeps only the two most recently modified backups. This runs before the new backup is
     * written, so up to three can exist once backup finishes.
     */
    private void deleteOldBackups(final String uid) {
        List<File> backups = new ArrayList<File>(curryFileService.listAllBackups(uid));
        if (backups.size() > 2) {
            Collections.sort(backups, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    // The long difference is mapped to -1, 0 or 1 instead of being cast to int,
                    // which could overflow or flip its sign for large gaps. The sort is ascending,
                    // so the oldest file comes first.
                    long diff = o1.lastModified() - o2.lastModified();
                    return (diff > 0l) ? 1 : ((diff < 0l) ? -1 : 0);
                }
            });

            // With 5 backups this is subList(0, 3): the three oldest are deleted and the newest
            // two are left.
            List<File> toDelete = backups.subList(0, backups.size() - 2);
            for (File backup : toDelete) {
                backup.delete();
            }
        }
    }

    public Account findAccountById(final String id) {
        return dao.accountDao.findById(id);
    }

    /**
     * find multi chat group by topic.
     */
    public ChatGroup findMultiChatGroupByUid(final String topic) {
        return dao.chatGroupDao.findByTopic(topic);
    }

    public ChatGroup findOneToOneByAccount(final Account account) {
        return dao.chatGroupDao.findOneToOneByAccount(account);
    }

    /**
     * Returns null when no backup exists; otherwise returns the newest backup's file modification
     * time, not the date it was created.
     */
    public Date getLastBackupTime(final String uid) {
        File backup = latestBackup(uid);
        return (backup == null) ? null : (new Date(backup.lastModified()));
    }

    public boolean isBackupExists(final String uid) {
        return (curryFileService.listAllBackups(uid).size() > 0);
    }

    private File latestBackup(final String uid) {
        List<File> backups = new ArrayList<File>(curryFileService.listAllBackups(uid));

        if (backups.size() == 0) {
            return null;
        }

        Collections.sort(backups, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                long diff = o1.lastModified() - o2.lastModified();
                return (diff > 0l) ? 1 : ((diff < 0l) ? -1 : 0);
            }
        });

        // The list was sorted oldest first, so the last element is the most recently modified
        // backup.
        return backups.get(backups.size() - 1);
    }

    /**
     * Rows are copied in pages of this size so a whole backup table is never loaded at once.
     */
    private static final int RESTORE_BATCH_SIZE = 500;

    private void restoreArchiveMessages(final Dao backupDao) {
        // Reads page i at offset i * 500 and stops at the first empty page. For 1200 rows, the
        // pages at 0, 500 and 1000 are copied and the page at 1500 ends the loop. The same paging
        // pattern is used by each restore helper below.
        for (int i = 0; ; i++) {
            List<DomainMessage> messageList = backupDao.messageDao.rawListArchive(i * RESTORE_BATCH_SIZE, RESTORE_BATCH_SIZE);
            if (messageList.size() == 0) {
                break;
            }
            dao.messageDao.insertAllArchive(messageList);
        }
    }

    /**
     * Returns false when there is no backup, when decryption fails, when restoring preferences
     * fails, or when a SQLiteException occurs. Only SQLiteException is caught; any other exception
     * propagates after the finally block has run.
     */
    public boolean restoreBackup(final String uid) {
        boolean result = false;
        File backupFile = latestBackup(uid);
        if (backupFile == null) {
            return false;
        }

        Encryption aesEncryption = Encryption.createAESEncryption();
        // The backup is decrypted next to itself as "<name>.tmp", and that temporary copy is what
        // gets opened as a database.
        File tempFile = new File(backupFile.getAbsolutePath() + ".tmp");
        try {
            aesEncryption.decrypt(new FileInputStream(backupFile), FileUtils.openOutputStream(tempFile));
        } catch (IOException e) {
            logger.debug("restore backup failed:" + e.getMessage());
            clearSqliteDbFiles(tempFile);
            return result;
        }

        // All the copies below go into one live transaction. Any early return or exception skips
        // setTransactionSuccessful, so endTransaction in the finally block rolls back every
        // partial write.
        dao.beginTransaction();
        SQLiteDatabase backupSQLiteDatabase = null;
        try {
            backupSQLiteDatabase = SQLiteDatabase.openDatabase(tempFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
            final int version = backupSQLiteDatabase.getVersion();
            final int target = 53;
            // The backup may come from an older schema, so it is upgraded in place to version 53
            // and stamped with that version before any table is read.
            CurryDatabaseHelper.upgrade(backupSQLiteDatabase, version, target);
            backupSQLiteDatabase.setVersion(target);
            // This second Dao wraps the backup database, so its sub-DAOs read from the decrypted
            // copy while the field dao writes to the live database.
            final Dao backupDao = new Dao(backupSQLiteDatabase, MessageProcessor.getInstance(), NoticeMapper.getInstance(), pref);

            // Returning here still runs the finally block, which rolls back the transaction,
            // closes the backup database and deletes the temporary files.
            if (!restorePrefs(uid, backupDao)) {
                return result;
            }

            restoreChatGroups(backupDao);
            restoreFriends(backupDao);
            restoreChatGroupMembers(backupDao);
            restoreMessages(backupDao);
            restoreArchiveMessages(backupDao);

            dao.setTransactionSuccessful();
            result = true;
        } catch (SQLiteException e) {
            e.printStackTrace();
            logger.debug(e.getMessage());
        } finally {
            dao.endTransaction();
            if (backupSQLiteDatabase != null) {
                backupSQLiteDatabase.close();
            }
            clearSqliteDbFiles(tempFile);
        }

        return result;
    }

    private void restoreChatGroupMembers(final Dao backupDao) {
        for (int i = 0; ; i++) {
            List<ChatGroupMember> members = backupDao.chatGroupMemberDao.rawList(i * RESTORE_BATCH_SIZE, RESTORE_BATCH_SIZE);
            if (members.size() == 0) {
                break;
            }
            dao.chatGroupMemberDao.insertAll(members);
        }
    }

    private void restoreChatGroups(final Dao backupDao) {
        for (int i = 0; ; i++) {
            List<ChatGroup> chatGroups = backupDao.chatGroupDao.rawListAll(i * RESTORE_BATCH_SIZE, RESTORE_BATCH_SIZE);
            if (chatGroups.size() == 0) {
                break;
            }
            dao.chatGroupDao.insertAll(chatGroups);
        }
    }

    private void restoreFriends(final Dao backupDao) {
        for (int i = 0; ; i++) {
            List<Account> accounts = backupDao.accountDao.rawList(i * RESTORE_BATCH_SIZE, RESTORE_BATCH_SIZE);
            if (accounts.size() == 0) {
                break;
            }
            dao.accountDao.saveAll(accounts);
        }
    }

    private void restoreMessages(final Dao backupDao) {
        for (int i = 0; ; i++) {
            List<DomainMessage> messageList = backupDao.messageDao.rawList(i * RESTORE_BATCH_SIZE, RESTORE_BATCH_SIZE);
            if (messageList.size() == 0) {
                break;
            }
            dao.messageDao.insertAll(messageList);
        }
    }

    /**
     * Reads preferences from the Dao passed in, which shadows the field. restoreBackup passes the
     * backup's Dao here.
     */
    public boolean restorePrefs(String uid, Dao dao) {
        return CurryManagers.pref.restore(uid, dao.preferenceDao);
    }

    public void saveAllAccounts(List<Account> accounts) {
        dao.accountDao.saveAll(accounts);
    }

    /**
     * A blank friend state or pre-block state falls back to NONE. Non-blank values go through
     * valueOfWithFallback. Every built account gets the current time as its last sync time, and
     * the batch is saved without updating contacts.
     */
    public List<Account> saveFriendData(List<FriendDto> friendDataList) {
        List<Account> result = new ArrayList<Account>();
        for (FriendDto friendData : friendDataList) {
            AccountDto accountDto = friendData.getAccount();
            Account.FriendState friendState = Account.FriendState.NONE;
            if (!StringLean.isBlank(friendData.getFriendState())) {
                friendState = Account.FriendState.valueOfWithFallback(friendData.getFriendState());
            }

            Account.FriendState beforeBlockFriendState = Account.FriendState.NONE;
            if (!StringLean.isBlank(friendData.getFriendStateBeforeBlock())) {
                beforeBlockFriendState = Account.FriendState.valueOfWithFallback(friendData.getFriendStateBeforeBlock());
            }

            Account account = new Account.Builder(accountDto.getUid(), accountDto.getNickname(), accountDto.getLastUpdateTime(), friendState,
                                                  accountDto.getUsername(), accountDto.getThumbnailUrl()).beforeBlockFriendState(beforeBlockFriendState)
                    .iconExists(accountDto.isIconExists()).isBroadcaster(accountDto.isBroadcaster())
                    .lastSyncTime(System.currentTimeMillis()).currygaId(accountDto.getCurrygaId())
                    .build();
            result.add(account);
        }
        dao.accountDao.saveAllWithoutUpdatingContacts(result);
        return result;
    }

    /**
     * @param chatGroupDtoList - ChatGroupDto list
     * @return list of multi chat group.
     */
    public List<ChatGroup> saveMultiChatGroups(List<ChatGroupDto> chatGroupDtoList) {

        List<ChatGroup> result = new ArrayList<ChatGroup>();

        for (ChatGroupDto chatGroupDto : chatGroupDtoList) {
            result.add(createChatGroup(chatGroupDto));
        }
        return result;
    }

    public void truncateCurryDb() {
        dao.truncate();
    }

}
