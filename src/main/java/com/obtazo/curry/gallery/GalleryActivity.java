/*
 * Lets the user pick device pictures: it first shows albums in a grid, then the pictures of one
 * album, and optionally a full-size viewer with swipe navigation. Albums and picture pages load on
 * AsyncTasks through Medias, and further pages are fetched as the picture grid scrolls near its
 * end. State lives in currentAlbum, currentPicture and multipleSelect, and update turns that state
 * into send-button visibility, menu item flags and the title. The result is returned with
 * RESULT_OK either as a single Uri with an optional album or as a PictureInfo list, and the static
 * helpers build and read those intents.
 */
package com.obtazo.curry.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.obtazo.curry.BaseActivity;
import com.obtazo.curry.R;
import com.obtazo.curry.android.provider.Medias;
import com.obtazo.curry.android.provider.PictureInfo;
import com.obtazo.curry.group.model.ChatGroup;
import com.obtazo.curry.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends BaseActivity {
	private static final String CHATGROUP = "com.obtazo.curry.gallery.CHATGROUP";
	private static final String SINGLE_SELECT_ONLY = "com.obtazo.curry.gallery.SINGLE_SELECT_ONLY";
	public static final String PICTURE_INFOS = "PICTURE_INFOS";

	/**
	 * The cast selects the Parcelable overload of putExtra; when an album is present,
	 * onLoggedInCreate opens it directly instead of the album list.
	 */
	public static Intent createIntent(Context context, ChatGroup chatGroup, AlbumInfo currentAlbum) {
		Intent intent = new Intent(context, GalleryActivity.class);
		intent.putExtra(CHATGROUP, chatGroup);
		intent.putExtra(AlbumInfo.class.getName(), (Parcelable)currentAlbum);
		return intent;
	}

	public static Intent createIntent(Context context) {
		return new Intent(context, GalleryActivity.class);
	}

	public static Intent createSingleSelectIntent(Context context) {
		Intent intent = new Intent(context, GalleryActivity.class);
		intent.putExtra(SINGLE_SELECT_ONLY, true);
		return intent;
	}

	/**
	 * currentAlbum may be null, which the send button passes; a non-null album lets the caller
	 * reopen the same album through createIntent.
	 */
	public static Intent createUriResultIntent(Uri uri, AlbumInfo currentAlbum) {
		Intent intent = new Intent();
		intent.setData(uri);
		intent.putExtra(AlbumInfo.class.getName(), (Parcelable)currentAlbum);
		return intent;
	}

	public static Intent createUrisResultIntent(List<PictureInfo> pictureInfos) {
		Intent intent = new Intent();
		intent.putParcelableArrayListExtra(PICTURE_INFOS, new ArrayList<Parcelable>(pictureInfos));
		return intent;
	}

	public static List<PictureInfo> getPictureInfos(Intent data) {
		return data.getParcelableArrayListExtra(PICTURE_INFOS);
	}

	public static AlbumInfo getAlbumInfo(Intent data) {
		return data.getParcelableExtra(AlbumInfo.class.getName());
	}

	public static ChatGroup getChatGroup(Intent intent) {
		return (ChatGroup)intent.getSerializableExtra(CHATGROUP);
	}

	public static boolean hasChatGroup(Intent intent) {
		// Checks both that the key exists and that its value is non-null.
		return intent.hasExtra(CHATGROUP) && (intent.getSerializableExtra(CHATGROUP) != null);
	}

	public static boolean isSingleSelectOnly(Intent intent) {
		return intent.getBooleanExtra(SINGLE_SELECT_ONLY, false);
	}

	private AlbumListAdapter albumListAdapter;
	private PictureListAdapter pictureListAdapter;

	/**
	 * Non-null while a picture grid is shown and null on the album list; it drives the title and
	 * the load-more query.
	 */
	private AlbumInfo currentAlbum;
	/**
	 * Non-null only while the full-size viewer shows a picture.
	 */
	private PictureInfo currentPicture;

	private Button sendButton;
	private ImageLoader imageLoader;

	private GridView gridView;
	private FrameLayout detailImageViewer;
	private GalleryBigImageView detailImageView;

	private AsyncTask<Void, Void, List<AlbumInfo>> loadAlbumsTask;
	private AsyncTask<Void, Void, List<PictureInfo>> loadPicturesTask;

	/**
	 * Only the menu item ever sets this, and nothing clears it, so it stays on for the rest of the
	 * activity; picture taps then open the viewer instead of returning at once.
	 */
	protected boolean multipleSelect;
	/**
	 * Set when a later page comes back empty, and cleared when an album's first page arrives.
	 */
	protected boolean noMorePicturesToLoad;

	private final SelectedPictures selectedPictures = new SelectedPictures();

	private final GalleryBigImageView.OnImageLoadedListener onImageLoadedListener = new GalleryBigImageView.OnImageLoadedListener() {

		@Override
		public void onImageLoaded() {
			canSwipe = true;
		}
	};

	/**
	 * Set to false while a new full-size image loads so that flings cannot move on before it
	 * appears; the listener above sets it back to true.
	 */
	protected boolean canSwipe;

	private boolean checkItemIsVisible = false;
	private boolean multipleSelectItemIsVisible = true;

	@Override
	protected void beforeOnCreate() {
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
	}

	/**
	 * The album's image count goes to the adapter before the grid switches adapters and the first
	 * page is requested.
	 */
	private void enterAlbum(AlbumInfo album) {
		pictureListAdapter.setTotal(album.getImageCount());
		gridView.setAdapter(pictureListAdapter);
		loadPicturesByAlbum(album);
		update();
	}

	private void finishWithOkay(Intent intent) {
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	private void loadAlbums() {
		loadAlbumsTask = new AsyncTask<Void, Void, List<AlbumInfo>>() {

			@Override
			protected List<AlbumInfo> doInBackground(Void... params) {
				return Medias.listAlbums(GalleryActivity.this);
			}

			@Override
			protected void onPostExecute(List<AlbumInfo> result) {
				albumListAdapter.reset(result);
			}
		};
		loadAlbumsTask.execute();
	}

	private void loadPicturesByAlbum(final AlbumInfo album) {
		// Cancelling the previous task matters: a cancelled AsyncTask skips onPostExecute, so a
		// slow earlier album cannot reset the grid with its pictures.
		currentAlbum = album;
		
		stopAsyncTask(loadPicturesTask);

		loadPicturesTask = new AsyncTask<Void, Void, List<PictureInfo>>() {

			@Override
			protected List<PictureInfo> doInBackground(Void... params) {
				// Offset 0 fetches the first page.
				return Medias.listPicturesByAlbum(GalleryActivity.this, album.getAlbumId(), 0);
			}

			@Override
			protected void onPostExecute(List<PictureInfo> result) {
				pictureListAdapter.reset(result);
				noMorePicturesToLoad = false;
			}
		};

		loadPicturesTask.execute();
	}

	private void loadPicturesMore() {
		// Loads only when an album is open, paging has not reached an empty page, fewer pictures
		// are loaded than the album reports, and no picture task is still running, which keeps a
		// single page request in flight. Example: with 40 of 100 loaded and no task running, a
		// fetch starts at offset 40.
		if (currentAlbum != null && !noMorePicturesToLoad
			&& (pictureListAdapter.getLoadedCount() < currentAlbum.getImageCount())
			&& ((loadPicturesTask == null) || (loadPicturesTask.getStatus() == AsyncTask.Status.FINISHED))) {

			// Captured so the query uses the album that was open when the load started.
			final AlbumInfo album = currentAlbum;
			loadPicturesTask = new AsyncTask<Void, Void, List<PictureInfo>>() {

				@Override
				protected List<PictureInfo> doInBackground(Void... params) {
					return Medias.listPicturesByAlbum(GalleryActivity.this, album.getAlbumId(), pictureListAdapter.getLoadedCount());
				}

				@Override
				protected void onPostExecute(List<PictureInfo> result) {
					// An empty page marks the album exhausted and stops further scroll-triggered
					// requests.
					if (result.isEmpty()) {
						noMorePicturesToLoad = true;
					}
					pictureListAdapter.addAll(result);
				}

			};

			loadPicturesTask.execute();
		}
	}

	/**
	 * Back steps out one level at a time: it closes the viewer, then returns from the pictures to
	 * the albums, and only then leaves the activity.
	 */
	@Override
	public void onBackPressed() {
		//when the detailImageViewer is opened
		if (detailImageViewer.getVisibility() == View.VISIBLE) {
			currentPicture = null;
			detailImageViewer.setVisibility(View.GONE);
			detailImageView.setImageDrawable(null);

			update();
		} else if (gridView.getAdapter() == pictureListAdapter) {
			gridView.setAdapter(albumListAdapter);
			currentAlbum = null;
			update();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// Both tasks are cancelled so that neither delivers results after the activity is
		// destroyed.
		stopAsyncTask(loadPicturesTask);
		stopAsyncTask(loadAlbumsTask);
		super.onDestroy();
	}

	@Override
	protected void onLoggedInCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_gallery);

		imageLoader = ImageLoader.createImageLoader(this);
		imageLoader.setLoadProgressly(true);

		sendButton = (Button)findViewById(R.id.sendButton);
		sendButton.setEnabled(false);
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//a single selection is returned as a plain uri
				List<PictureInfo> selectedPictureInfos = selectedPictures.selectedPictures;
				if (selectedPictureInfos.size() == 1) {
					// The album is null here, unlike the immediate return for a tap in
					// single-select mode.
					finishWithOkay(createUriResultIntent(selectedPictureInfos.get(0).getUri(), null));
				} else {
					finishWithOkay(createUrisResultIntent(selectedPictureInfos));
				}
			}
		});

		// Tapping an album swaps the grid over to that album's pictures.
		albumListAdapter = new AlbumListAdapter(this, imageLoader, album -> enterAlbum(album));

		pictureListAdapter = new PictureListAdapter(this, imageLoader, selectedPictures,
			pictureInfo -> {
			// Without multiple select, a tap returns that picture at once together with the open
			// album.
			if (!multipleSelect) {
				finishWithOkay(createUriResultIntent(pictureInfo.getUri(), currentAlbum));
			} else {
				updateDetailImageView(pictureInfo);
			}
		});

		final GestureDetector gestureDetector = new GestureDetector(this, new MyGestureListener());

		detailImageViewer = (FrameLayout)findViewById(R.id.detailImageViewer);
		detailImageView = (GalleryBigImageView)findViewById(R.id.detailImageView);
		// Returning true keeps every touch on the big image, so all gestures reach the detector
		// that drives swiping.
		detailImageView.setOnTouchListener((view, event) -> {
			gestureDetector.onTouchEvent(event);
			return true;
		});

		gridView = (GridView)findViewById(R.id.gridView);
		gridView.setAdapter(albumListAdapter);
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (view.getAdapter() == pictureListAdapter) {
					// When the last visible position comes within six of the loaded count, the
					// next page is requested. Example: with 60 loaded, reaching position 54 calls
					// loadPicturesMore, whose own guards drop repeats while a load is running.
					if (view.getLastVisiblePosition() >= pictureListAdapter.getLoadedCount() - 6) {
						loadPicturesMore();
					}
				}
			}
		});

		// An album passed through createIntent skips the album list, but the albums still load
		// below for when the user goes back.
		AlbumInfo albumInfo = getAlbumInfo(getIntent());
		if (albumInfo != null) {
			enterAlbum(albumInfo);
		} else {
			update();
		}

		loadAlbums();
	}

	@Override
	public boolean onLoggedInCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_gallery, menu);

		MenuItem checkItem = menu.findItem(R.id.checkItem);
		// The visibility flags come from update, which invalidates the menu so that it is built
		// again with the new values.
		checkItem.setVisible(checkItemIsVisible);
		AppCompatCheckBox checkBox = (AppCompatCheckBox)checkItem.getActionView();
		// Toggles the picture in the viewer and refreshes the grid so its selection marks match.
		checkBox.setOnClickListener(v -> {
			selectedPictures.toggle(currentPicture);
			pictureListAdapter.notifyDataSetChanged();
			update();
		});

		MenuItem multipleSelectItem = menu.findItem(R.id.multipleSelectItem);
		// Hidden for single-select-only intents whatever the current state.
		multipleSelectItem.setVisible(!isSingleSelectOnly(getIntent()) && multipleSelectItemIsVisible);

		if (selectedPictures.contains(currentPicture)) {
			checkBox.setChecked(true);
		} else {
			checkBox.setChecked(false);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
			case R.id.multipleSelectItem:
				multipleSelect = true;
				pictureListAdapter.setMultipleSelect(true);
				update();
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}

		return handled;
	}

	private void stopAsyncTask(AsyncTask<?, ?, ?> task) {
		// Null and finished tasks are left alone; cancel(true) may interrupt a background query
		// that is still running.
		if ((task != null) && (task.getStatus() != AsyncTask.Status.FINISHED)) {
			task.cancel(true);
		}
	}

	//swipe to left
	public void swipeLeft() {
		// The neighbour comes from the adapter; a null result leaves the viewer as it is, because
		// updateDetailImageView ignores null.
		PictureInfo pictureInfo = pictureListAdapter.getNext(currentPicture);
		updateDetailImageView(pictureInfo);
	}

	//swipe to right
	public void swipeRight() {
		PictureInfo pictureInfo = pictureListAdapter.getPrev(currentPicture);
		updateDetailImageView(pictureInfo);
	}

	private void update() {
		// Three states, checked in order: viewer open, album's picture grid, album list. Send
		// shows only with multiple select in the first two, the check item only in the viewer with
		// multiple select, and the multiple-select item only on the picture grid.
		if (currentPicture != null) {
			sendButton.setVisibility(multipleSelect ? View.VISIBLE : View.GONE);
			multipleSelectItemIsVisible = false;
			checkItemIsVisible = multipleSelect;
		} else if (currentAlbum != null) {
			sendButton.setVisibility(multipleSelect ? View.VISIBLE : View.GONE);
			multipleSelectItemIsVisible = true;
			checkItemIsVisible = false;
		} else {
			sendButton.setVisibility(View.GONE);
			multipleSelectItemIsVisible = false;
			checkItemIsVisible = false;
		}

		invalidateOptionsMenu();
		updateTitle();
	}

	private void updateDetailImageView(PictureInfo pictureInfo) {
		if (pictureInfo != null) {
			canSwipe = false;
			currentPicture = pictureInfo;
			// The loaded listener is detached while the cached image is applied and reattached
			// just before setImageURI, so canSwipe comes back through the load of the full image.
			detailImageView.setOnImageLoadedListener(null);
			imageLoader.loadImageFromCacheOnly(detailImageView, new PictureInfoThumbnail(pictureInfo));
			detailImageViewer.setVisibility(View.VISIBLE);
			detailImageView.setOnImageLoadedListener(onImageLoadedListener);
			detailImageView.setImageURI(pictureInfo.getUri());
			update();
		}
	}

	private void updateTitle() {
		// Title priority is the open album's name, then the chat group title from the intent, then
		// the app name.
		if (currentAlbum != null) {
			setToolBarTitle(currentAlbum.getAlbumName());
		} else if (hasChatGroup(getIntent())) {
			setToolBarTitle(getChatGroup(getIntent()).getTitle());
		} else {
			setToolBarTitle(getString(R.string.app_name));
		}
	}

	//Selected pictures
	class SelectedPictures {
		/**
		 * Insertion order is the order the send button returns; membership uses List.contains, so
		 * PictureInfo equality decides matches.
		 */
		private final List<PictureInfo> selectedPictures = new ArrayList<>();

		public boolean contains(PictureInfo pictureInfo) {
			return selectedPictures.contains(pictureInfo);
		}

		public void toggle(PictureInfo pictureInfo) {
			if (!contains(pictureInfo)) {
				selectedPictures.add(pictureInfo);
			} else {
				selectedPictures.remove(pictureInfo);
			}

			// Send is enabled only when at least one picture is selected, and its label ends with
			// the count in parentheses, for example "(3)" for three selections.
			sendButton.setEnabled(!selectedPictures.isEmpty());
			sendButton.setText(getText(R.string.send) + " (" + selectedPictures.size() + ")");
		}
	}

	//Listen to swipe event
	private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Fling velocity is in pixels per second, with 500 as the threshold either way: a
			// rightward fling shows the previous picture and a leftward one the next. Returning
			// false leaves the event unconsumed.
			if (canSwipe) {
				if (velocityX > 500) {// right
					swipeRight();
				} else if (velocityX < -500) {// left
					swipeLeft();
				}
			}
			return false;
		}
	}

}
