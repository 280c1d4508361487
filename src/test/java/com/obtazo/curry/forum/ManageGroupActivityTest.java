/*
 * Drives the moderators screen end to end: a registered user creates a board, a second account
 * joins it and is made moderator through forumDaemon, and then ManageGroupActivity is built for
 * that board. The pager's first page holds the moderator list, which is checked by row count and
 * row text. A remove click followed by the dialog's positive button must shrink both the list and
 * the stored board's moderators to the creator alone. The second page is then checked for the
 * board title, and every wait polls through AppRun because loading happens off the test thread.
 */
package com.obtazo.curry.forum;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.start.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The creator's moderators screen lists the board's moderators, removes one on
 * confirmation, and its info tab shows the board.
 */
public class ManageGroupActivityTest extends AppTest {

	@Test
	public void creatorListsRemovesModeratorsAndSeesInfo() throws Exception {
		AppRun.grantStartPermissions();
		AppRun.registerByEmail(backend, "moderators@example.com");
		// The board is created under the registered user's uid, and the test expects that creator
		// to be listed as a moderator and to remain one after the removal.
		String boardId = backend.forum().createBoard(CurryManagers.pref.getUid(), "Castle Builders", "Stone by stone", null, "c1", null).id;
		// Joins a second account so the board has a member to promote; its nickname is the text
		// that row 1 is later expected to show.
		backend.forum().join("helper-uid", boardId, "Helper", null);
		// Waits up to 10 seconds for the moderator change, so the screen opens with both
		// moderators already stored.
		AppRun.await(CurryManagers.forumDaemon.addBoardModerator(boardId, "helper-uid"), 10000);

		ManageGroupActivity activity = Robolectric.buildActivity(ManageGroupActivity.class,
				ManageGroupActivity.CreateIntent.of(RuntimeEnvironment.getApplication(), boardId)).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// The pager builds its pages after setup, so this polls until page 0 exists, holds its
		// list, and that list has loaded a row; reading the view earlier could give null.
		AppRun.waitUntil(() -> pager.getChildCount() > 0 && pager.getChildAt(0).findViewById(R.id.recyclerView) != null
				&& ((RecyclerView) pager.getChildAt(0).findViewById(R.id.recyclerView)).getAdapter().getItemCount() > 0);
		RecyclerView moderators = (RecyclerView) pager.getChildAt(0).findViewById(R.id.recyclerView);
		// The creator plus the helper make 2 rows, with the helper expected at position 1.
		assertEquals(2, moderators.getAdapter().getItemCount());
		View helperRow = row(moderators, 1);
		assertTrue(AppRun.visibleTexts(helperRow).toString(), AppRun.visibleTexts(helperRow).contains("Helper"));

		// Remove the helper and confirm.
		helperRow.findViewById(R.id.removeBtn).performClick();
		// getLatestDialog returns the most recently shown dialog, which is the confirmation the
		// remove click just raised.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Removal runs asynchronously, so the stored board is read only once the list has dropped
		// to 1 row.
		AppRun.waitUntil(() -> moderators.getAdapter().getItemCount() == 1);
		List<String> remaining = AppRun.await(CurryManagers.forumDaemon.findForumBoardById(boardId), 10000).getModerators().stream()
				.map(alias -> alias.getUid()).collect(java.util.stream.Collectors.toList());
		assertEquals(java.util.Collections.singletonList(CurryManagers.pref.getUid()), remaining);

		// The info tab.
		pager.setCurrentItem(1);
		// Page 1 is created after setCurrentItem, so this waits until it exists and shows the
		// board title.
		AppRun.waitUntil(() -> pager.getChildCount() > 1 && AppRun.visibleTexts(pager.getChildAt(1)).contains("Castle Builders"));
		View info = pager.getChildAt(1);
		assertTrue(AppRun.visibleTexts(info).toString(), AppRun.visibleTexts(info).contains("Castle Builders"));
		assertFalse(AppRun.visibleTexts(info).isEmpty());
	}

	/** The row at position, laid out as the list shows it. */
	private static View row(RecyclerView list, int position) {
		// Scrolls, then measures and lays the list out at 480x2000 pixels so the holder at that
		// position is bound; without the layout pass findViewHolderForAdapterPosition can return
		// null, and then itemView would throw.
		list.scrollToPosition(position);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}
}
