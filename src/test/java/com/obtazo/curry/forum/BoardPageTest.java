/*
 * Exercises the forum board page and the screens reached from it, against the test backend. Each
 * test registers an account, creates or joins a board, and opens ArticleListActivity or a
 * share-link activity through Robolectric. It then follows the chain of started activities,
 * handing results back by hand with ForumScreens.returnResult. Backend state is confirmed
 * afterwards through CurryManagers.forumDaemon, while toasts, visible texts and started intents
 * check the screen. openJoined, joinAs and menu prepare the page, the join screen and the options
 * menu, and decode reads a QR bitmap back to text with ZXing.
 */
package com.obtazo.curry.forum;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.IAnalyticsService;
import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.curry.qrcode.view.BarcodeScannerActivity;
import com.obtazo.curry.qrcode.QrCodeActivity;
import com.obtazo.curry.timeline.TimelineActivity;
import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.start.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A board page shows the board and its articles, and a finger on the
 * user's own member line opens his timeline; a visitor joins with
 * an alias and icon and checks in once; a board's share link opens its invite, whose join opens the
 * board, and a link to no board closes; its share
 * text invites with the share link and promote code; its details show the code and QR and let a
 * member leave; the QR holds the share link and a scanned link opens that board's invite (one to
 * no board is refused); its creator edits the description.
 */
public class BoardPageTest extends AppTest {

	/**
	 * Runs before every test so each starts from the same device setup: no Play services, start
	 * permissions granted.
	 */
	@Before
	public void device() {
		AppRun.withoutPlayServices();
		AppRun.grantStartPermissions();
	}

	@Test
	public void boardPageShowsBoardAndArticlesWithoutCreatorItemsForMember() throws Exception {
		AppRun.registerByEmail(backend, "astronomer@example.com");
		ForumBoardDto board = ForumScreens.joinNewBoard(backend, "Astronomers", "Galileo");
		ForumScreens.post(board, "Comet tonight", "Look up at nine");

		// Opened by id, as notifications do.
		ArticleListActivity page = Robolectric.buildActivity(ArticleListActivity.class,
				ArticleListActivity.CreateIntent.of(RuntimeEnvironment.getApplication(), board.getId(), IAnalyticsService.ForumBoardFrom.favorite)).setup().get();
		View root = page.getWindow().getDecorView();
		ForumScreens.waitForRow(root, "Comet tonight");
		ForumScreens.waitFor(() -> AppRun.visibleTexts(root).contains("2 members"), "the member count");
		ForumScreens.waitFor(() -> ForumScreens.rowTexts(root).contains("like:0 - reported:0/2 = 0"), "the author's credit");
		// Loading the board by id must not show the generic invalid-request toast.
		assertFalse(ShadowToast.showedToast("Invalid request"));
		assertFalse("only moderators edit a board", menu(page).findItem(R.id.editBoardItem).isVisible());

		ForumScreens.tap(root, "Comet tonight");
		// This consumes the article page's start, so the timeline check below reads the next
		// start.
		assertEquals(ArticleReplyListActivity.class.getName(), ForumScreens.nextStarted().getComponent().getClassName());

		// A finger on the user's own member line in the header opens his timeline in the board.
		ForumScreens.waitFor(() -> page.findViewById(R.id.checkInBtn).isShown(), "the member line");
		// A touch is sent with fingerTap rather than performClick, so it goes through the view's
		// touch handling.
		ForumScreens.fingerTap(page, page.findViewById(R.id.joinStatusRootLayout));
		// A one-element array lets the polling lambda keep the intent it found, since a lambda
		// cannot assign a local variable.
		Intent[] timeline = new Intent[1];
		ForumScreens.waitFor(() -> (timeline[0] = ForumScreens.nextStarted()) != null, "the timeline");
		assertEquals(TimelineActivity.class.getName(), timeline[0].getComponent().getClassName());
		assertEquals(CurryManagers.pref.getUid(), timeline[0].getStringExtra("uid"));
		assertEquals(board.getId(), timeline[0].getStringExtra("boardId"));
	}

	@Test
	public void visitorJoinsWithAliasThenChecksInOncePerBoard() throws Exception {
		AppRun.registerByEmail(backend, "visitor50@example.com");
		// The board is created directly in the backend under another owner, so this user arrives
		// as a visitor and the join button is shown.
		String boardId = backend.forum().createBoard("owner-of-Hikers", "Hikers", "", ForumScreens.ICON, "c1", null).id;
		ForumBoardDto board = AppRun.await(CurryManagers.forumDaemon.findForumBoardById(boardId), 10000);
		ArticleListActivity page = openJoined(board);
		View joinButton = page.findViewById(R.id.joinGuildBtn);
		assertTrue(joinButton.isShown());

		joinButton.performClick();
		ActionBoardActivity join = ForumScreens.startedActivity(ActionBoardActivity.class);
		EditText nickname = (EditText) join.findViewById(R.id.guildNicknameEditText);
		if (!nickname.isShown()) {
			// A first join explains boards before asking for the alias.
			join.findViewById(R.id.positive).performClick();
		}
		// A single space counts as blank: the join screen shows the require_nickname error on its
		// input layout.
		nickname.setText(" ");
		join.findViewById(R.id.positive).performClick();
		assertEquals("a blank alias is refused", join.getString(R.string.require_nickname),
				String.valueOf(((android.support.design.widget.TextInputLayout) join.findViewById(R.id.guildNicknameInputLayout)).getError()));
		joinAs(join, "Wanderer");
		ForumScreens.returnResult(page, join);
		View checkIn = page.findViewById(R.id.checkInBtn);
		// Once the join screen's result reaches the page, it reloads, and the check-in button
		// appears for a member.
		ForumScreens.waitFor(checkIn::isShown, "the check-in button of a member");
		// The stored alias is read back by board id and the current uid and must match the alias
		// typed.
		assertEquals("Wanderer", AppRun.await(CurryManagers.forumDaemon.findForumBoardMember(boardId, CurryManagers.pref.getUid()), 10000).getMember().getNickname());

		// The day's first check-in counts, the second does not.
		checkIn.performClick();
		ForumScreens.waitFor(() -> "Checked in".equals(ShadowToast.getTextOfLatestToast()), "checked in");
		checkIn.performClick();
		ForumScreens.waitFor(() -> "You already checked in today".equals(ShadowToast.getTextOfLatestToast()), "a second check-in refused");
	}

	@Test
	public void shareLinkOpensInviteWhoseJoinOpensBoard() throws Exception {
		AppRun.registerByEmail(backend, "invitee55@example.com");
		String boardId = backend.forum().createBoard("owner-of-Kayakers", "Kayakers", "Paddles up", ForumScreens.ICON, "c1", null).id;
		// The last path segment of the share link is the board id; the share activity resolves it
		// and starts the invite.
		android.app.Activity share = Robolectric.buildActivity(SecureBoardShareActivity.class,
				new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://share.example/g/" + boardId))).setup().get();
		BoardInviteActivity invite = ForumScreens.startedActivity(BoardInviteActivity.class);
		// The invite shows the title, the description and a count of one member before this user
		// joins.
		assertTrue(AppRun.visibleTexts(invite.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("Kayakers", "Paddles up", "1 members")));

		invite.findViewById(R.id.joinBoard).performClick();
		ActionBoardActivity join = ForumScreens.startedActivity(ActionBoardActivity.class);
		joinAs(join, "Paddler");
		// Results go back in reverse order of starting: join to invite, then invite to the share
		// activity, which then starts the board page.
		ForumScreens.returnResult(invite, join);
		ForumScreens.waitFor(invite::isFinishing, "the invite accepted");
		ForumScreens.returnResult(share, invite);
		ArticleListActivity page = ForumScreens.startedActivity(ArticleListActivity.class);
		// The board page's intent must carry the linked board, read back with
		// CreateIntent.findBoardDto.
		assertEquals(boardId, ArticleListActivity.CreateIntent.findBoardDto(page.getIntent()).get().getId());
		assertTrue(AppRun.await(CurryManagers.forumDaemon.getJoinStatus(boardId), 10000).isJoined());
		ForumScreens.waitFor(share::isFinishing, "the link handled");

		android.app.Activity unknown = Robolectric.buildActivity(SecureBoardShareActivity.class,
				new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://share.example/g/no-such-board"))).setup().get();
		// A link to no board finishes the share activity, and the invalid-request toast must not
		// appear.
		ForumScreens.waitFor(unknown::isFinishing, "a link to no board closed");
		assertFalse(ShadowToast.showedToast("Invalid request"));
	}

	@Test
	public void shareTextInvitesWithLinkAndCode() throws Exception {
		AppRun.registerByEmail(backend, "sharer52@example.com");
		ForumBoardDto board = ForumScreens.joinNewBoard(backend, "Bakers", "Crumb");
		ArticleListActivity page = openJoined(board);

		// Tapping the share text first shows an information dialog. Its positive button must be
		// pressed and its result returned before the chooser starts.
		page.findViewById(R.id.shareTextView).performClick();
		CustomDialogActivity info = ForumScreens.startedActivity(CustomDialogActivity.class);
		info.findViewById(R.id.positive).performClick();
		ForumScreens.returnResult(page, info);
		Intent[] chooser = new Intent[1];
		ForumScreens.waitFor(() -> (chooser[0] = ForumScreens.nextStarted()) != null, "the share chooser");

		String text = ((Intent) chooser[0].getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		String code = AppRun.await(CurryManagers.forumDaemon.acquireBoardPromoteCode(board.getId()), 10000).getCode();
		assertEquals("[Games] Bakers https://share.example/g/" + board.getId() + " Invite code: " + code, text);
	}

	@Test
	public void detailsShowCodeAndQrAndLetMemberLeave() throws Exception {
		AppRun.registerByEmail(backend, "climber53@example.com");
		// A second board is joined and then left, so it exists for the scanned-link check while
		// the user is not its member.
		ForumBoardDto other = ForumScreens.joinNewBoard(backend, "Skaters", "Ollie");
		AppRun.await(CurryManagers.forumDaemon.leaveBoard(other), 10000);
		ForumBoardDto board = ForumScreens.joinNewBoard(backend, "Climbers", "Belay");
		ArticleListActivity page = openJoined(board);

		page.onOptionsItemSelected(menu(page).findItem(R.id.showBoardDetailItem));
		BoardDetailActivity details = ForumScreens.startedActivity(BoardDetailActivity.class);
		String code = AppRun.await(CurryManagers.forumDaemon.acquireBoardPromoteCode(board.getId()), 10000).getCode();
		TextView inviteCode = (TextView) details.findViewById(R.id.inviteCode);
		// Polls until the shown invite code equals the promote code the daemon returns for this
		// board.
		ForumScreens.waitFor(() -> code.equals(inviteCode.getText().toString()), "the invite code");
		assertTrue(AppRun.visibleTexts(details.getWindow().getDecorView()).contains("owner-of-Climbers"));

		// The QR holds the share link; a scanned link of another board opens its invite.
		assertTrue(details.findViewById(R.id.inviteQrCode).isShown());
		details.findViewById(R.id.inviteQrCode).performClick();
		QrCodeActivity qr = ForumScreens.startedActivity(QrCodeActivity.class);
		// The QR bitmap is the background of the qrCode view, and decoding it must give exactly
		// the board's share link.
		assertEquals("https://share.example/g/" + board.getId(), decode(((BitmapDrawable) qr.findViewById(R.id.qrCode).getBackground()).getBitmap()));
		qr.findViewById(R.id.openBarcodeScanner).performClick();
		Intent[] scanner = new Intent[1];
		ForumScreens.waitFor(() -> (scanner[0] = ForumScreens.nextStarted()) != null, "the scanner");
		assertEquals(BarcodeScannerActivity.class.getName(), scanner[0].getComponent().getClassName());
		// The scanner result is delivered by hand through the shadow with a link to the board that
		// was left. The QR screen then starts that board's invite, carrying it as the
		// forumBoardDto extra.
		shadowOf(qr).receiveResult(scanner[0], android.app.Activity.RESULT_OK,
				new Intent().putExtra(BarcodeScannerActivity.SCANNED_TEXT_RESULT_KEY, "https://share.example/g/" + other.getId()));
		Intent[] invite = new Intent[1];
		ForumScreens.waitFor(() -> (invite[0] = ForumScreens.nextStarted()) != null, "the scanned board's invite");
		assertEquals("Skaters", ((ForumBoardDto) invite[0].getSerializableExtra("forumBoardDto")).getTitle());
		// The same scanner intent is reused for a second result; a link to no board makes the QR
		// screen show the could-not-be-read toast.
		shadowOf(qr).receiveResult(scanner[0], android.app.Activity.RESULT_OK,
				new Intent().putExtra(BarcodeScannerActivity.SCANNED_TEXT_RESULT_KEY, "https://share.example/g/no-such-board"));
		ForumScreens.waitFor(() -> "The QR code could not be read".equals(ShadowToast.getTextOfLatestToast()), "a scanned link to no board refused");

		// Leaving takes the ticked confirmation.
		details.findViewById(R.id.quitGuildButton).performClick();
		LeaveBoardActivity leave = ForumScreens.startedActivity(LeaveBoardActivity.class);
		assertFalse(leave.findViewById(R.id.acceptBtn).isEnabled());
		leave.findViewById(R.id.checkBox).performClick();
		assertTrue(leave.findViewById(R.id.acceptBtn).isEnabled());
		leave.findViewById(R.id.acceptBtn).performClick();
		ForumScreens.waitFor(leave::isFinishing, "leaving");
		// Leave's result goes back to the details screen, which must then finish, and the daemon's
		// join status must report that the user is not joined.
		ForumScreens.returnResult(details, leave);
		ForumScreens.waitFor(details::isFinishing, "the details closed after leaving");
		assertFalse(AppRun.await(CurryManagers.forumDaemon.getJoinStatus(board.getId()), 10000).isJoined());
	}

	@Test
	public void creatorEditsDescription() throws Exception {
		AppRun.registerByEmail(backend, "founder57@example.com");
		// createOwnBoard makes this user the creator, and the edit item is visible to them, unlike
		// the member in the first test.
		ForumBoardDto board = ForumScreens.createOwnBoard(backend, "Potters");
		ArticleListActivity page = openJoined(board);

		Menu menu = menu(page);
		assertTrue(menu.findItem(R.id.editBoardItem).isVisible());
		page.onOptionsItemSelected(menu.findItem(R.id.editBoardItem));
		EditBoardActivity edit = ForumScreens.startedActivity(EditBoardActivity.class);
		// The edit screen starts filled with the board's current description.
		assertEquals("All about Potters", ((EditText) edit.findViewById(R.id.boardDescriptionEditText)).getText().toString());
		((EditText) edit.findViewById(R.id.boardDescriptionEditText)).setText("Clay and glaze");
		edit.findViewById(R.id.confirmCreateBoardBtn).performClick();
		ForumScreens.waitFor(edit::isFinishing, "the edit saved");
		assertEquals("Clay and glaze", AppRun.await(CurryManagers.forumDaemon.findForumBoardById(board.getId()), 10000).getDescription());
	}

	/** The page of a board, once the user's join status (and so its share text) is loaded. */
	private static ArticleListActivity openJoined(ForumBoardDto board) throws InterruptedException {
		ArticleListActivity page = Robolectric.buildActivity(ArticleListActivity.class,
				ArticleListActivity.CreateIntent.of(RuntimeEnvironment.getApplication(), board, IAnalyticsService.ForumBoardFrom.favorite)).setup().get();
		// Polls for the listener rather than waiting a fixed time; the articles may still be
		// loading when the page is returned.
		ForumScreens.waitFor(() -> page.findViewById(R.id.shareTextView).hasOnClickListeners(), "the board's join status");
		return page;
	}

	/** Fills in the join screen's alias and icon (after the first join's explanation) and joins. */
	private static void joinAs(ActionBoardActivity join, String alias) throws Exception {
		EditText nickname = (EditText) join.findViewById(R.id.guildNicknameEditText);
		// A hidden alias field means the explanation page is showing, and one press of positive
		// moves past it.
		if (!nickname.isShown()) {
			join.findViewById(R.id.positive).performClick();
		}
		nickname.setText(alias);
		// The icon is supplied through the same picture answer the gallery uses; positive then
		// submits alias and icon, and the method returns once the join screen finishes.
		join.findViewById(R.id.selectAliasIconView).performClick();
		ForumScreens.answerWithPicture(join);
		join.findViewById(R.id.positive).performClick();
		ForumScreens.waitFor(join::isFinishing, "joined");
	}

	/** The page's options menu as it builds it. */
	private static Menu menu(ArticleListActivity page) {
		Menu menu = new RoboMenu(page);
		// Calling onCreateOptionsMenu directly fills the RoboMenu, so item visibility set by the
		// activity can be checked.
		page.onCreateOptionsMenu(menu);
		return menu;
	}

	private static String decode(Bitmap bitmap) throws Exception {
		// Copies the ARGB pixels row by row, with a stride equal to the width, into the layout
		// RGBLuminanceSource expects.
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
		// HybridBinarizer turns luminance into black and white; QRCodeReader throws when it finds
		// no code, which fails the test.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
	}
}
