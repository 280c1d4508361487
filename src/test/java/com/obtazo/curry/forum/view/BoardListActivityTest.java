/*
 * Seeds two boards in category c1, one owned by the registered user and one by another uid, reads
 * the explore categories through forumDaemon, and opens BoardListActivity with the first
 * category's intent as a home tap would. It then walks every adapter position, laying the list out
 * each time so the holder is bound, and collects titles from board rows only while checking that
 * each title is also visible. The titles must come out as Dragon Riders then Space Miners. The
 * Dragon Riders holder is then clicked, and the started intent must target ArticleListActivity
 * carrying that board.
 */
package com.obtazo.curry.forum.view;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.IAnalyticsService;
import com.obtazo.curry.forum.ArticleListActivity;
import com.obtazo.curry.forum.BoardListAdapter;
import com.obtazo.curry.model.forum.BoardCategoryExploreDto;
import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.start.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tapping a category on the explore tab lists that category's boards; a board opens its
 * board page.
 */
public class BoardListActivityTest extends AppTest {

	@Test
	public void categoryTapListsItsBoardsAndOpensOne() throws Exception {
		AppRun.grantStartPermissions();
		AppRun.registerByEmail(backend, "boards@example.com");
		String uid = CurryManagers.pref.getUid();
		backend.forum().createBoard(uid, "Dragon Riders", "We ride dragons", null, "c1", null);
		// Both boards share one category code, so a single category is expected to list both of
		// them.
		backend.forum().createBoard("other", "Space Miners", "", null, "c1", null);

		// The category as the explore tab has it, handed over as its category tap does.
		List<BoardCategoryExploreDto> explore = AppRun.await(CurryManagers.forumDaemon.listBoardCategoryExploreDtos(0, 10), 10000);
		Intent tap = BoardListActivity.CreateIntent.of(RuntimeEnvironment.getApplication(), explore.get(0).getBoardCategoryFullDto(),
				IAnalyticsService.EnterCategoryFrom.home);
		Activity boardList = Robolectric.buildActivity(BoardListActivity.class, tap).setup().get();

		// The rows as the list shows them, one laid out after the other.
		RecyclerView recyclerView = (RecyclerView) boardList.findViewById(R.id.recyclerView);
		// The adapter may be set or filled after setup, so this waits for at least one item before
		// iterating.
		AppRun.waitUntil(() -> recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() > 0);
		List<String> titles = new ArrayList<String>();
		BoardListAdapter.BoardViewHolder dragonRiders = null;
		for (int position = 0; position < recyclerView.getAdapter().getItemCount(); position++) {
			// Each position is scrolled to and laid out at 480x2000 pixels so its holder is bound;
			// without that, findViewHolderForAdapterPosition can return null.
			recyclerView.scrollToPosition(position);
			recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
			recyclerView.layout(0, 0, 480, 2000);
			RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
			// A holder of any other type, or null, fails instanceof and is skipped, so titles
			// holds only board rows, in list order.
			if (holder instanceof BoardListAdapter.BoardViewHolder) {
				titles.add(((BoardListAdapter.BoardViewHolder) holder).getBoard().getForumBoardDto().getTitle());
				assertTrue(AppRun.visibleTexts(holder.itemView).contains(titles.get(titles.size() - 1)));
				if (titles.get(titles.size() - 1).equals("Dragon Riders")) {
					dragonRiders = (BoardListAdapter.BoardViewHolder) holder;
				}
			}
		}
		// This checks the order of the boards as well as which boards appear.
		assertEquals(Arrays.asList("Dragon Riders", "Space Miners"), titles);

		// A tap on a row opens that board's page.
		shadowOf((Application) RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// dragonRiders would be null here if no row had that title, but the title assertion above
		// already fails in that case.
		dragonRiders.itemView.performClick();
		Intent next = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ArticleListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Dragon Riders", ArticleListActivity.CreateIntent.findBoardDto(next).get().getTitle());
	}
}
