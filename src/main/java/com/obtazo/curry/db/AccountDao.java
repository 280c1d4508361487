/*
 * Reads and writes rows of the ACCOUNTS table as Account objects and keeps an in-memory cache of
 * accounts keyed by id. Every query runs through mapping, which turns each cursor row into an
 * Account and stores it in the cache, so lookups warm the cache as a side effect. findById and
 * listNicknamesByUids read the cache first and fall back to the database on a miss. Each write
 * (insert, save, update, updateDisplayName, a successful updateFriendState) removes that id from
 * the cache, so the next read comes from the database. Friend-state filters are built from
 * FriendState names, while free-text values go through bound arguments.
 */
package com.obtazo.curry.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.obtazo.curry.friend.model.Account;
import com.obtazo.curry.util.Logger;
import com.obtazo.curry.util.SqlInClause;
import com.obtazo.future.IFuture;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

public class AccountDao extends BaseDao {

    private final Logger logger = Logger.getInstance();

    private final SQLiteDatabase sqLiteDatabase;

    /**
     * Keyed by account id and filled only by mapping; a ConcurrentHashMap, so it accepts
     * concurrent reads and writes, and entries stay until a write for that id evicts them.
     */
    private final Map<String, Account> cachedAccounts;

    public AccountDao(SQLiteDatabase sqLiteDatabase) {
        super(sqLiteDatabase);
        this.sqLiteDatabase = sqLiteDatabase;
        this.cachedAccounts = new ConcurrentHashMap<>();
    }

    /**
     * Drops only the one entry, so the next findById for this id misses and reloads the row from
     * the database.
     */
    private void evictCachedAccounts(String id) {
        cachedAccounts.remove(id);
    }

    /**
     * Returns an account only when exactly one row matches; zero rows or several rows both give
     * null, though every matched row is still put into the cache by mapping.
     */
    private Account findByColumn(String columnName, String columnValue) {
        Account account = null;

        SQLiteQueryBuilder sqBuilder = new SQLiteQueryBuilder();
        sqBuilder.setTables("ACCOUNTS");

        String whereClause = columnName + "=?";
        String[] values = {columnValue};
        String sortOrder = null;
        String having = null;
        String groupBy = null;
        // The value is passed as a bound argument, so it is never spliced into the SQL text.
        Cursor cursor = sqBuilder.query(sqLiteDatabase, Account.PROJECTION, whereClause, values, groupBy, having, sortOrder);
        try {
            List<Account> result = mapping(cursor);
            if (result.size() == 1) account = result.get(0);
        }finally {
            cursor.close();
        }

        return account;
    }

    /**
     * get account from cache, or from the database if not cached; return null if not found
     */
    public Account findById(String id) {
        // On a hit the cached object is returned as is; on a miss the database read in
        // findByColumn also caches the found account through mapping.
        Account found = cachedAccounts.get(id);

        if (found == null) {
            found = findByIdWithoutCache(id);
        }

        return found;
    }

    private Account findByIdWithoutCache(String id) {
        return findByColumn("AC_UID", id);
    }

    public Account findByUsername(String username) {
        return findByColumn("AC_USER_NAME", username);
    }

    public Account findByCurrygaId(String currygaId) {
        return findByColumn("AC_CURRYGAID", currygaId);
    }

    public List<Account> findFriendsByName(String name) {
        SQLiteQueryBuilder sqBuilder = new SQLiteQueryBuilder();
        sqBuilder.setTables("ACCOUNTS");

        // The name is wrapped in % on both sides, so "an" matches "Hannah"; any % or _ inside the
        // name still act as LIKE wildcards.
        String selection = "AC_FRIEND_STATE = '" + Account.FriendState.FRIEND.name() + "'  AND ( " +
                "AC_NAME LIKE ?  OR " +
                "AC_NICKNAME_FROM_CONTACT LIKE ? )";
        String[] selectionArgs = {"%"+name+"%", "%"+name+"%"};
        String sortOrder = null;
        String having = null;
        String groupBy = null;
        Cursor cursor = sqBuilder.query(sqLiteDatabase, Account.PROJECTION, selection, selectionArgs, groupBy, having, sortOrder);
        try {
            return mapping(cursor);
        }finally {
            cursor.close();
        }
    }

    public List<Account> findVisibleAccountByName(String name) {
        SQLiteQueryBuilder sqBuilder = new SQLiteQueryBuilder();
        sqBuilder.setTables("ACCOUNTS");

        // Accounts in state NONE or BLOCK are left out; every other state counts as visible.
        String selection = "AC_FRIEND_STATE not in ( '" + Account.FriendState.NONE.name() + "', '" + Account.FriendState.BLOCK +"' )  AND ( " +
                "AC_NAME LIKE ?  OR " +
                "AC_NICKNAME_FROM_CONTACT LIKE ? )";
        String[] selectionArgs = {"%"+name+"%", "%"+name+"%"};
        String sortOrder = null;
        String having = null;
        String groupBy = null;
        Cursor cursor = sqBuilder.query(sqLiteDatabase, Account.PROJECTION, selection, selectionArgs, groupBy, having, sortOrder);
        try {
            return mapping(cursor);
        }finally {
            cursor.close();
        }
    }

    public boolean insert(Account account) {
        boolean insertSuccessful = false;

        // Existence is checked through findById, so a cached account blocks the insert even
        // without a database query.
        Account found = findById(account.getId());
        if (found == null) {
            ContentValues contentValues = account.createContentValues();

            long rowId = sqLiteDatabase.insert("ACCOUNTS", null, contentValues);

            // SQLiteDatabase.insert returns -1 on failure, in which case nothing is evicted and
            // false is returned.
            if (rowId != -1) {
                evictCachedAccounts(account.getId());
                insertSuccessful = true;
            }
        }
        return insertSuccessful;
    }

    public List<Account> listBlockedFriends() {
        SQLiteQueryBuilder sqBuilder = new SQLiteQueryBuilder();
        sqBuilder.setTables("ACCOUNTS");

        String selection = "AC_FRIEND_STATE = '" + Account.FriendState.BLOCK.name() + "' ";
        String[] selectionArgs = null;
        String sortOrder = "AC_NAME asc ";
        String having = null;
        String groupBy = null;
        Cursor cursor = sqBuilder.query(sqLiteDatabase, Account.PROJECTION, selection, selectionArgs, groupBy, having, sortOrder);
        try {
            return mapping(cursor);
        }finally {
            cursor.close();
        }
    }

    public List<Account> listByChatGroup(String topic) {
        // The WHERE clause tests columns of CHAT_GROUP_MEMBERS, so only accounts with a membership
        // row for the topic whose CGM_IS_ACTIVE is above zero are returned. SELECT * also brings
        // in the member columns next to the account columns.
        String query = "  SELECT * " +
                " from ACCOUNTS " +
                "left join CHAT_GROUP_MEMBERS" +
                " on AC_UID = " +
                "CGM_FRIEND_ID " +
                "WHERE CGM_CHAT_GROUP_TOPIC = ? and " +
                "CGM_IS_ACTIVE > 0 ";
        Cursor cursor = sqLiteDatabase.rawQuery(query, new String[]{topic});

        try {
            return mapping(cursor);
        }finally {
            cursor.close();
        }
    }


    public List<Account> listByUids(List<String> uids) {
        List<Account> accounts;

        // An empty list returns at once, so no query with an empty IN list is built.
        if (uids.size() == 0) {
            accounts = new ArrayList<>();
        } else {
            SQLiteQueryBuilder sqBuilder = new SQLiteQueryBuilder();
            sqBuilder.setTables("ACCOUNTS");

            // makePlaceholders is given the list size, so the number of placeholders matches the
            // number of bound ids in selectionArgs.
            String selection = "AC_UID in ( " + SqlInClause.makePlaceholders(uids.size()) + ") ";
            String[] selectionArgs = uids.toArray(new String[0]);
            String sortOrder = "AC_NAME asc ";
            String having = null;
            String groupBy = null;
            Cursor cursor = sqBuilder.query(sqLiteDatabase, Account.PROJECTION, selection, selectionArgs, groupBy, having, sortOrder);
            try {
                accounts = mapping(cursor);
            }finally {
                cursor.close();
            }
        }
        return accounts;
    }

    public IFuture<List<Account>> listFriendsAsync(List<Account.FriendState> friendStates) {
        return this.executeQuery((db) -> {

            // The states are joined with "','" and the outer quotes are added below, so [FRIEND,
            // BLOCK] becomes AC_FRIEND_STATE in ('FRIEND','BLOCK').
            String states = StringUtils.join(friendStates.toArray(), "','");

            SQLiteQueryBuilder sqBuilder = new SQLiteQueryBuilder();
            sqBuilder.setTables("ACCOUNTS");

            String selection = "AC_FRIEND_STATE in ('" + states + "')";
            String[] selectionArgs = null;
            String sortOrder = "AC_NAME asc ";
            String having = null;
            String groupBy = null;
            Cursor cursor = sqBuilder.query(db, Account.PROJECTION, selection, selectionArgs, groupBy, having, sortOrder);
            try {
                return mapping(cursor);
            }finally {
                cursor.close();
            }
        });
    }

    public List<Account> listFriends() {
        SQLiteQueryBuilder sqBuilder = new SQLiteQueryBuilder();
        sqBuilder.setTables("ACCOUNTS");

        String selection = "AC_FRIEND_STATE = '" + Account.FriendState.FRIEND.name() + "'";
        String[] selectionArgs = null;
        String sortOrder = "AC_NAME asc ";
        String having = null;
        String groupBy = null;
        Cursor cursor = sqBuilder.query(sqLiteDatabase, Account.PROJECTION, selection, selectionArgs, groupBy, having, sortOrder);
        try {
            return mapping(cursor);
        }finally {
            cursor.close();
        }
    }

    /**
     * Returns screen names, with cached ones first in input order and then the uncached ones in
     * AC_NAME order from listByUids. Ids found in neither the cache nor the table add nothing, and
     * a repeated cached id adds its name once per occurrence.
     */
    public List<String> listNicknamesByUids(List<String> memberIds) {
        List<String> missIds = new ArrayList<>();
        List<String> result = new ArrayList<>();

        for (String id: memberIds) {
            Account found = cachedAccounts.get(id);

            if (found == null) {
                missIds.add(id);
            } else {
                result.add(found.getScreenName());
            }
        }

        // The database lookup also caches these accounts through mapping, so a second call for the
        // same ids is served from the cache.
        List<Account> missAccounts = listByUids(missIds);
        for (Account account:missAccounts) {
            result.add(account.getScreenName());
        }

        return result;
    }

    public List<Account> listVisibleFriends() {
        SQLiteQueryBuilder sqBuilder = new SQLiteQueryBuilder();
        sqBuilder.setTables("ACCOUNTS");

        String selection = "AC_FRIEND_STATE not in ('" + Account.FriendState.NONE.name() + "', '"+ Account.FriendState.BLOCK.name() +"') ";
        String[] selectionArgs = null;
        String sortOrder = "AC_NAME asc ";
        String having = null;
        String groupBy = null;
        Cursor cursor = sqBuilder.query(sqLiteDatabase, Account.PROJECTION, selection, selectionArgs, groupBy, having, sortOrder);
        try {
            return mapping(cursor);
        }finally {
            cursor.close();
        }
    }

    // maps every row to an account and puts it into the cache
    private List<Account> mapping(Cursor cursor) {
        List<Account> accounts;
        if (cursor.getCount() == 0) {
            accounts = new ArrayList<>();
        } else {

            accounts = new ArrayList<>();

            while (cursor.moveToNext()) {
                // Rows for which Account.fromCursor returns null are skipped and neither listed
                // nor cached.
                Account account = Account.fromCursor(cursor);
                if (account != null) {
                    accounts.add(account);
                    cachedAccounts.put(account.getId(), account);
                }
            }

        }
        return accounts;
    }

    public List<Account> rawList() {
        SQLiteQueryBuilder sqBuilder = new SQLiteQueryBuilder();
        sqBuilder.setTables("ACCOUNTS");

        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = null;
        String having = null;
        String groupBy = null;
        Cursor cursor = sqBuilder.query(sqLiteDatabase, Account.PROJECTION, selection, selectionArgs, groupBy, having, sortOrder);
        try {
            return mapping(cursor);
        }finally {
            cursor.close();
        }

    }

    public List<Account> rawList(int offset, int numberOfMessage) {

        SQLiteQueryBuilder sqBuilder = new SQLiteQueryBuilder();
        sqBuilder.setTables("ACCOUNTS");

        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = null;
        String having = null;
        String groupBy = null;
        // SQLite reads "LIMIT a , b" as offset a and count b, so offset 20 and numberOfMessage 10
        // skip 20 rows and return the next 10.
        String limit = offset + " , " + numberOfMessage;

        Cursor cursor = sqBuilder.query(sqLiteDatabase, Account.PROJECTION, selection, selectionArgs, groupBy, having, sortOrder, limit);
        try {
            return mapping(cursor);
        }finally {
            cursor.close();
        }

    }

    public void saveAll(List<Account> accounts) {
        for (Account account:accounts) {
            save(account);
        }
    }

    public void save(Account account) {
        // insert returns false both when the id already exists and when the database insert fails,
        // and either case falls through to an UPDATE by AC_UID.
        boolean inserted = insert(account);
        if (! inserted) {
            ContentValues contentValues = account.createContentValues();
            String whereClause = "AC_UID = ? ";
            String[] args = new String[] {account.getId()};
            sqLiteDatabase.update("ACCOUNTS", contentValues, whereClause, args);
        }
        // Evicted whether it was inserted or updated, so the cached copy never outlives this
        // write.
        evictCachedAccounts(account.getId());
    }

    public void saveAllWithoutUpdatingContacts(List<Account> accounts){

        for (Account account:accounts) {
            boolean inserted = insert(account);
            if (! inserted) {
                // Existing rows are updated with the values from createContentValuesForContacts
                // rather than the full set from createContentValues; new rows still get the full
                // set through insert.
                ContentValues contentValues = account.createContentValuesForContacts(account);
                String whereClause = "AC_UID = ? ";
                String[] args = new String[] {account.getId()};
                sqLiteDatabase.update("ACCOUNTS", contentValues, whereClause, args);
            }
            evictCachedAccounts(account.getId());
        }
    }


    public void update(Account account) {
        ContentValues contentValues = account.createContentValues();

        String whereClause = "AC_UID =? ";
        String[] args = new String[] {account.getId()};
        // The result count is not checked, so an id with no row changes nothing and still has its
        // cache entry removed.
        sqLiteDatabase.update("ACCOUNTS", contentValues, whereClause, args);
        evictCachedAccounts(account.getId());
    }

    public void updateDisplayName(Account account) {

        ContentValues contentValues = new ContentValues();
        // Only AC_DISPLAY_NAME is written, and every other column keeps its stored value.
        contentValues.put("AC_DISPLAY_NAME", account.getDisplayName());

        String whereClause = "AC_UID =? ";
        String[] args = new String[] {account.getId()};
        sqLiteDatabase.update("ACCOUNTS", contentValues, whereClause, args);
        evictCachedAccounts(account.getId());
    }

    public boolean updateFriendState(Account account) {
        boolean updateSucccss;

        ContentValues contentValues = new ContentValues();
        contentValues.put("AC_FRIEND_STATE", account.getFriendState().name());

        if (account.getFriendState() == Account.FriendState.FRIEND) {
            // The friend time is set on every update to FRIEND, and is written only if the guarded
            // UPDATE below matches a row.
            contentValues.put("AC_BECOME_FRIEND_TIME", System.currentTimeMillis());
        }

        // A null before-block state leaves the stored AC_BEFORE_BLOCK_FRIEND_STATE as it is,
        // rather than clearing it.
        if (account.getBeforeBlockFriendState() != null) {
            contentValues.put("AC_BEFORE_BLOCK_FRIEND_STATE", account.getBeforeBlockFriendState().name());
        }

        // Read straight from the database, not from the cache, so the guard below is built from
        // the stored state.
        Account oldData = findByIdWithoutCache(account.getId());

        // only update when the stored state may change to the new one
        StringBuilder strBuilder = new StringBuilder();
        // The excluded set comes from the stored state's getNotAllowedFrom(), and the UPDATE
        // checks AC_FRIEND_STATE against it again. A set of two states adds " and AC_FRIEND_STATE
        // not in ( 'X','Y' ) ". An empty set adds no condition; with no stored row, nothing is
        // updated.
        EnumSet<Account.FriendState> notAllowed = oldData == null ? EnumSet.noneOf(Account.FriendState.class) : oldData.getFriendState().getNotAllowedFrom();
        if (notAllowed.size() > 0) {
            strBuilder.append(" and AC_FRIEND_STATE not in ( ");
            int i = 0;
            for(Account.FriendState friendState: notAllowed){
                if (i != 0) {
                    strBuilder.append(",");
                }
                strBuilder.append("'" +friendState.name()+"'");
                i++;
            }
            strBuilder.append(" ) ");
        }


        String whereClause = "AC_UID =? " + strBuilder.toString();
        String[] args = new String[] {account.getId()};

        int updated = sqLiteDatabase.update("ACCOUNTS", contentValues, whereClause, args);
        updateSucccss = updated > 0;

        // The cache is left as it is when the guard or a missing row leaves zero rows updated.
        if (updateSucccss) {
            evictCachedAccounts(account.getId());
        }

        return updateSucccss;
    }

}
