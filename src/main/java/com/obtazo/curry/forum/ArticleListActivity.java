/*
 * Shows one forum board as a screen with a collapsing header, a tab pager (article list and chat
 * rooms), a floating create-article button and an options menu. The board comes from the launching
 * intent, either as a ready DTO or as an id that is fetched; nothing else is built until it
 * arrives. The `forumBoardDto` field is the shared state: `updateJoinAndBoardStatus` refreshes
 * join status and membership, optionally re-fetches the board, then `updateBoardState` redraws the
 * title, member count and menu. Board-update broadcasts and the join, check-in, alias and detail
 * flows all funnel back into that same refresh path.
 */
package com.obtazo.curry.forum;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.facebook.appevents.AppEventsLogger;
import com.obtazo.curry.BaseActivity;
import com.obtazo.curry.BaseFragmentActivity;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.AnalyticsServices;
import com.obtazo.curry.analytics.IAnalyticsService;
import com.obtazo.curry.forum.model.ForumEvent;
import com.obtazo.curry.forum.view.JoinStatusVm;
import com.obtazo.curry.forum.widget.AppbarOffsetChangeAlphaListener;
import com.obtazo.curry.forum.widget.GuildJoinStatusView;
import com.obtazo.curry.group.GuildChatGroupListFragment;
import com.obtazo.curry.home.TitleTabFragmentsFactory;
import com.obtazo.curry.home.TitleTabPagerAdapter;
import com.obtazo.curry.model.exp.ExpReportDto;
import com.obtazo.curry.model.forum.BoardCategoryI18nDto;
import com.obtazo.curry.model.forum.BoardPromoteCodeDto;
import com.obtazo.curry.model.forum.ForumAbuseReason;
import com.obtazo.curry.model.forum.ForumArticleDto;
import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.curry.model.forum.ForumBoardMemberDto;
import com.obtazo.curry.model.forum.SecureBoardShareDto;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.util.ExpAnimationUtil;
import com.obtazo.curry.util.ImageUtils;
import com.obtazo.curry.util.Optional;
import com.obtazo.curry.util.ToolBarUtil;
import com.obtazo.curry.util.animation.CurryAnimationUtil;
import com.obtazo.future.Futures;
import com.obtazo.future.IFuture;
import com.obtazo.volley.toolbox.ImageLoader;
import com.obtazo.volley.toolbox.RoundedNetworkImageView;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class ArticleListActivity extends BaseFragmentActivity {

	/**
	 * Tab positions in the pager equal the constants' declaration order, because the factory
	 * indexes `getAvailable()` and the tab listener indexes `values()`; reordering constants
	 * reorders both tabs and fragments together.
	 */
	public enum ArticleListTab {
		ARTICLE_LIST_TAB(R.string.article_list_tab) {
			@Override
			Fragment createFragment(ForumBoardDto forumBoardDto, ForumArticleDto articleDto, IAnalyticsService.ForumBoardFrom from) {
				// Arguments use the same keys that `CreateIntent`'s Bundle readers look up, so the
				// fragment can read them with `findBoardDto(Bundle)`, `findArticleDto(Bundle)` and
				// `getFrom(Bundle)`; `articleDto` may be null here.
				ArticleListFragment tabFragment = new ArticleListFragment();
				Bundle data = new Bundle();
				data.putSerializable("BOARD_DTO", forumBoardDto);
				data.putSerializable("ARTICLE_DTO", articleDto);
				data.putSerializable("from", from);
				tabFragment.setArguments(data);
				return tabFragment;
			}
		},
		CHATS_ROOM(R.string.guild_chat_chat_room_tab) {

			@Override
			Fragment createFragment(ForumBoardDto forumBoardDto, ForumArticleDto articleDto, IAnalyticsService.ForumBoardFrom from) {
				// The chat tab receives only the board and the analytics source; the article DTO
				// is not passed on.
				GuildChatGroupListFragment tabFragment = new GuildChatGroupListFragment();
				tabFragment.setForumBoardArgument(forumBoardDto, from);
				return tabFragment;
			}
		};

		/**
		 * Returns every constant; `getPosition` relies on this array's order matching `values()`,
		 * which the tab listener uses.
		 */
		public static ArticleListTab[] getAvailable() {
			return ArticleListTab.values();
		}

		/**
		 * String resource id, resolved against a Context only when a title is requested.
		 */
		private int titleId;

		ArticleListTab(int titleId) {
			this.titleId = titleId;
		}

		public String getTitle(Context context) {
			return context.getString(titleId);
		}

		abstract Fragment createFragment(ForumBoardDto forumBoardDto, ForumArticleDto articleDto, IAnalyticsService.ForumBoardFrom from);
	}

	/**
	 * Writes and reads the extras this activity understands; the key strings here must stay
	 * identical to those used in `createFragment` and `onLoggedInCreate`.
	 */
	public static class CreateIntent {

		public static Optional<ForumBoardDto> findBoardDto(Bundle data) {
			return Optional.fromNullable((ForumBoardDto) data.getSerializable("BOARD_DTO"));
		}

		public static Optional<String> finalBoardId(Bundle data) {
			return Optional.fromNullable(data.getString("BOARD_ID"));
		}

		public static Optional<ForumArticleDto> findArticleDto(Bundle data) {
			return Optional.fromNullable((ForumArticleDto) data.getSerializable("ARTICLE_DTO"));
		}

		/**
		 * Returns null when the "from" key is absent, since `getSerializable` yields null for a
		 * missing key.
		 */
		public static IAnalyticsService.ForumBoardFrom getFrom(Bundle data) {
			return (IAnalyticsService.ForumBoardFrom) data.getSerializable("from");
		}

		public static Optional<ForumBoardDto> findBoardDto(Intent intent) {
			return Optional.fromNullable((ForumBoardDto) intent.getSerializableExtra("BOARD_DTO"));
		}

		public static Optional<String> finalBoardId(Intent intent) {
			return Optional.fromNullable(intent.getStringExtra("BOARD_ID"));
		}

		/**
		 * Defaults to false, so only intents built by `fromBoardList` report true.
		 */
		public static boolean isFromBoardList(Intent intent) {
			return intent.getBooleanExtra("fromBoardList", false);
		}

		/**
		 * Carries only the id, so the activity must fetch the board over the network in
		 * `loadForumBoardDtoIfRequired` before showing anything.
		 */
		public static Intent of(Context context, String boardId, IAnalyticsService.ForumBoardFrom from) {
			Intent intent = new Intent(context, ArticleListActivity.class);
			intent.putExtra("BOARD_ID", boardId);
			intent.putExtra("from", from);
			return intent;
		}

		/**
		 * Carries the full DTO, so the activity can build its UI without a fetch.
		 */
		public static Intent of(Context context, ForumBoardDto boardDto, IAnalyticsService.ForumBoardFrom from) {
			Intent intent = new Intent(context, ArticleListActivity.class);
			intent.putExtra("BOARD_DTO", boardDto);
			intent.putExtra("from", from);
			return intent;
		}

		public static Intent fromBoardList(Context context, ForumBoardDto boardDto, IAnalyticsService.ForumBoardFrom from) {
			Intent intent = new Intent(context, ArticleListActivity.class);
			intent.putExtra("BOARD_DTO", boardDto);
			intent.putExtra("from", from);
			intent.putExtra("fromBoardList", true);
			return intent;
		}

	}

	private static final int JOIN_GUILD_CODE = 1;

	/**
	 * Null until the board loads, then replaced by each refresh; the options menu and the
	 * broadcast receiver check for null because they can run before loading finishes.
	 */
	private ForumBoardDto forumBoardDto;
	private ForumArticleDto articleDto;
	private IAnalyticsService.ForumBoardFrom from;

	/**
	 * Null until the first join-status fetch completes; invite, check-in and the board-detail menu
	 * item do nothing while it is null.
	 */
	private JoinStatusVm joinStatusVm;
	private ForumBoardMemberDto forumBoardMemberDto;
	private GuildJoinStatusView guildJoinStatusView;

	private Toolbar toolBar;
	private CollapsingToolbarLayout collapsingToolbarLayout;
	/**
	 * Kept only so `onDestroy` can recycle the blurred cover bitmap.
	 */
	private Bitmap blurredBitmap;

	private Menu menu;

	private FloatingActionButton fab;
	private TextView guildTitleTextView;
	private TextView guildFollowersTextView;

	private CoordinatorLayout coordinatorLayout;

	/**
	 * Created in `initAppbar`; the cover-image callback and menu creation both call into it, so
	 * they depend on `initAppbar` having run first.
	 */
	AppbarOffsetChangeAlphaListener appbarOffsetChangeAlphaListener;

	@Override
	protected void beforeOnCreate() {
		// On Lollipop and later, the content is laid out under the status bar; the collapsing
		// layout's status-bar scrim then paints that area.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}
	}

	@Override
	protected void onLoggedInCreate(Bundle savedInstanceState) {

		setContentView(R.layout.activity_article_list);
		// May be null; it is only forwarded to the article tab fragment.
		articleDto = (ForumArticleDto) getIntent().getSerializableExtra("ARTICLE_DTO");
		from = (IAnalyticsService.ForumBoardFrom) getIntent().getSerializableExtra("from");

		coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

		// Every view setup waits for the board; if the intent has neither a DTO nor an id, the
		// error path below shows the exception's message instead.
		loadForumBoardDtoIfRequired().consume(boardDto -> {
			forumBoardDto = boardDto;

			// forum dto is loaded
			initTabs();
			// `initToolbar` must precede `initAppbar`, because the app bar listener is constructed
			// with the `toolBar` field.
			initToolbar();
			initCollapsingToolbarLayout();
			initAppbar();
			initFab();

			RoundedNetworkImageView guildIconImageView = (RoundedNetworkImageView) findViewById(R.id.guildIconImageView);
			guildIconImageView.setImageUrl(boardDto.getIconThumbnailUrl().getOriginal(), CurryManagers.imageLoader);

			final ImageView guildCoverImageView = (ImageView) findViewById(R.id.guildCoverImageView);
			// The same icon URL is loaded again as a full-colour bitmap to produce the blurred
			// header cover.
			CurryManagers.imageLoader.get(boardDto.getIconThumbnailUrl().getOriginal(), Bitmap.Config.ARGB_8888, new ImageLoader.ImageListener() {
				@Override
				public void onErrorResponse(VolleyError error) {

				}

				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
					Bitmap bitmap = response.getBitmap();
					if (bitmap != null) {
						// The blurred copy is stored in a field so it can be recycled when the
						// activity is destroyed.
						blurredBitmap = ImageUtils.getBlurredBitmap(bitmap, ArticleListActivity.this, false);
						guildCoverImageView.setImageBitmap(blurredBitmap);
						// The average colour of the icon is computed off the UI thread, inverted
						// for contrast, and handed to the app bar listener as the default icon
						// colour; `addToSession` ties this future to the activity's session.
						addToSession(Futures.async(() -> {
							return ImageUtils.getRevertContrastColor(ImageUtils.getAverageColor(response.getBitmap()));
						})).consume(color -> appbarOffsetChangeAlphaListener.setIconDefaultColor(color));
					}
				}
			});

			guildJoinStatusView = (GuildJoinStatusView) findViewById(R.id.forumJoinStatusView);
			guildTitleTextView = (TextView) findViewById(R.id.guildTitleTextView);
			guildFollowersTextView = (TextView) findViewById(R.id.guildFollowersTextView);
			// False because the board was just loaded, so only join status and membership are
			// fetched.
			updateJoinAndBoardStatus(false);
			// The menu callback returned false while the board was null; invalidating now makes it
			// inflate the board menu.
			ActivityCompat.invalidateOptionsMenu(this);

			CurryManagers.forumDaemon.addRecentCategory(forumBoardDto.getBoardCategoryDto().getBoardCategoryId());

		}).consumeError(IllegalArgumentException.class, (e) -> {
			Snackbar.make(findViewById(android.R.id.content), e.getMessage(), Snackbar.LENGTH_LONG).show();
		});
	}

	private void initCollapsingToolbarLayout() {
		collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbarLayout);
		// The header title is disabled so that only the action bar title, set in
		// `updateBoardState`, is shown.
		collapsingToolbarLayout.setStatusBarScrimColor(ContextCompat.getColor(this, R.color.primary));
		collapsingToolbarLayout.setTitleEnabled(false);
	}

	/**
	 * Any result other than CANCEL refreshes status and also re-fetches the board, so values such
	 * as the member count come from the server.
	 */
	final void onClickJoin(View v) {
		CurryManagers.forumDaemon
				.checkJoin(this, forumBoardDto, IAnalyticsService.JoinForumBoardFrom.article_list)
				.consume(joinAction -> {
					if (!joinAction.equals(ForumDaemon.JoinAction.CANCEL)) {
						updateJoinAndBoardStatus(true);
					}
				});
	}

	final void onClickInvite(View v) {
		if (joinStatusVm != null) {
			// The dialog yields a Boolean; null or false means the user did not finish, and no
			// join check or share happens.
			CustomDialogActivity
					.start(this, InviteFriendInfoFragment.class)
					.consume(doned -> {
						if (doned != null && doned) {
							CurryManagers.forumDaemon
									.checkJoin(this, forumBoardDto, IAnalyticsService.JoinForumBoardFrom.share, getString(R.string.join_board_remind_share_group))
									.consume(joinAction -> {
										if (joinAction != ForumDaemon.JoinAction.CANCEL) {
											shareBoard(forumBoardDto);
										}
									});
						}
					});
		}
	}

	final void onClickCheckIn(View v) {
		if (joinStatusVm != null) {
			CurryManagers.forumDaemon.checkInBoard(forumBoardDto.getId()).consume(expReport -> {
				// A report with both karma and points at zero is treated as "already checked in
				// today"; only a non-zero gain plays the experience animation and refreshes
				// status.
				if (expReport.getKarma() == 0 && expReport.getGamilyPoint() == 0) {
					Toast.makeText(this, R.string.warning_already_check_in, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, R.string.check_in_success, Toast.LENGTH_SHORT).show();

					ExpAnimationUtil.showAnim(coordinatorLayout, Collections.singletonList(expReport));
					updateJoinAndBoardStatus(false);
				}
			});
		}
	}

	@Override
	protected BaseActivity.ToolBarStyle getToolBarStyle() {
		return BaseActivity.ToolBarStyle.TOOLBAR;
	}

	public IFuture<Void> updateJoinAndBoardStatus(boolean needReloadBoardDto) {
		// `Futures.wait` combines both requests; the result list keeps argument order, so index 0
		// is the join status and index 1 is the member record.
		IFuture<List<Object>> futureFromServer = Futures.wait(CurryManagers.forumDaemon.getJoinStatus(forumBoardDto.getId()),
				CurryManagers.forumDaemon.findForumBoardMember(forumBoardDto.getId(), CurryManagers.pref.getUid()));

		return addToSession(futureFromServer)
				.flatMap(joinStatusAndBoardMember -> {
					joinStatusVm = (JoinStatusVm) joinStatusAndBoardMember.get(0);
					forumBoardMemberDto = (ForumBoardMemberDto) joinStatusAndBoardMember.get(1);

					// Listeners are reattached on every refresh so they always act on the latest
					// join status.
					findViewById(R.id.shareTextView).setOnClickListener(view -> onClickInvite(view));

					guildJoinStatusView.updateJoinStatus(joinStatusVm, forumBoardMemberDto,
							view -> onClickJoin(view), view -> onClickCheckIn(view));

					// With true the board is fetched again; with false the current DTO is passed
					// through unchanged, so `updateBoardState` runs either way.
					return needReloadBoardDto ?
							CurryManagers.forumDaemon.findForumBoardById(forumBoardDto.getId()) :
							Futures.value(forumBoardDto);
				})
				.consume(boardDto -> {
					forumBoardDto = boardDto;
					updateBoardState();
				});
	}

	private void initFab() {
		fab = (FloatingActionButton) findViewById(R.id.fab);
		// The tag records whether the article tab is active: true here because the first tab is
		// the article list, and the tab listener flips it.
		fab.setTag(true);
		fab.setOnClickListener((view) -> {
			// The user is asked to join first; only a non-CANCEL outcome opens article creation.
			CurryManagers.forumDaemon
					.checkJoin(this, forumBoardDto,
							IAnalyticsService.JoinForumBoardFrom.create_article,
							getString(R.string.join_board_remind_create_article))
					.consume(joinAction -> {
						if (joinAction != ForumDaemon.JoinAction.CANCEL) {
							startActivity(CreateArticleActivity.CreateIntent.of(this, forumBoardDto, IAnalyticsService.CreateArticleFrom.article_list));
						}
					});
		});
	}

	private void updateBoardState() {
		guildTitleTextView.setText(forumBoardDto.getTitle());
		// The member count is turned into a string and formatted into the count resource.
		guildFollowersTextView.setText(getString(R.string.game_member_count, String.valueOf(forumBoardDto.getMemberCount())));
		getSupportActionBar().setTitle(forumBoardDto.getTitle());
		// Rebuilds the menu so moderator and join-dependent items follow the refreshed board.
		invalidateOptionsMenu();
	}

	private void initToolbar() {
		toolBar = (Toolbar) findViewById(R.id.toolBar);
		// Starts with an empty title; `updateBoardState` fills in the board title later.
		ToolBarUtil.initDefaultBackToolbar(this, toolBar, "");
	}

	private void initAppbar() {
		final AppBarLayout appbar = (AppBarLayout) findViewById(R.id.appbar);

		appbarOffsetChangeAlphaListener = new AppbarOffsetChangeAlphaListener(toolBar) {

			@Override
			public void onScroll(int alpha, float proportion) {

				// The incoming alpha is scaled by 1.5 so the scrim becomes opaque before the bar
				// fully collapses; for example, 100 becomes 150 and is used as-is, while 170
				// becomes 255.
				alpha = (int) (alpha * 1.5);

				// Scaled values above 252 use the plain primary colour, which also keeps values
				// above 255 out of `Color.argb`.
				if (alpha > 252) {
					collapsingToolbarLayout.setContentScrimColor(ContextCompat.getColor(ArticleListActivity.this, R.color.primary));
				} else {
					int primary = ContextCompat.getColor(ArticleListActivity.this, R.color.primary);
					collapsingToolbarLayout.setContentScrimColor(Color.argb(alpha, Color.red(primary), Color.green(primary), Color.blue(primary)));
				}
			}
		};
		appbar.addOnOffsetChangedListener(appbarOffsetChangeAlphaListener);
	}

	private void initTabs() {
		// Find the view pager that will allow the user to swipe between fragments
		ViewPager viewPager = (ViewPager) findViewById(R.id.pager);

		// Find the sliding tabs
		TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
		tabLayout.setTabMode(TabLayout.MODE_FIXED);

		TitleTabFragmentsFactory<ArticleListTab> factory = new TitleTabFragmentsFactory<ArticleListTab>() {

			@Override
			public Fragment newInstance(int position) {
				// Fragments are created on demand for a position, each with the current board,
				// article and source.
				return ArticleListTab.getAvailable()[position].createFragment(forumBoardDto, articleDto, from);
			}

			@Override
			public int getCount() {
				return ArticleListTab.getAvailable().length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return ArticleListTab.getAvailable()[position].getTitle(ArticleListActivity.this);
			}

			@Override
			public ArticleListTab getTag(int position) {
				return ArticleListTab.getAvailable()[position];
			}

			@Override
			public int getPosition(ArticleListTab tag) {
				ArticleListTab[] tabs = ArticleListTab.getAvailable();
				// Returns -1 for a tag not found in the array.
				return ArrayUtils.indexOf(tabs, tag);
			}
		};
		TitleTabPagerAdapter<ArticleListTab> adapterViewPager = new TitleTabPagerAdapter<>(getSupportFragmentManager(), factory);
		viewPager.setAdapter(adapterViewPager);
		// Give the TabLayout the ViewPager
		tabLayout.setupWithViewPager(viewPager);
		// Calling super keeps the pager following the selected tab; the override adds showing or
		// hiding of the create-article button.
		tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				super.onTabSelected(tab);
				// Indexes `values()` by tab position, which matches the pager order only because
				// `getAvailable()` returns `values()`.
				ArticleListTab articleListTab = ArticleListTab.values()[tab.getPosition()];
				switch (articleListTab) {
					case ARTICLE_LIST_TAB:
						// The button fades in for the article tab and fades out for chat rooms,
						// with the tag updated to match.
						CurryAnimationUtil.fadeIn(fab);
						fab.setTag(true);
						break;
					case CHATS_ROOM:
						fab.setTag(false);
						CurryAnimationUtil.fadeOut(fab);
				}
			}

			public void onTabUnselected(TabLayout.Tab tab) {
			}

			public void onTabReselected(TabLayout.Tab tab) {
			}

		});

		// Called last, after the pager is attached to the tab layout.
		adapterViewPager.initCustomTabs(tabLayout);
	}

	private IFuture<ForumBoardDto> loadForumBoardDtoIfRequired() {

		IFuture<ForumBoardDto> futureBoardDto;
		// A DTO in the intent wins; otherwise an id triggers a fetch; with neither, a failed
		// future carries an IllegalArgumentException, which `onLoggedInCreate` shows in a
		// Snackbar. For example, an intent from `of(context, boardId, from)` has no DTO and takes
		// the fetch branch.
		Optional<ForumBoardDto> boardDto = CreateIntent.findBoardDto(getIntent());
		if (boardDto.isPresent()) {
			futureBoardDto = Futures.value(boardDto.get());
		} else {
			final Optional<String> boardIdOptional = CreateIntent.finalBoardId(getIntent());
			if (boardIdOptional.isPresent()) {
				futureBoardDto = CurryManagers.forumDaemon.findForumBoardById(boardIdOptional.get());
			} else {
				futureBoardDto = Futures.error(new IllegalArgumentException("need board id or board dto"));
			}
		}
		return futureBoardDto;
	}

	@Override
	protected void onLoggedInResume() {
		super.onLoggedInResume();
		// App-event activation here is paired with deactivation in `onPause`.
		AppEventsLogger.activateApp(this);
	}

	@Override
	protected void onPause() {
		AppEventsLogger.deactivateApp(this);
		super.onPause();
	}

	private void shareBoard(ForumBoardDto boardDto) {
		AnalyticsServices
				.getInstance()
				.shareForumBoard(boardDto.getBoardCategoryDto().getBoardCategoryId(), boardDto.getTitle(), IAnalyticsService.ShareForumBoardFrom.group_page);

		// Three requests run together, and their results come back in argument order: promote
		// code, share link, then localized category.
		addToSession(Futures.wait(CurryManagers.forumDaemon.acquireBoardPromoteCode(boardDto.getId()),
				CurryManagers.forumDaemon.acquireBoardShare(boardDto.getId()),
				CurryManagers.forumDaemon.findCategoryI18n(boardDto.getBoardCategoryDto().getBoardCategoryId())
		)).consume(list -> {
			BoardPromoteCodeDto boardPromoteCodeDto = (BoardPromoteCodeDto) list.get(0);
			SecureBoardShareDto secureBoardShareDto = (SecureBoardShareDto) list.get(1);
			BoardCategoryI18nDto boardCategoryI18nDto = (BoardCategoryI18nDto) list.get(2);
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The share text is formatted from, in order, the category title, the board title, the
			// share URL and the promote code.
			sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_board_text,
					boardCategoryI18nDto.getTitle(),
							boardDto.getTitle(),
					secureBoardShareDto.getUrl(),
					boardPromoteCodeDto.getCode()));
			sendIntent.putExtra("SHARE_FROM_INTERNAL", true);
			// The send intent is wrapped in a chooser so the user picks the target app.
			startActivity(Intent.createChooser(sendIntent, getString(R.string.invite)));
		});
	}

	@Override
	public boolean onLoggedInCreateOptionsMenu(Menu menu) {
		this.menu = menu;
		// Returns false, meaning no menu, until the board has loaded; `onLoggedInCreate`
		// invalidates the menu once it has.
		if (forumBoardDto != null) {
			getMenuInflater().inflate(R.menu.activity_article_list, menu);

			// Edit and moderator items appear only when the current user id is a moderator of this
			// board.
			final boolean isModerator = forumBoardDto.isModerator(CurryManagers.pref.getUid());

			menu.findItem(R.id.editBoardItem).setVisible(isModerator);
			menu.findItem(R.id.moderatorsItem).setVisible(isModerator);

			// The report-abuse item is always hidden here, although its handler remains in
			// `onOptionsItemSelected`.
			menu.findItem(R.id.reportAbuseItem).setVisible(false);

			// Alias and chat-room items are shown or hidden asynchronously, once the join status
			// request answers.
			CurryManagers.forumDaemon.getJoinStatus(forumBoardDto.getId())
					.consume(joinStatus -> {
						menu.findItem(R.id.updateAliasItem).setVisible(joinStatus.isJoined());
						menu.findItem(R.id.createBoardChatRoom).setVisible(joinStatus.isJoined());
					});

			// Gives the app bar listener the current menu; a new one is set each time the menu is
			// rebuilt.
			appbarOffsetChangeAlphaListener.setMenu(menu);

			return true;
		}
		return false;
	}

	@Override
	public boolean hasImageLoader() {
		return true;
	}

	@Override
	protected Pair<BroadcastReceiver, IntentFilter> getReceiverAndIntentFilter() {
		IntentFilter filter = new IntentFilter();
		// Only forum-event broadcasts reach the receiver; it then filters them by board id.
		filter.addAction("com.obtazo.curry.forum.model.FORUM_EVENT");
		return new Pair<>(receiver, filter);
	}

	/**
	 * Initialized when the activity is constructed, so it already exists whenever the base class
	 * asks for the receiver.
	 */
	private final BroadcastReceiver receiver = new Receiver();

	class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Events arriving before the board loads, or for other boards, are ignored; a null
			// fetch result also leaves the current state unchanged.
			if (forumBoardDto != null && ForumEvent.matchBoardUpdate(intent, forumBoardDto.getId())) {
				CurryManagers.forumDaemon.findForumBoardById(forumBoardDto.getId()).consume(boardDto -> {
					if (boardDto != null) {
						forumBoardDto = boardDto;
						updateBoardState();
					}
				});
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items handled here return true; everything else, including unknown ids, falls through to
		// the superclass.
		boolean isHandled = false;
		switch (item.getItemId()) {

			case R.id.showBoardDetailItem: {
				// Does nothing until join status is known; if the detail screen reports the user
				// left, status and board are both refreshed.
				if (joinStatusVm != null) {
					BoardDetailActivity.start(this, forumBoardDto, joinStatusVm.isJoined()).consume(leaved -> {
						if (leaved) {
							updateJoinAndBoardStatus(true);
						}
					});
				}
				isHandled = true;
			}
			break;
			case R.id.createBoardChatRoom: {
				// Chat room creation is rate-checked by the chat group manager; a refusal shows a
				// warning toast instead.
				if (CurryManagers.chatGroupManager.canCreateChatGroup()) {
					startActivity(CreateChatRoomActivity.CreateIntent.of(this, forumBoardDto));
				} else {
					CurryUIs.showToast(this, R.string.create_chatgroup_too_quick_warning);
				}
				isHandled = true;
			}
			break;
			case R.id.moderatorsItem: {
				startActivity(ManageGroupActivity.CreateIntent.of(this, forumBoardDto.getId()));
				isHandled = true;
			}
			break;
			case R.id.editBoardItem: {
				startActivity(new EditBoardActivity.CreateIntent(this, forumBoardDto));
				isHandled = true;
			}
			break;
			case R.id.reportAbuseItem: {
				new AlertDialog.Builder(this)
						.setTitle(R.string.forum_report_abuse_reason_title)
						.setItems(ForumAbuse.getReasonItems(this), (dialog, which) -> {
							reportAbuseBoard(which);
						})
						.show();
				isHandled = true;
			}
			break;
			case R.id.updateAliasItem: {
				ActionBoardActivity
						.update(this, forumBoardDto, ActionBoardActivity.JoinType.UPDATE, IAnalyticsService.UpdateProfileFrom.article_list)
						.consume(joinSuccess -> {
							if (joinSuccess) {
								updateJoinAndBoardStatus(false);
							}
						});

				isHandled = true;
			}
			break;
			default:
				break;

		}
		return isHandled ? true : super.onOptionsItemSelected(item);
	}

	private void toggleHiddenFromHot() {
		addToSession(CurryManagers.forumDaemon.toggleBoardHiddenFromHot(forumBoardDto.getId()))
				.consume(hidden -> CurryUIs.showToast(this, hidden ? " Board hide from Hot" : "Board restore to Hot"));
	}

	private void reportAbuseBoard(int which) {
		ForumAbuseReason reason = ForumAbuseReason.values()[which];
		CurryManagers.forumDaemon.reportAbuseBoard(forumBoardDto, reason).consume(ignored -> {
			// After a report, other screens are told to reload the board, a toast confirms, and
			// this screen closes.
			CurryManagers.broadcastManager.broadcastForumBoardReloadAfterReportAbuseBoard(forumBoardDto.getId());
			CurryUIs.showToast(this, R.string.report_success);
			finish();
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null when the cover image never loaded; otherwise the blurred bitmap is recycled after
		// the views are torn down.
		if (blurredBitmap != null) {
			blurredBitmap.recycle();
		}
	}
}
