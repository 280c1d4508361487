/*
 * Exercises the friend screens by registering several accounts in turn on one device, where the
 * latest registerByEmail becomes the current user; each test therefore registers the other
 * accounts first and the user under test last. Screens are built through open, which takes the
 * activity class from the intent's component, and lists are laid out before their rows are read. A
 * request or acceptance made by one account is expected to reach another once
 * ChattingAndroidService is started through services. The After hook stops those services. Started
 * activities are read from the application's shadow, and nextStarted polls until one appears.
 */
package com.obtazo.curry.friend;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.facebook.share.widget.AppInviteDialog;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.HomeActivity.HomeTab;
import com.obtazo.curry.R;
import com.obtazo.curry.android.service.ChattingAndroidService;
import com.obtazo.curry.friend.model.Account;
import com.obtazo.curry.friend.model.QrCodeFriendUrl;
import com.obtazo.curry.main.InviteFriendActivity;
import com.obtazo.curry.main.MainFriendListView;
import com.obtazo.curry.model.account.AccountDto;
import com.obtazo.curry.model.friend.FriendDto;
import com.obtazo.curry.qrcode.view.BarcodeScannerActivity;
import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.start.AppServices;
import com.obtazo.curry.start.AppTest;
import com.obtazo.curry.timeline.TimelineActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The friend list and pending requests (FriendListActivity; an invite reaches the
 * invited person's app, and its acceptance the inviter's, from the server), the find/invite hub
 * (InviteFriendActivity, reached from Home's pals page), finding a friend by ID (SearchCurrygaIdActivity), the QR code screen
 * (FriendQrCodeActivity) and opening a profile URL (SearchProfileUrlActivity), against the
 * stand-in backend.
 */
public class FriendsTest extends AppTest {

	/**
	 * Tracks the services a test starts so stopServices can destroy them after each test,
	 * including a failed one.
	 */
	private final AppServices services = new AppServices();

	@After
	public void stopServices() {
		services.destroyAll();
	}

	@Before
	public void device() {
		AppRun.grantStartPermissions();
		AppRun.withoutPlayServices();
	}

	@Test
	public void acceptedListShowsFriends() throws Exception {
		AccountDto friend = otherAccount("fern-friend@example.com");
		RecyclerView list = acceptedListWithFriend("fern@example.com", friend);
		// Rows exist only after a layout pass, so visibleTexts would find no nickname before it.
		layOut(list);
		assertTrue(AppRun.visibleTexts(list).contains(friend.getNickname()));
	}

	@Test
	public void acceptedListShowsEachFriendOnceAfterTwoQuickFriendEvents() throws Exception {
		AccountDto friend = otherAccount("flo-friend@example.com");
		RecyclerView list = acceptedListWithFriend("flo@example.com", friend);
		// Takes the count before two back-to-back updates for the same friend; after a 1 s settle
		// the count must be unchanged, so a row duplicated by overlapping reloads fails the test.
		int shown = list.getAdapter().getItemCount();
		CurryManagers.broadcastManager.broadcastFriendUpdated(friend.getUid());
		CurryManagers.broadcastManager.broadcastFriendUpdated(friend.getUid());
		AppRun.settle(1000);
		assertEquals(shown, list.getAdapter().getItemCount());
	}

	/** The accepted list of a new user who added the friend, once it shows someone. */
	private RecyclerView acceptedListWithFriend(String email, AccountDto friend) throws Exception {
		AppRun.registerByEmail(backend, email);
		// The friend is added off the main thread, and the call has returned before the screen
		// opens.
		AppRun.inBackground(() -> {
			CurryManagers.friendManager.addFriend(friend.getUid());
			return null;
		});
		Activity screen = open(new FriendListActivity.CreateIntent(RuntimeEnvironment.getApplication(), FriendListActivity.ListFriendState.ACCEPTED));
		RecyclerView list = (RecyclerView) screen.findViewById(R.id.friendRecyclerView);
		// the device may keep friends of this class's other users
		AppRun.waitUntil(() -> list.getAdapter().getItemCount() > 0);
		return list;
	}

	@Test
	public void addingAFriendWithNoLocalRowAddsItOnTheServer() throws Exception {
		AccountDto friend = otherAccount("gus-friend@example.com");
		AppRun.registerByEmail(backend, "gus@example.com");
		// Both calls run in one background task, so the list is read right after addFriend
		// returns; this new account has no other friends, which is why the test expects size 1.
		List<FriendDto> onServer = AppRun.inBackground(() -> {
			CurryManagers.friendManager.addFriend(friend.getUid());
			return CurryManagers.friendService.listFriendsWithState();
		});
		assertEquals(1, onServer.size());
		assertEquals(friend.getUid(), onServer.get(0).getAccount().getUid());
		assertTrue(onServer.get(0).isFriend());
	}

	@Test
	public void pendingListShowsInvitedPeopleWhomTheServerAsksToConfirm() throws Exception {
		AccountDto friend = otherAccount("penny-friend@example.com");
		// Registering penny last makes penny the current user, so the invite on the next line is
		// sent by penny.
		AccountDto penny = otherAccount("penny@example.com");
		AppRun.inBackground(() -> CurryManagers.friendManager.inviteFriend(friend));
		assertEquals(1, pending().getAdapter().getItemCount());

		// The invited person's app hears of the request when it connects, and accepts it.
		AppRun.registerByEmail(backend, "penny-friend@example.com");
		// The service is started after signing in as the invited account, so it is expected to
		// receive penny's request for that account.
		services.start(ChattingAndroidService.class);
		// Waits until penny is stored locally as awaiting confirmation and a notification with
		// that title is shown; both arrive through the service, not through this thread.
		services.waitFor(() -> state(penny) == Account.FriendState.WAIT_CONFIRM && notified("1 friend requests"), "request received");
		assertTrue(AppRun.visibleTexts(pending()).contains("penny"));
		// Inviting back the account that sent the invite is how the request is accepted here.
		AppRun.inBackground(() -> CurryManagers.friendManager.inviteFriend(penny));

		// and the inviter's app hears of the acceptance.
		services.destroyAll();
		AppRun.registerByEmail(backend, "penny@example.com");
		services.start(ChattingAndroidService.class);
		services.waitFor(() -> state(friend) == Account.FriendState.FRIEND, "acceptance received");
	}

	@Test
	public void inviteHubOffersInstalledMessengerWithTheProfileUrl() throws Exception {
		AppRun.registerByEmail(backend, "ivy@example.com");
		// Registers a package whose activity takes text/plain ACTION_SEND, so the hub can offer it
		// as a share target.
		installMessenger("com.whatsapp", "WhatsApp");
		// Home's pals page: my account, then the invite row
		View pals = AppRun.openHomeTab(HomeTab.FRIENDS, MainFriendListView.class).getView();
		// Row 1 on the pals page is the invite row, after the user's own account at row 0.
		row((RecyclerView) pals.findViewById(R.id.listView), 1).performClick();
		Intent hub = nextStarted();
		assertEquals(InviteFriendActivity.class.getName(), hub.getComponent().getClassName());
		Activity screen = open(hub);
		RecyclerView list = (RecyclerView) screen.findViewById(R.id.listView);
		// requests, ID search, QR code, Facebook (where its invite dialog can show), Twitter
		int fixedRows = AppInviteDialog.canShow() ? 5 : 4;
		// Exactly one extra row is expected, for the one messenger registered above.
		AppRun.waitUntil(() -> list.getAdapter().getItemCount() == fixedRows + 1);
		row(list, fixedRows).performClick();
		Intent send = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.whatsapp", send.getComponent().getPackageName());
		// The shared text must carry the profile URL built from this user's username.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT),
				send.getStringExtra(Intent.EXTRA_TEXT).contains("https://share.example/u/" + CurryManagers.pref.getUsername()));

		// Row 0, the requests row, opens FriendListActivity; only the target class is checked.
		row(list, 0).performClick();
		Intent pending = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(FriendListActivity.class.getName(), pending.getComponent().getClassName());
	}

	@Test
	public void searchByIdOpensTheTimelineOfItsOwner() throws Exception {
		AccountDto friend = otherAccount("sid-friend@example.com");
		// createCurrygaId runs while the friend is still the current user, so that account gets
		// the ID sid.friend.
		AppRun.await(CurryManagers.accountDaemon.createCurrygaId("sid.friend", "password1"), 10000);
		AppRun.registerByEmail(backend, "sid@example.com");
		Activity screen = open(new Intent(RuntimeEnvironment.getApplication(), SearchCurrygaIdActivity.class));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.goToCurrygaBtn).getVisibility());
		EditText query = (EditText) screen.findViewById(R.id.searchCurrygaIdEditText);

		query.setText("nobody.here");
		screen.findViewById(R.id.searchFriendBtn).performClick();
		// A search with no match shows a toast instead of starting a screen.
		AppRun.waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(screen.getString(R.string.empty_search_result), ShadowToast.getTextOfLatestToast());

		// Mixed case still finds sid.friend, so the test expects the ID lookup to ignore case.
		query.setText("Sid.Friend");
		screen.findViewById(R.id.searchFriendBtn).performClick();
		Intent timeline = nextStarted();
		assertEquals(TimelineActivity.class.getName(), timeline.getComponent().getClassName());
		assertEquals(friend.getUid(), timeline.getStringExtra("uid"));
	}

	@Test
	public void scannedQrCodeIsOpenedAsAFriendUrl() throws Exception {
		AppRun.registerByEmail(backend, "quinn@example.com");
		Activity screen = open(new Intent(RuntimeEnvironment.getApplication(), FriendQrCodeActivity.class));
		screen.findViewById(R.id.openBarcodeScanner).performClick();
		// The scanner button starts BarcodeScannerActivity for a result, and the shadow hands back
		// that request so a result can be delivered to it.
		ShadowActivity.IntentForResult scanner = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(BarcodeScannerActivity.class.getName(), scanner.intent.getComponent().getClassName());
		String scanned = new QrCodeFriendUrl("u4242").toUrl();
		// Delivers a QR friend URL as the scanner's result; the screen is expected to forward it
		// unchanged as the data of a SearchProfileUrlActivity intent.
		shadowOf(screen).receiveResult(scanner.intent, Activity.RESULT_OK,
				new Intent().putExtra(BarcodeScannerActivity.SCANNED_TEXT_RESULT_KEY, scanned));
		Intent search = nextStarted();
		assertEquals(SearchProfileUrlActivity.class.getName(), search.getComponent().getClassName());
		assertEquals(scanned, search.getDataString());
	}

	@Test
	public void profileUrlOpensTheTimelineOfItsOwner() throws Exception {
		AccountDto friend = otherAccount("uma-friend@example.com");
		// The profile URL is fetched while the friend is the current user, so it belongs to the
		// friend.
		String url = AppRun.await(CurryManagers.accountDaemon.findProfileUrl(), 10000);
		AppRun.registerByEmail(backend, "uma@example.com");

		// An unknown username on the share host makes the screen finish after showing the
		// empty-result toast.
		Activity unknown = open(new Intent(RuntimeEnvironment.getApplication(), SearchProfileUrlActivity.class)
				.setData(Uri.parse("https://share.example/u/nosuchuser")));
		AppRun.waitUntil(unknown::isFinishing);
		assertEquals(unknown.getString(R.string.empty_search_result), ShadowToast.getTextOfLatestToast());

		Activity screen = open(new Intent(RuntimeEnvironment.getApplication(), SearchProfileUrlActivity.class).setData(Uri.parse(url)));
		Intent timeline = nextStarted();
		assertEquals(TimelineActivity.class.getName(), timeline.getComponent().getClassName());
		assertEquals(friend.getUid(), timeline.getStringExtra("uid"));
		// The screen finishes after it starts the timeline.
		AppRun.waitUntil(screen::isFinishing);
	}

	/**
	 * Registers another user on this device and returns the account; register the user under test after it.
	 */
	private static AccountDto otherAccount(String email) throws Exception {
		// Leaves this account as the current user; its uid is read from pref, and the full account
		// is fetched from the account service off the main thread.
		AppRun.registerByEmail(backend, email);
		String uid = CurryManagers.pref.getUid();
		return AppRun.inBackground(() -> CurryManagers.accountService.listAccountsByUids(Collections.singletonList(uid)).get(0));
	}

	private static Account.FriendState state(AccountDto account) {
		// Returns null while the account has no local friend row, so callers polling on the state
		// keep waiting.
		Account local = CurryManagers.friendManager.findFriendByFriendId(account.getUid());
		return local == null ? null : local.getFriendState();
	}

	private static boolean notified(String title) {
		for (Notification notification : shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			// String.valueOf turns a missing title into the text null rather than throwing, so
			// notifications without a title simply do not match.
			if (title.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
				return true;
			}
		}
		return false;
	}

	/** The pending requests list, laid out once it has loaded. */
	private static RecyclerView pending() throws Exception {
		// Opens a fresh pending list for the current user on each call and waits for at least one
		// row, so it only returns once a request is stored.
		Activity screen = open(new FriendListActivity.CreateIntent(RuntimeEnvironment.getApplication(), FriendListActivity.ListFriendState.PENDING));
		RecyclerView list = (RecyclerView) screen.findViewById(R.id.friendRecyclerView);
		AppRun.waitUntil(() -> list.getAdapter().getItemCount() > 0);
		layOut(list);
		return list;
	}

	private static void installMessenger(String packageName, String label) {
		Application application = (Application) RuntimeEnvironment.getApplication();
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(application.getPackageManager()).installPackage(info);
		// installPackage makes the package known, and the activity with its filter lets an
		// ACTION_SEND intent for text/plain resolve to it.
		ComponentName share = new ComponentName(packageName, packageName + ".ShareActivity");
		shadowOf(application.getPackageManager()).addActivityIfNotPresent(share);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// addDataType declares a checked exception even for a fixed type, so it is rethrown
		// unchecked and the helper needs no throws clause.
		try {
			filter.addDataType("text/plain");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			throw new IllegalStateException(e);
		}
		shadowOf(application.getPackageManager()).addIntentFilterForActivity(share, filter);
	}

	private static Activity open(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// The class comes from the intent's component, so intents passed here must name an
		// explicit activity; 100 ms of settling lets loading at start-up begin, and started
		// intents are left in place.
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		AppRun.settle(100);
		return activity;
	}

	private static void layOut(View view) {
		// An exact 480x8000 pixel size gives long lists room to bind many rows in a single layout
		// pass.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 8000);
	}

	/**
	 * The row at position, scrolled to and laid out.
	 */
	private static View row(RecyclerView list, int position) {
		// Scrolling first brings a distant position into the laid-out window; if its holder were
		// not bound, findViewHolderForAdapterPosition would return null and itemView would throw.
		list.scrollToPosition(position);
		layOut(list);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	private static Intent nextStarted() throws Exception {
		// A one-slot array lets the lambda keep the intent it polled, since a lambda cannot assign
		// a local variable; waitUntil keeps calling until some activity has been started.
		Intent[] next = new Intent[1];
		AppRun.waitUntil(() -> (next[0] = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}
}
