/*
 * Covers the steps after sign-up with Robolectric against the shared backend: phone sign-up
 * through RegistrationDaemon, restore from the server, forum country choice, ID creation and
 * password change, and the daily activation ping. Each test registers its own accounts. Screens
 * are built with an intent, driven by clicks, then waited on until they finish so their result
 * code and Pref can be checked. The helpers set up a pending invite and a server profile dated two
 * days earlier.
 */
package com.obtazo.curry.regist;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.android.service.ActiveIntentService;
import com.obtazo.curry.db.Dao;
import com.obtazo.curry.db.MessageDao;
import com.obtazo.curry.friend.SearchCurrygaIdActivity;
import com.obtazo.curry.friend.model.Account;
import com.obtazo.curry.message.model.MessageInfo;
import com.obtazo.curry.message.model.TextMessage;
import com.obtazo.curry.model.InvalidPhoneNumberException;
import com.obtazo.curry.model.InvalidPincodeException;
import com.obtazo.curry.model.account.AccountDto;
import com.obtazo.curry.model.account.ProfileDto;
import com.obtazo.curry.model.forum.ForumCountry;
import com.obtazo.curry.setting.CurrygaIdActivity;
import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.start.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * After sign-up: the phone sign-up of RegistrationDaemon (no screen starts it),
 * restoring friends from the server (RestoreDataActivity), choosing the forum country
 * (PreferCountryActivity), creating the user's ID and changing its password (CurrygaIdActivity,
 * AutoCurrygaIdActivity), and the daily activation ping (ActiveIntentService).
 */
public class AccountSetupTest extends AppTest {

	/**
	 * Runs before every test, so no screen here stops for a permission or a Play Services prompt.
	 */
	@Before
	public void device() {
		AppRun.grantStartPermissions();
		AppRun.withoutPlayServices();
	}

	@Test
	public void phoneSignUpTakesTheTextedPincode() throws Exception {
		// AppRun.inBackground passes on the callable's exception, so the catch below sees it.
		try {
			AppRun.inBackground(() -> {
				// A two-digit number is rejected as a phone number before any pincode is texted.
				CurryManagers.registrationDaemon.requestPincode("12", "TW");
				return null;
			});
			fail("a two-digit number was taken");
		} catch (InvalidPhoneNumberException expected) {
		}
		AppRun.inBackground(() -> {
			CurryManagers.registrationDaemon.requestPincode("0912345678", "TW");
			return null;
		});
		// The backend records the pincode it texted, and the manager must hand back the same
		// value.
		String texted = backend.accounts().textedPincode("0912345678", "TW");
		assertNotNull(texted);
		assertEquals(texted, AppRun.inBackground(() -> CurryManagers.registrationManager.getPincodeForSendSms("0912345678", "TW")));
		try {
			// The wrong pincode always differs from the real one: "0000", or "1111" if "0000" was
			// texted.
			AppRun.inBackground(() -> CurryManagers.registrationDaemon.createProfileWithPhone(texted.equals("0000") ? "1111" : "0000",
					"0912345678", "TW", "Phoebe"));
			fail("a wrong pincode was taken");
		} catch (InvalidPincodeException expected) {
		}
		// The right pincode creates the profile and stores its uid in Pref, so the account counts
		// as existing.
		ProfileDto profile = AppRun.inBackground(() -> CurryManagers.registrationDaemon.createProfileWithPhone(texted, "0912345678", "TW", "Phoebe"));
		assertEquals("Phoebe", profile.getNickname());
		assertEquals(profile.getUid(), CurryManagers.pref.getUid());
		assertTrue(CurryManagers.pref.isAccountExists());
	}

	@Test
	public void restoreBringsBackFriendsOfAnOlderProfile() throws Exception {
		// Leaves the inviting user signed in with a pending invite to the friend.
		String friendUid = userWhoInvitedFriend("rita");
		// A new device: nothing local, a profile made two days ago.
		CurryManagers.registrationManager.truncateCurryDb();
		ProfileDto older = profileMadeTwoDaysAgo();

		// RestoreDataActivity takes the profile from the "profileDto" extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RestoreDataActivity.class).putExtra("profileDto", older);
		Activity restoring = Robolectric.buildActivity(RestoreDataActivity.class, intent).setup().get();
		AppRun.waitUntil(restoring::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(restoring).getResultCode());
		Account restored = CurryManagers.friendManager.findFriendByFriendId(friendUid);
		assertNotNull("friend not restored", restored);
		// The friend never accepted, so the restored state is still WAIT_ACCEPT.
		assertEquals(Account.FriendState.WAIT_ACCEPT, restored.getFriendState());
	}

	// The device holds the user's chat with a friend, its older part archived. The restore loses its
	// connection; the user taps "Try again": the chat comes back without any of the history left before.
	@Test
	public void tryAgainAfterAFailedRestoreStartsFromAnEmptyHistory() throws Exception {
		String friendUid = userWhoInvitedFriend("tess");
		// Finds or creates the one-to-one chat with the friend. Its topic keys the messages
		// inserted below.
		String topic = AppRun.inBackground(() -> CurryManagers.chatGroupService.findOrCreateOneToOneGroups(Collections.singletonList(friendUid))).get(0).getTopic();
		MessageDao messageDao = Dao.getInstance(RuntimeEnvironment.getApplication(), null, null, null).messageDao;
		for (String text : new String[] { "old", "new" }) {
			// Both messages are sent by the signed-in user into that topic, written straight to
			// the DAO.
			TextMessage message = TextMessage.createBySender(text, Collections.<String>emptyList());
			message.setMessageInfo(MessageInfo.createMessageInfo(topic, CurryManagers.pref.getUid()));
			messageDao.insert(message);
		}
		messageDao.archiveMessages(topic, 2, 1, 10000);
		// Both messages are still listed after archiving. This is the local history that must be
		// gone once the retry succeeds.
		assertEquals(2, CurryManagers.chattingManager.listMessagesByChatGroup(topic, 10, 0).size());
		ProfileDto older = profileMadeTwoDaysAgo();

		// Saves the backend URL prefix so the finally block can put it back.
		String urlPrefix = System.getProperty(Backend.URL_PREFIX_PROPERTY);
		// Points the backend URL prefix at a local port nothing answers on, so the restore fails
		// and shows its failure dialog.
		System.setProperty(Backend.URL_PREFIX_PROPERTY, "http://127.0.0.1:1/rpc-api");
		Activity restoring;
		try {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), RestoreDataActivity.class).putExtra("profileDto", older);
			restoring = Robolectric.buildActivity(RestoreDataActivity.class, intent).setup().get();
			// Waits until the dialog titled backup_restore_failed is showing, not just any dialog.
			AppRun.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
					&& restoring.getString(R.string.backup_restore_failed).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		} finally {
			// The retry and later tests must reach the backend again, so the prefix is put back
			// before the button is tapped.
			System.setProperty(Backend.URL_PREFIX_PROPERTY, urlPrefix);
		}
		// The positive button runs the restore again, now against the real backend.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.waitUntil(restoring::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(restoring).getResultCode());
		// The one-to-one group with the friend keeps the same topic after the restore.
		assertEquals(topic, CurryManagers.chatGroupManager.findOneToOneByAccountId(friendUid).getTopic());
		assertEquals(Collections.emptyList(), CurryManagers.chattingManager.listMessagesByChatGroup(topic, 10, 0));
	}

	/** Registers name and name-friend; name, signed in, invites the friend, whose uid is returned. */
	private static String userWhoInvitedFriend(String name) throws Exception {
		// The friend is registered first and its uid kept. Registering the second account then
		// leaves that account signed in.
		AppRun.registerByEmail(backend, name + "-friend@example.com");
		String friendUid = CurryManagers.pref.getUid();
		AppRun.registerByEmail(backend, name + "@example.com");
		// Looks the friend up on the server, so the invite gets a full AccountDto.
		AccountDto friend = AppRun.inBackground(() -> CurryManagers.accountService.listAccountsByUids(Collections.singletonList(friendUid)).get(0));
		AppRun.inBackground(() -> CurryManagers.friendManager.inviteFriend(friend));
		return friendUid;
	}

	/** The signed-in user's profile as the server gives it, made two days ago. */
	private static ProfileDto profileMadeTwoDaysAgo() throws Exception {
		ProfileDto mine = AppRun.await(CurryManagers.accountDaemon.findMyProfile(), 10000);
		// Copies the server's profile but sets the last argument to now minus 2 × 86,400,000 ms,
		// 172,800,000 ms earlier. The other fields are null or false.
		return new ProfileDto(mine.getUid(), mine.getNickname(), mine.getUsername(), false, null, null, null, null,
				mine.getEmail(), mine.getRpcAccessToken(), null, null, System.currentTimeMillis() - 2 * 86400000L);
	}

	@Test
	public void countryChosenFromTheListBecomesTheForumCountry() throws Exception {
		AppRun.registerByEmail(backend, "cora@example.com");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreferCountryActivity.class);
		Activity screen = Robolectric.buildActivity(PreferCountryActivity.class, intent).setup().get();
		// Tapping the country label opens the search field and the result list.
		screen.findViewById(R.id.countryTextView).performClick();
		((EditText) screen.findViewById(R.id.editText)).setText(ForumCountry.JP.getNativeName());
		// Lets the filter run before the list is read.
		AppRun.settle(300);
		android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) screen.findViewById(R.id.recyclerView);
		// The RecyclerView has no children until it is measured and laid out, so getChildAt(0)
		// would be null without this.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		assertEquals(1, list.getAdapter().getItemCount());
		list.getChildAt(0).performClick();
		assertEquals(ForumCountry.JP.getNativeName(), ((TextView) screen.findViewById(R.id.countryTextView)).getText().toString());
		screen.findViewById(R.id.connectBtn).performClick();
		AppRun.waitUntil(screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// Pref stores the enum name, not the native name shown on screen.
		assertEquals(ForumCountry.JP.name(), CurryManagers.pref.getCurrentForumCountry());
	}

	@Test
	public void idIsCreatedWithPasswordThenPasswordChanged() throws Exception {
		AppRun.registerByEmail(backend, "ida@example.com");
		String uid = CurryManagers.pref.getUid();
		Activity screen = startLoggedIn(CurrygaIdActivity.class);
		// An account without an ID gets the create view first.
		AppRun.waitUntil(() -> screen.findViewById(R.id.createCurrygaIdView).getVisibility() == View.VISIBLE);
		((EditText) screen.findViewById(R.id.connectCurrygaId)).setText("ida.one");
		((EditText) screen.findViewById(R.id.connectPassword)).setText("abc");
		((EditText) screen.findViewById(R.id.connectConfirmPassword)).setText("abc");
		screen.findViewById(R.id.connectBtn).performClick();
		// The three-character password is refused with a toast and nothing is sent. The same
		// screen is used for the second try.
		assertEquals(screen.getString(R.string.password_too_short), ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.connectPassword)).setText("secret1");
		((EditText) screen.findViewById(R.id.connectConfirmPassword)).setText("secret1");
		screen.findViewById(R.id.connectBtn).performClick();
		AppRun.waitUntil(screen::isFinishing);
		assertEquals("ida.one", CurryManagers.pref.getCurrygaId());
		// The backend confirms the ID now has the chosen password.
		assertTrue(backend.accounts().isCurrygaIdPassword(uid, "secret1"));

		Activity again = startLoggedIn(CurrygaIdActivity.class);
		// With an ID in place, the same screen shows the change-password view instead.
		AppRun.waitUntil(() -> again.findViewById(R.id.changePasswordView).getVisibility() == View.VISIBLE);
		assertEquals("ida.one", ((TextView) again.findViewById(R.id.connectedCurrygaId)).getText().toString());
		((EditText) again.findViewById(R.id.connectedPassword)).setText("secret2");
		((EditText) again.findViewById(R.id.connectedConfirmPassword)).setText("secret2");
		again.findViewById(R.id.connectedBtn).performClick();
		AppRun.waitUntil(again::isFinishing);
		assertTrue(backend.accounts().isCurrygaIdPassword(uid, "secret2"));
	}

	@Test
	public void autoIdIsRefusedWhenTakenAndReturnsTheProfileWhenFree() throws Exception {
		AppRun.registerByEmail(backend, "otto-first@example.com");
		// The first account takes "otto", so the second account's attempt below collides.
		AppRun.await(CurryManagers.accountDaemon.createCurrygaId("otto", "password1"), 10000);
		AppRun.registerByEmail(backend, "otto@example.com");
		Activity screen = startLoggedIn(AutoCurrygaIdActivity.class);
		EditText id = (EditText) screen.findViewById(R.id.connectCurrygaId);
		id.setText("otto");
		screen.findViewById(R.id.connectBtn).performClick();
		AppRun.waitUntil(() -> ShadowToast.getLatestToast() != null);
		// A taken ID gives the already-in-use toast and keeps the screen open.
		assertEquals(screen.getString(R.string.pal_plus_id_already_in_use), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());

		id.setText("otto.two");
		screen.findViewById(R.id.connectBtn).performClick();
		AppRun.waitUntil(screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// On success the screen returns the updated profile in the "profileDto" extra.
		ProfileDto profile = (ProfileDto) shadowOf(screen).getResultIntent().getSerializableExtra("profileDto");
		assertEquals("otto.two", profile.getCurrygaId());
	}

	@Test
	public void screenResumedADayAfterTheLastActivationPingsAgain() throws Exception {
		AppRun.registerByEmail(backend, "ava@example.com");
		String uid = CurryManagers.pref.getUid();
		// Registration sends an activation of its own, so the first time is waited for before it
		// is compared.
		AppRun.waitUntil(() -> backend.accounts().lastActivationTime(uid) > 0);
		long first = backend.accounts().lastActivationTime(uid);
		Application application = (Application) RuntimeEnvironment.getApplication();
		// Moves the last-sent time back 25 hours, 90,000,000 ms, past the one-day gap. commit
		// writes at once, before the screen reads it.
		application.getSharedPreferences("com.obtazo.curry.preference", Context.MODE_PRIVATE).edit()
				.putLong("LAST_SUBMIT_ACTIVATION_TIME", System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
		// Clears the services started so far, so the next started service can only come from this
		// resume.
		shadowOf(application).clearStartedServices();

		// Resuming a logged-in screen is what starts the ping here.
		startLoggedIn(SearchCurrygaIdActivity.class);
		Intent ping = shadowOf(application).getNextStartedService();
		assertNotNull("no activation ping", ping);
		assertEquals(ActiveIntentService.class.getName(), ping.getComponent().getClassName());
		// Robolectric does not run started services, so the service is built and given the intent
		// by hand.
		Robolectric.buildService(ActiveIntentService.class, ping).create().startCommand(0, 1);
		AppRun.waitUntil(() -> backend.accounts().lastActivationTime(uid) > first);
		// Sending the ping also updates Pref's last-sent time to within the last minute.
		assertTrue(CurryManagers.pref.getLastSubmitActivationTime() > System.currentTimeMillis() - 60000);
	}

	private static Activity startLoggedIn(Class<? extends Activity> screen) {
		// The intent carries no extras, so the screen runs as whichever account is signed in.
		return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}
}
