package com.obtazo.curry.forum;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.android.service.FileTransferAndroidService;
import com.obtazo.curry.forum.model.article.DimensionPicture;
import com.obtazo.curry.forum.widget.IParagraph;
import com.obtazo.curry.model.forum.ForumArticleDto;
import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.curry.model.forum.vote.BoardVotingDto;
import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.start.AppServices;
import com.obtazo.future.IFuture;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * The forum screens' shared test set-up: a signed-in member of a board with an article, waiting
 * on the main looper until a screen shows what the app loaded, and the rows of its lists.
 */
public final class ForumScreens {

	private ForumScreens() {
	}

	/** A board's icon, as every board has one (the board page draws its cover from it). */
	static final String ICON = "https://cdn.example/board/icon.png";

	/** A board made by another account, joined by the signed-in user under alias. */
	public static ForumBoardDto joinNewBoard(Backend backend, String title, String alias) throws Exception {
		String boardId = backend.forum().createBoard("owner-of-" + title, title, "All about " + title, ICON, "c1", null).id;
		ForumBoardDto board = AppRun.await(CurryManagers.forumDaemon.findForumBoardById(boardId), 10000);
		AppRun.await(CurryManagers.forumDaemon.joinBoard(board, alias, null, null), 10000);
		return AppRun.await(CurryManagers.forumDaemon.findForumBoardById(boardId), 10000);
	}

	/** A board the signed-in user created (and so moderates). */
	static ForumBoardDto createOwnBoard(Backend backend, String title) throws Exception {
		String boardId = backend.forum().createBoard(CurryManagers.pref.getUid(), title, "All about " + title, ICON, "c1", null).id;
		return AppRun.await(CurryManagers.forumDaemon.findForumBoardById(boardId), 10000);
	}

	/** An article of one text paragraph by the signed-in user. */
	public static ForumArticleDto post(ForumBoardDto board, String header, String text) throws Exception {
		List<IParagraph> paragraphs = new ArrayList<IParagraph>(Collections.singletonList(new ForumScreens.EditorParagraph(text)));
		return AppRun.await(CurryManagers.forumDaemon.createMultiParagraphArticle(board.getId(), board.getTitle(), header, paragraphs, "test"), 10000).second;
	}

	/** Runs the file transfers the app starts (its S3 uploads and downloads); other services are not run. */
	private static final AppServices fileTransfers = AppServices.only(FileTransferAndroidService.class);

	/**
	 * Runs the main looper (and so the app's futures' callbacks) and the file transfers the app
	 * starts until the condition holds.
	 */
	static void waitFor(BooleanSupplier condition, String what) throws InterruptedException {
		fileTransfers.waitFor(condition, what);
	}

	/** Waits until the list under root shows a row with text, and returns that row. */
	static View waitForRow(View root, String text) throws InterruptedException {
		View[] found = new View[1];
		waitFor(() -> (found[0] = rowWithText(root, text)) != null, "a row showing \"" + text + "\"");
		return found[0];
	}

	/** The texts of every row of the lists under view, each row laid out in turn. */
	static List<String> rowTexts(View view) {
		List<String> texts = new ArrayList<String>();
		for (View row : rows(view)) {
			texts.addAll(AppRun.visibleTexts(row));
		}
		return texts;
	}

	/** The first row of a list under view that shows text, or null. */
	static View rowWithText(View view, String text) {
		for (View row : rows(view)) {
			if (AppRun.visibleTexts(row).contains(text)) {
				return row;
			}
		}
		return null;
	}

	/** The first row of a list under view that holds a view with id, or null. */
	static View rowWithId(View view, int id) {
		for (View row : rows(view)) {
			if (row.findViewById(id) != null) {
				return row;
			}
		}
		return null;
	}

	/** The view with id in the first row under view that holds it, once it shows in that row; else null. */
	static View shownInRow(View view, int id) {
		View row = rowWithId(view, id);
		View shown = row == null ? null : row.findViewById(id);
		for (View up = shown; up != null && up != row; up = (View) up.getParent()) {
			shown = up.getVisibility() == View.VISIBLE ? shown : null;
		}
		return shown;
	}

	/**
	 * Taps the text where the user sees it: the nearest view from the text up that takes clicks
	 * (in the rows of lists first, each laid out in turn). Fails when no view shows text.
	 */
	static void tap(View root, String text) {
		TextView shown = null;
		for (View row : rows(root)) {
			shown = shown == null ? textView(row, text) : shown;
		}
		shown = shown == null ? textView(root, text) : shown;
		if (shown == null) {
			throw new AssertionError("no \"" + text + "\" in " + AppRun.visibleTexts(root));
		}
		View view = shown;
		while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	/** A finger's tap (down and up) at the middle of view, on its screen laid out as a 720x1280 phone. */
	static void fingerTap(Activity screen, View view) {
		View root = screen.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		AppRun.finger(screen, view, 0, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		ShadowLooper.idleMainLooper();
	}

	private static TextView textView(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = textView(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static List<View> rows(View view) {
		List<View> rows = new ArrayList<View>();
		if (view instanceof RecyclerView && view.isShown()) {
			RecyclerView list = (RecyclerView) view;
			for (int position = 0; list.getAdapter() != null && position < list.getAdapter().getItemCount(); position++) {
				list.scrollToPosition(position);
				list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
				list.layout(0, 0, 480, 2000);
				RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
				if (holder != null) {
					rows.add(holder.itemView);
					rows.addAll(rows(holder.itemView));
				}
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				rows.addAll(rows(((ViewGroup) view).getChildAt(i)));
			}
		}
		return rows;
	}

	/**
	 * The next activity the app starts, created and shown, once it has started it (waiting up to
	 * 20 s); fails when it is not of that class.
	 */
	@SuppressWarnings("unchecked")
	static <A extends Activity> A startedActivity(Class<A> activityClass) throws InterruptedException {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted()) != null, activityClass.getSimpleName() + " started");
		if (next[0].getComponent() == null || !activityClass.getName().equals(next[0].getComponent().getClassName())) {
			throw new AssertionError("expected " + activityClass.getName() + " to start, got " + next[0]);
		}
		return Robolectric.buildActivity(activityClass, next[0]).setup().get();
	}

	/**
	 * Answers the picker (crop screen, gallery) caller started for result as it does: with a JPEG
	 * picture.
	 */
	static void answerWithPicture(Activity caller) throws Exception {
		Intent[] request = new Intent[1];
		waitFor(() -> (request[0] = nextStarted()) != null, "the picture picker");
		shadowOf(caller).receiveResult(request[0], Activity.RESULT_OK, new Intent().setData(picture()));
		ShadowLooper.idleMainLooper();
	}

	/** The next activity intent the app started, or null. */
	static Intent nextStarted() {
		return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** A JPEG picture on the device. */
	static Uri picture() throws java.io.IOException {
		File picture = File.createTempFile("picked", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return Uri.fromFile(picture);
	}

	/** Taps the editor's send item as its toolbar shows it. */
	static void send(CreateArticleActivity editor) throws InterruptedException {
		Menu menu = toolbarMenu(editor, R.id.sendItem);
		if (!menu.findItem(R.id.sendItem).isEnabled()) {
			throw new AssertionError("the send item is disabled");
		}
		menu.performIdentifierAction(R.id.sendItem, 0);
	}

	/** The screen's toolbar menu, once it holds the item with id. */
	static Menu toolbarMenu(Activity screen, int id) throws InterruptedException {
		Toolbar toolbar = (Toolbar) screen.findViewById(R.id.toolBar);
		waitFor(() -> toolbar.getMenu().findItem(id) != null, "the toolbar's menu");
		return toolbar.getMenu();
	}

	/** The value of an app call that runs file transfers, once done; rethrows its error. */
	@SuppressWarnings("unchecked")
	static <T> T await(IFuture<T> future) throws Exception {
		Object[][] result = new Object[1][];
		Exception[] error = new Exception[1];
		future.consume(value -> result[0] = new Object[] { value }).consumeError(Exception.class, e -> error[0] = e);
		waitFor(() -> result[0] != null || error[0] != null, "the app's call done");
		if (error[0] != null) {
			throw error[0];
		}
		return (T) result[0][0];
	}

	/** Hands the result a started-for-result activity set when it finished back to its caller. */
	static void returnResult(Activity caller, Activity finished) {
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	/**
	 * A paragraph as the article editor hands it over: its text, alone (empty when blank), or with
	 * pictures.
	 */
	static final class EditorParagraph implements IParagraph {
		private final String title;
		private final List<Uri> pictures;
		private final CreateArticleFragment.CreateArticleMode mode;

		EditorParagraph(String title) {
			this(title, new ArrayList<Uri>(), CreateArticleFragment.CreateArticleMode.EMPTY);
		}

		EditorParagraph(String title, List<Uri> pictures) {
			this(title, pictures, CreateArticleFragment.CreateArticleMode.PICTURE);
		}

		private EditorParagraph(String title, List<Uri> pictures, CreateArticleFragment.CreateArticleMode mode) {
			this.title = title;
			this.pictures = pictures;
			this.mode = mode;
		}

		@Override
		public String getTitle() {
			return title;
		}

		@Override
		public List<Uri> getImageUris() {
			return pictures;
		}

		@Override
		public DimensionPicture getYoutubeHqPicture() {
			return null;
		}

		@Override
		public String getYoutubeId() {
			return null;
		}

		@Override
		public BoardVotingDto getBoardVotingDto() {
			return null;
		}

		@Override
		public boolean isEmpty() {
			return title.trim().isEmpty() && pictures.isEmpty();
		}

		@Override
		public CreateArticleFragment.CreateArticleMode getMode() {
			return mode;
		}
	}
}
