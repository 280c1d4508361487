/*
 * Tests ChatGroupDao against a database built by CurryDatabaseHelper, with the Dao wired to the
 * app's message processor, notice mapper and a Pref whose uid is fixed. Each test saves groups
 * through insertOrUpdateChatGroupWithMembers, then reads them back through finders, list queries
 * and update methods. The checks cover members without a stored account being dropped on read,
 * lists coming newest first, a re-save replacing server fields but keeping local ones, and raw
 * rows copied elsewhere keeping owner and membership. Accounts u1 and u2 are stored before each
 * test; u3 never is.
 */
package com.obtazo.curry.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obtazo.curry.friend.model.Account;
import com.obtazo.curry.group.model.ChatGroup;
import com.obtazo.curry.message.model.MessageProcessor;
import com.obtazo.curry.model.group.ChatGroupDto;
import com.obtazo.curry.model.thumbor.ThumbnailUrl;
import com.obtazo.curry.notice.NoticeMapper;
import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.util.Pref;
import com.obtazo.future.IFuture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * ChatGroupDao on the app's real schema, reached through Dao the way the managers use it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatGroupDaoTest {

	/**
	 * The uid the Pref below reports as the current user; a group whose member list contains it is
	 * one the user belongs to.
	 */
	private static final String ME = "me";

	private Context context;
	private Pref pref;
	private SQLiteDatabase db;
	private Dao dao;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// Only getUid is overridden, so the DAO can tell which member uid is the current user.
		pref = new Pref(context) {
			@Override
			public String getUid() {
				return ME;
			}
		};
		// Each test gets a fresh writable database from the helper, closed again in tearDown.
		db = new CurryDatabaseHelper(context).getWritableDatabase();
		dao = newDao(db);
		dao.accountDao.save(account("u1", "Alice"));
		dao.accountDao.save(account("u2", "Bob"));
	}

	@After
	public void tearDown() {
		db.close();
	}

	private Dao newDao(SQLiteDatabase db) {
		// Used for the main database and, in the copy test, for a second in-memory one.
		return new Dao(db, MessageProcessor.getInstance(), NoticeMapper.getInstance(), pref);
	}

	private static Account account(String uid, String name) {
		// Only uid and name vary; every thumbnail field is null.
		return new Account.Builder(uid, name, 0L, Account.FriendState.FRIEND, name, new ThumbnailUrl(null, null, null, null)).build();
	}

	private static ChatGroupDto group(String topic, String name, String owner, boolean oneToOne, String... memberUids) {
		// Topic, name, owner, one-to-one flag and members vary; the other fields are fixed, so
		// read-backs can check the board id and the medium thumbnail.
		return new ChatGroupDto(topic, name, "u1", owner, "board", new ThumbnailUrl("o", "s", "s2", "m"), Arrays.asList(memberUids),
				1000L, oneToOne, false);
	}

	private static List<String> ids(List<Account> accounts) {
		List<String> ids = new ArrayList<>();
		for (Account account : accounts) {
			ids.add(account.getId());
		}
		return ids;
	}

	private static List<String> topics(List<ChatGroup> chatGroups) {
		List<String> topics = new ArrayList<>();
		for (ChatGroup chatGroup : chatGroups) {
			topics.add(chatGroup.getTopic());
		}
		return topics;
	}

	/** Runs the app's event loop (the main looper) until the future is done. */
	private static <T> T await(IFuture<T> future) throws Exception {
		return AppRun.await(future, 5000);
	}

	@Test
	public void savedGroupListsEveryServerMemberButReadsBackOnlyStoredAccounts() {
		ChatGroup saved = dao.chatGroupDao.insertOrUpdateChatGroupWithMembers(group("t1", "Room", "u2", false, "u1", ME, "u2", "u3"));

		// u3 has no stored account: the saved group still names it, so it can be fetched.
		assertEquals(Arrays.asList("u1", "u2", "u3"), ids(saved.getMembers()));
		// ME is in the server's list, so the group knows the user is a member even though ME is
		// not among the returned members.
		assertTrue(saved.isSelfInMember());

		ChatGroup found = dao.chatGroupDao.findByTopic("t1");
		assertEquals("Room", found.getName());
		assertEquals(ChatGroup.ChatGroupType.GROUP, found.getChatGroupType());
		assertTrue(found.isOwnerUid("u2"));
		assertEquals("board", found.getForumBoardId());
		assertEquals("m", found.getThumbnailUrl().getMedium());
		// Read back from the database, u3 drops out because no account row is stored for it, and
		// ME is again absent from the member list.
		assertEquals(Arrays.asList("u1", "u2"), ids(found.getMembers()));
		assertTrue(found.isSelfInMember());
		// An unknown topic yields null rather than an exception.
		assertNull(dao.chatGroupDao.findByTopic("missing"));
	}

	@Test
	public void chatListQueriesReturnGroupsNewestFirst() throws Exception {
		dao.chatGroupDao.insertOrUpdateChatGroupWithMembers(group("old", "Old", "u1", false, ME, "u1"), 1000L);
		dao.chatGroupDao.insertOrUpdateChatGroupWithMembers(group("new", "New", "u1", false, ME, "u2"), 3000L);
		dao.chatGroupDao.insertOrUpdateChatGroupWithMembers(group("pair", null, "u1", true, ME, "u1"), 2000L);

		// Sorted by the time passed when saving, newest first: new (3000), pair (2000), old
		// (1000).
		assertEquals(Arrays.asList("new", "pair", "old"), topics(await(dao.chatGroupDao.listAllAsync())));
		// Output follows the same newest-first rule, not the order of the requested topics, and
		// the unknown topic is skipped.
		assertEquals(Arrays.asList("new", "old"), topics(await(dao.chatGroupDao.listByTopics(Arrays.asList("old", "new", "missing")))));
		// An empty topic list returns an empty result.
		assertTrue(await(dao.chatGroupDao.listByTopics(new ArrayList<String>())).isEmpty());
		// The one-to-one group is left out of the multi-chat list.
		assertEquals(Arrays.asList("new", "old"), topics(await(dao.chatGroupDao.listMultiChatGroups())));

		ChatGroup pair = await(dao.chatGroupDao.listByTopics(Arrays.asList("pair"))).get(0);
		assertTrue(pair.isOneToOne());
		// The pair has a null name, so its title comes from its other member, u1, using u1's
		// stored account name.
		assertEquals("Alice", pair.getTitle());
	}

	@Test
	public void updatesAreReadBackAndUnreadCountsAreSummed() throws Exception {
		ChatGroup first = dao.chatGroupDao.insertOrUpdateChatGroupWithMembers(group("t1", "One", "u1", false, ME, "u1"));
		ChatGroup second = dao.chatGroupDao.insertOrUpdateChatGroupWithMembers(group("t2", "Two", "u1", false, ME, "u2"));

		first.setMute(true);
		dao.chatGroupDao.updateMute(first);
		first.setUnreadCount(3);
		dao.chatGroupDao.updateUnreadCount(first);
		second.setUnreadCount(4);
		dao.chatGroupDao.updateUnreadCount(second);
		first.setName("Renamed");
		dao.chatGroupDao.updateName(first);
		first.setUnfinishedMessage("draft");
		dao.chatGroupDao.updateUnfinishedMessage(first);
		first.setLastUpdateTime(new Date(5000L));
		dao.chatGroupDao.updateLastUpdateTime(first);

		ChatGroup found = dao.chatGroupDao.findByTopic("t1");
		assertTrue(found.isMute());
		assertEquals(3, found.getUnreadCount());
		assertEquals("Renamed", found.getName());
		assertEquals("draft", found.getUnfinishedMessage());
		assertEquals(5000L, found.getLastUpdateTime().getTime());
		// Updating t1's mute does not touch t2.
		assertFalse(dao.chatGroupDao.findByTopic("t2").isMute());

		// 3 unread in t1 plus 4 in t2 gives 7; the remaining count for t1 leaves t1's own 3 out,
		// giving 4.
		assertEquals(Long.valueOf(7L), await(dao.chatGroupDao.getTotalUnreadCount()));
		assertEquals(Long.valueOf(4L), await(dao.chatGroupDao.getRemainUnreadCount("t1")));
	}

	@Test
	public void savingAgainTakesServerFieldsAndKeepsLocalState() {
		ChatGroup saved = dao.chatGroupDao.insertOrUpdateChatGroupWithMembers(group("t1", "Room", "u1", false, ME, "u1", "u2"), 1000L);
		saved.setMute(true);
		dao.chatGroupDao.updateMute(saved);
		saved.setUnreadCount(2);
		dao.chatGroupDao.updateUnreadCount(saved);

		// The user was removed and u2 left; the server renamed the group and handed it to u2.
		dao.chatGroupDao.insertOrUpdateChatGroupWithMembers(group("t1", "Renamed", "u2", false, "u1"), 9000L);

		// Name, owner and members come from the server's copy; mute, unread count and both times
		// keep their earlier values, so the 9000 passed on the second save leaves the stored 1000
		// unchanged.
		ChatGroup found = dao.chatGroupDao.findByTopic("t1");
		assertEquals("Renamed", found.getName());
		assertTrue(found.isOwnerUid("u2"));
		// ME is missing from the new member list, so the user is no longer a member.
		assertFalse(found.isSelfInMember());
		assertEquals(Arrays.asList("u1"), ids(found.getMembers()));
		assertTrue(found.isMute());
		assertEquals(2, found.getUnreadCount());
		assertEquals(1000L, found.getCreateTime().getTime());
		assertEquals(1000L, found.getLastUpdateTime().getTime());
	}

	@Test
	public void oneToOneIsFoundByItsMemberAccount() {
		dao.chatGroupDao.insertOrUpdateChatGroupWithMembers(group("room", "Room", "u1", false, ME, "u1", "u2"));
		dao.chatGroupDao.insertOrUpdateChatGroupWithMembers(group("pair", null, "u1", true, ME, "u1"));

		// Both groups contain u1, but only the one-to-one group is returned.
		assertEquals("pair", dao.chatGroupDao.findOneToOneByAccount(account("u1", "Alice")).getTopic());
		// u2 is only in the multi-member room, so it has no one-to-one group.
		assertNull(dao.chatGroupDao.findOneToOneByAccount(account("u2", "Bob")));
	}

	@Test
	public void deletedGroupIsGone() {
		ChatGroup saved = dao.chatGroupDao.insertOrUpdateChatGroupWithMembers(group("t1", "Room", "u1", false, ME, "u1"));

		dao.chatGroupDao.delete(saved);

		assertNull(dao.chatGroupDao.findByTopic("t1"));
		// Deleting the only group leaves the full list empty as well.
		assertTrue(dao.chatGroupDao.listAll().isEmpty());
	}

	@Test
	public void rawRowsCopiedToAnotherDatabaseKeepOwnerAndMembership() {
		dao.chatGroupDao.insertOrUpdateChatGroupWithMembers(group("t1", "Room", "u2", false, ME, "u1"));
		dao.chatGroupDao.insertOrUpdateChatGroupWithMembers(group("t2", "Left", "u1", false, "u1"));
		// An in-memory database that receives the same schema through the helper's onCreate.
		SQLiteDatabase copyDb = SQLiteDatabase.create(null);
		new CurryDatabaseHelper(context).onCreate(copyDb);
		Dao copy = newDao(copyDb);

		// Rows are read in pages of one: offsets 0 and 1 each copy one group, and at offset 2
		// nothing is left.
		copy.chatGroupDao.insertAll(dao.chatGroupDao.rawListAll(0, 1));
		copy.chatGroupDao.insertAll(dao.chatGroupDao.rawListAll(1, 1));
		assertTrue(dao.chatGroupDao.rawListAll(2, 1).isEmpty());

		ChatGroup room = copy.chatGroupDao.findByTopic("t1");
		assertEquals("Room", room.getName());
		assertTrue(room.isOwnerUid("u2"));
		// No account is stored in the copy, so owner and self membership here come only from the
		// raw rows.
		assertTrue(room.isSelfInMember());
		assertFalse(copy.chatGroupDao.findByTopic("t2").isSelfInMember());
		// Closed here because tearDown closes only the main database.
		copyDb.close();
	}
}
