/*
 * Shows one picture or paint message full screen in a zoomable view, above a horizontal strip of
 * other messages of the same type from the same chat group. It starts from the message in the
 * launching intent. Two background tasks then page more messages onto the start and the end of the
 * shared messages list, rebuilding the strip's adapter each time. Choosing a strip item or swiping
 * replaces the main image, caption and share intent. A tap shows or hides the action bar and
 * strip, and the menu can edit, paste, forward or delete the shown message.
 */
package com.obtazo.curry.chat;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtazo.curry.BaseActivity;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.AnalyticsServices;
import com.obtazo.curry.group.model.ChatGroup;
import com.obtazo.curry.message.model.DomainMessage;
import com.obtazo.curry.message.model.IDomainMessage;
import com.obtazo.curry.message.model.IMediaMessage;
import com.obtazo.curry.message.model.PaintMessage;
import com.obtazo.curry.message.model.PictureMessage;
import com.obtazo.curry.share.ForwardActivity;
import com.obtazo.curry.share.PaintMediaShareCache;
import com.obtazo.curry.util.AbstractLoadableImage;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.util.ImageLoader;
import com.obtazo.curry.util.ImageUtils;
import com.obtazo.curry.util.PhotoThumbnail;
import com.obtazo.curry.widget.TouchImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.Fraction;

public class ImageViewerActivity extends BaseActivity {

	private static final int GALLERY_HEIGHT_DP = 60;
	private static String KEY_MESSAGE = "KEY_MESSAGE";
	private static final int PAGE_SIZE = 64;

	/**
	 * CLEAR_TOP brings an existing viewer back to the front with this message instead of stacking
	 * another viewer on it.
	 */
	public static Intent createIntent(Context c, DomainMessage msg) {
		Intent intent = new Intent(c, ImageViewerActivity.class);
		intent.putExtra(KEY_MESSAGE, msg);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	private static boolean existsMessage(Intent intent) {
		return intent.getSerializableExtra(KEY_MESSAGE) != null;
	}

	private static String getMessageId(Intent intent) {
		return ((DomainMessage) intent.getSerializableExtra(KEY_MESSAGE)).getMessageId();
	}

	/**
	 * The runtime class name of the message in the extra is passed to the list queries, so paging
	 * only returns messages of that same class.
	 */
	private static String getMessageType(Intent intent) {
		return intent.getSerializableExtra(KEY_MESSAGE).getClass().getSimpleName();
	}

	private static String getTopic(Intent intent) {
		return ((DomainMessage) intent.getSerializableExtra(KEY_MESSAGE)).getChatGroupTopic();
	}

	private static boolean isPaintMessage(Intent intent) {
		return StringUtils.equals(getMessageType(intent), PaintMessage.class.getSimpleName());
	}

	/**
	 * Id of the message in the main view; after the list grows, it is used to find that message's
	 * new position and select it again.
	 */
	private String currentMsgId;
	private TouchImageView touchImageView;
	private ImageLoader imageLoader;
	private Gallery gallery;
	private View bottomSpacing;
	/**
	 * Only one task per direction runs at a time; a new one is created only after the last has
	 * finished.
	 */
	private AsyncTask<Void, List<IMediaMessage>, List<IMediaMessage>> leftQueryTask;
	/**
	 * Paging cursor: create time of the first message the last left query returned.
	 */
	long leftTime;
	boolean leftNoMore;
	/**
	 * Whether left queries read the archive; the first empty result from the main table switches
	 * to the archive, and an empty archive result then sets leftNoMore.
	 */
	boolean leftInArchive;
	private AsyncTask<Void, List<IMediaMessage>, List<IMediaMessage>> rightQueryTask;
	/**
	 * Paging cursor: create time of the last message the last right query returned.
	 */
	long rightTime;
	boolean rightNoMore;
	/**
	 * Right queries move the other way: an empty archive result switches to the main table, and an
	 * empty main-table result sets rightNoMore.
	 */
	boolean rightInArchive;
	private TextView picText;
	private static final String ITEM_SHARE_HISTORY_FILE_NAME = "curry_share_history.xml";
	private ShareActionProvider shareActionProvider;
	private MenuItem shareItem;

	/**
	 * Backs the strip. Left pages are inserted at the front, right pages are appended, and
	 * deletions remove from it.
	 */
	private final List<IMediaMessage> messages = new ArrayList<IMediaMessage>();

	/**
	 * Closes the viewer when its only message is deleted. Otherwise it keeps a neighbour selected,
	 * computing the target index before removal. With 5 items, deleting index 4 gives newIdx 3,
	 * the old previous item. Deleting index 2 gives newIdx 2, which after removal holds the old
	 * index 3, the next item.
	 */
	private void afterDeleteMessage(IDomainMessage deletedMsg) {
		if (messages.size() == 1) {
			this.finish();
		} else {
			int deletedMsgIdx = messages.indexOf(deletedMsg);
			int newIdx = deletedMsgIdx == messages.size() - 1 ? deletedMsgIdx - 1 : deletedMsgIdx;
			messages.remove(deletedMsg);
			gallery.setAdapter(new ImageAdapter(this, messages));
			for (int i = 0; i < messages.size(); i++) {
				if (messages.get(i).getMessageId().equals(messages.get(newIdx).getMessageId())) {
					gallery.setSelection(i);
					break;
				}
			}
		}
	}

	/**
	 * The view's tag holds the message on screen; menu actions and sharing read it here.
	 */
	private IMediaMessage getMessage() {
		return touchImageView == null || touchImageView.getTag() == null ? null : (IMediaMessage) touchImageView.getTag();
	}

	private void hideControlPanel() {
		getSupportActionBar().hide();
		Animation anim = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
		gallery.startAnimation(anim);
		gallery.setVisibility(View.INVISIBLE);
		bottomSpacing.startAnimation(anim);
		bottomSpacing.setVisibility(View.INVISIBLE);
		// A blank caption stays GONE, as set by updatePictureText, so it is not animated.
		if (!StringUtils.isBlank(picText.getText())) {
			picText.startAnimation(anim);
			picText.setVisibility(TextView.INVISIBLE);
		}
	}

	private void leftQuery() {
		if (!leftNoMore) {
			if (leftQueryTask == null || leftQueryTask.getStatus() == AsyncTask.Status.FINISHED) {
				leftQueryTask = new AsyncTask<Void, List<IMediaMessage>, List<IMediaMessage>>() {
					@Override
					protected List<IMediaMessage> doInBackground(Void... params) {
						// Asks for up to PAGE_SIZE messages from leftTime with direction -1, from
						// the archive or the main table according to leftInArchive.
						List<IMediaMessage> msgs = leftInArchive ? CurryManagers.chattingManager.listArchivedMessagesByTypeAndTime(getTopic(getIntent()),
								getMessageType(getIntent()), leftTime, -1, PAGE_SIZE) : CurryManagers.chattingManager.listMessagesByTypeAndTime(
								getTopic(getIntent()), getMessageType(getIntent()), leftTime, -1, PAGE_SIZE);

						List<IMediaMessage> medias = new ArrayList<IMediaMessage>();
						for (IMediaMessage msg : msgs) {
							// Messages whose local files are not all present are dropped from the
							// display. The cursor below still advances over the whole page, so
							// they are not fetched again.
							if (CurryManagers.curryFileService.isAllLocalKeyPathFileExist(msg.getAllLocalKeyPaths())) {
								medias.add(msg);
							}
						}
						if (msgs.isEmpty()) {
							if (leftInArchive) {
								leftNoMore = true;
							} else {
								leftInArchive = true;
							}
						} else {
							// Runs on the background thread and moves the cursor to the first
							// message of the page for the next left query.
							leftTime = msgs.get(0).getCreateTime().getTime();
						}
						return medias;
					}

					@Override
					protected void onPostExecute(List<IMediaMessage> medias) {
						if (!medias.isEmpty()) {
							// Prepending shifts every index, so the current message is found again
							// by id. For example, with 64 new items it moves from 0 to 64.
							messages.addAll(0, medias);
							gallery.setAdapter(new ImageAdapter(ImageViewerActivity.this, messages));
							for (int i = 0; i < messages.size(); i++) {
								if (messages.get(i).getMessageId().equals(currentMsgId)) {
									gallery.setSelection(i);
									break;
								}
							}
						}
					}
				};
				leftQueryTask.execute();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		ViewGroup.LayoutParams lp = bottomSpacing.getLayoutParams();
		// No bottom spacing in landscape; in portrait it matches the action bar height. This is
		// the same rule as at creation.
		lp.height = CurryUIs.isLandscapeMode(this) ? 0 : getResources().getDimensionPixelOffset(R.dimen.abc_action_bar_default_height_material);
		bottomSpacing.setLayoutParams(lp);
	}

	@Override
	protected void onDestroy() {
		if (touchImageView != null) {
			touchImageView.destroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onLoggedInCreate(Bundle savedInstanceState) {
		// Without a message extra there is nothing to show.
		if (!existsMessage(getIntent())) {
			finish();
		} else {
			setTitle();
			setContentView(R.layout.activity_image_viewer);
			currentMsgId = getMessageId(getIntent());
			touchImageView = (TouchImageView) findViewById(R.id.touchImageView);
			picText = (TextView) findViewById(R.id.pictureText);
			imageLoader = ImageLoader.createImageLoader(this, Fraction.getFraction(1, 16));
			gallery = (Gallery) findViewById(R.id.gallery);
			bottomSpacing = findViewById(R.id.bottomSpacing);
			ViewGroup.LayoutParams bsLp = bottomSpacing.getLayoutParams();
			bsLp.height = CurryUIs.isLandscapeMode(this) ? 0 : getResources().getDimensionPixelOffset(R.dimen.abc_action_bar_default_height_material);
			bottomSpacing.setLayoutParams(bsLp);

			// Both cursors start at the opened message's create time, and both archive flags start
			// from the pair's boolean.
			Pair<DomainMessage, Boolean> msgPair = CurryManagers.chattingManager.findByIdReturnTable(currentMsgId);
			IMediaMessage message = (IMediaMessage) msgPair.first;
			messages.add(message);
			this.leftInArchive = msgPair.second;
			this.rightInArchive = msgPair.second;
			this.leftTime = msgPair.first.getCreateTime().getTime();
			this.rightTime = msgPair.first.getCreateTime().getTime();

			File file = message.getAssetLocalKeyPath().toFile(CurryManagers.curryFileService);
			// The viewer closes if the opened message's image file is missing.
			if (!ImageUtils.isBitmapExist(file)) {
				finish();
			} else {
				updatePictureText(message);
				imageLoader.loadImage(touchImageView, new TouchLoadableImage(message));
				touchImageView.setTag(message);
				touchImageView.setTouchImageViewListener(new TouchImageView.TouchImageViewListener() {
					@Override
					public void onTap() {
						// Hides only when both the strip and the action bar are showing; any
						// partly hidden state is shown again.
						if (gallery.getVisibility() == View.VISIBLE && getSupportActionBar().isShowing()) {
							hideControlPanel();
						} else {
							showControlPanel();
						}
					}

					@Override
					public void swipeLeft() {
						// Moves to the next strip item, clamped to the last one.
						gallery.setSelection(Math.min(gallery.getCount() - 1, gallery.getSelectedItemPosition() + 1));
					}

					@Override
					public void swipeRight() {
						// swipeLeft is next, swipeRight is previous
						gallery.setSelection(Math.max(0, gallery.getSelectedItemPosition() - 1));
					}
				});

				gallery.setAdapter(new ImageAdapter(this, messages));
				// Both directions are queried at once so the strip fills around the opened
				// message.
				leftQuery();
				rightQuery();
				gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						updateMessage(messages.get(position));
						// Selecting within 10 items of either end loads more on that side. For
						// example, with 64 items, position 55 is above 54, so rightQuery runs.
						if (position < 10) {
							leftQuery();
						}
						if (position > gallery.getCount() - 10) {
							rightQuery();
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
			}
		}
	}

	@Override
	public boolean onLoggedInCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_image_viewer, menu);
		// Paint messages hide the photo-edit item and other messages hide the paste-to-board item;
		// both open the same chat screen below.
		if (isPaintMessage(getIntent())) {
			menu.findItem(R.id.editPhotoItem).setVisible(false);
		} else {
			menu.findItem(R.id.pasteToBoardItem).setVisible(false);
		}
		shareItem = menu.findItem(R.id.shareItem);
		shareActionProvider = new ShareActionProvider(this);
		MenuItemCompat.setActionProvider(shareItem, shareActionProvider);
		shareActionProvider.setShareHistoryFileName(ITEM_SHARE_HISTORY_FILE_NAME);
		shareActionProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {
			@Override
			public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
				IMediaMessage msg = getMessage();
				if (msg != null) {
					AnalyticsServices.getInstance().shareMediaMessageViaImageViewer(msg.getShareEvent(), "intent");
				}
				// Returning false lets the chosen share target be launched as usual; this listener
				// only records analytics.
				return false;
			}
		});
		IMediaMessage msg = getMessage();
		if (msg != null) {
			updateMessage(msg);
			// updateShareItem does nothing while shareItem is null, so the share intent for the
			// message already on screen is set here once the menu exists.
			updateShareItem(msg);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		IMediaMessage msg = getMessage();
		if (msg == null) {
			return false;
		}
		switch (item.getItemId()) {
		case R.id.pasteToBoardItem:
		case R.id.editPhotoItem:
			// Opens the chat screen with the message id to paint, then closes this viewer.
			Intent intent = new ChattingActivity.CreateIntent(this, msg.getChatGroupTopic());
			intent.putExtra("MESSAGE_ID_TO_PAINT", msg.getMessageId());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			return true;
		case R.id.forwardItem:
			final Intent forwardIntent = new Intent(this, ForwardActivity.class);
			forwardIntent.putExtra("MSG_UID", msg.getMessageId());
			forwardIntent.putExtra("MSG_FROM", "image_viewer");
			startActivity(forwardIntent);
			return true;
		case R.id.deleteMessageAndFile:
			CurryManagers.chattingManager.deleteMessage(msg);
			// The list and strip are updated after the message is deleted through the chatting
			// manager.
			afterDeleteMessage(msg);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void rightQuery() {
		if (!rightNoMore) {
			if (rightQueryTask == null || rightQueryTask.getStatus() == AsyncTask.Status.FINISHED) {
				rightQueryTask = new AsyncTask<Void, List<IMediaMessage>, List<IMediaMessage>>() {
					@Override
					protected List<IMediaMessage> doInBackground(Void... params) {
						// Mirrors leftQuery with direction 1, appending pages and moving the
						// cursor to the last message of each page.
						List<IMediaMessage> msgs = rightInArchive ? CurryManagers.chattingManager.listArchivedMessagesByTypeAndTime(getTopic(getIntent()),
								getMessageType(getIntent()), rightTime, 1, PAGE_SIZE) : CurryManagers.chattingManager.listMessagesByTypeAndTime(
								getTopic(getIntent()), getMessageType(getIntent()), rightTime, 1, PAGE_SIZE);

						List<IMediaMessage> medias = new ArrayList<IMediaMessage>();
						for (IMediaMessage msg : msgs) {
							if (CurryManagers.curryFileService.isAllLocalKeyPathFileExist(msg.getAllLocalKeyPaths())) {
								medias.add(msg);
							}
						}
						if (msgs.isEmpty()) {
							if (rightInArchive) {
								rightInArchive = false;
							} else {
								rightNoMore = true;
							}
						} else {
							// Runs on the background thread; the next right query continues from
							// this create time.
							rightTime = msgs.get(msgs.size() - 1).getCreateTime().getTime();
						}
						return medias;
					}

					@Override
					protected void onPostExecute(List<IMediaMessage> medias) {
						if (!medias.isEmpty()) {
							messages.addAll(medias);
							gallery.setAdapter(new ImageAdapter(ImageViewerActivity.this, messages));
							for (int i = 0; i < messages.size(); i++) {
								if (messages.get(i).getMessageId().equals(currentMsgId)) {
									gallery.setSelection(i);
									break;
								}
							}
						}
					}
				};
				rightQueryTask.execute();
			}
		}
	}

	private void setTitle() {
		// Sets the toolbar title to the group title when the group is found and its title is not
		// blank; otherwise the title is left unchanged.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				ChatGroup chatGroup = CurryManagers.chatGroupManager.findChatGroupByTopic(getTopic(getIntent()));
				return chatGroup == null ? null : chatGroup.getTitle();
			}

			@Override
			protected void onPostExecute(String result) {
				if (!StringUtils.isBlank(result)) {
					setToolBarTitle(result);
				}
			}
		}.execute();

	}

	private void showControlPanel() {
		getSupportActionBar().show();
		Animation anim = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		gallery.startAnimation(anim);
		gallery.setVisibility(View.VISIBLE);
		bottomSpacing.startAnimation(anim);
		bottomSpacing.setVisibility(View.VISIBLE);
		if (!StringUtils.isBlank(picText.getText())) {
			picText.startAnimation(anim);
			picText.setVisibility(TextView.VISIBLE);
		}
	}

	private void updateMessage(IMediaMessage msg) {
		// Selecting the message already on screen does not reload it.
		if (!StringUtils.equals(currentMsgId, msg.getMessageId())) {
			currentMsgId = msg.getMessageId();
			touchImageView.setTag(msg);
			imageLoader.loadImage(touchImageView, new TouchLoadableImage(msg));
			updatePictureText(msg);
			updateShareItem(msg);
		}
	}

	private void updatePictureText(IMediaMessage msg) {
		// The caption shows only for picture messages with non-blank text while the action bar is
		// showing, so a hidden panel stays hidden.
		if (msg instanceof PictureMessage && !StringUtils.isBlank(((PictureMessage) msg).getText()) && getSupportActionBar().isShowing()) {
			picText.setVisibility(TextView.VISIBLE);
			picText.setText(((PictureMessage) msg).getText());
		} else {
			picText.setText("");
			picText.setVisibility(TextView.GONE);
		}
	}

	/**
	 * Call setShareIntent() on the ActionProvider for each item that you add to your Menu. Create an Intent as you normally would, and
	 * set it with setShareIntent().
	 */
	private void updateShareItem(IMediaMessage msg) {
		// shareItem stays null until the options menu is built.
		if (shareItem != null) {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			File file = msg.getAssetLocalKeyPath().toFile(CurryManagers.curryFileService);
			// The share item is hidden when the message has no local asset file.
			if (file == null) {
				shareItem.setVisible(false);
			} else {
				Uri uri = Uri.fromFile(file);
				shareIntent.setData(uri);
				shareIntent.setType("image/*");
				shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
				shareActionProvider.setShareIntent(shareIntent);
				shareItem.setVisible(true);
			}
		}
	}

	/**
	 * Strip adapter. It keeps the list it is given, and item ids are positions.
	 */
	public class ImageAdapter extends BaseAdapter {
		private final Context context;
		private final List<IMediaMessage> mediaMsgs;
		private final int targetWidthPx;

		public ImageAdapter(Context c, List<IMediaMessage> messages) {
			this.context = c;
			this.mediaMsgs = messages;
			// Thumbnails are requested at 80 dp, converted to pixels.
			this.targetWidthPx = CurryUIs.toPixel(c, 80);
		}

		@Override
		public int getCount() {
			return mediaMsgs.size();
		}

		@Override
		public IMediaMessage getItem(int position) {
			return mediaMsgs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = new ImageView(context);
			imageView.setAdjustViewBounds(true);
			imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// Every item is cast by the opening message's type, which holds because paging only
			// returns that type.
			if (isPaintMessage(ImageViewerActivity.this.getIntent())) {
				PaintMessage paint = (PaintMessage) mediaMsgs.get(position);
				// Paint thumbnails load through PaintMediaShareCache, which is given
				// file_missing_icon as well.
				imageLoader.loadImage(imageView, new PaintMediaShareCache(paint, targetWidthPx, R.drawable.file_missing_icon));
				// opaque background behind the paint thumbnail
				imageView.setBackgroundColor(0xFFC9C9C9);
			} else {
				PictureMessage pict = (PictureMessage) mediaMsgs.get(position);
				// Picture thumbnails come from the message's local key path, not its asset path.
				imageLoader.loadImage(imageView, new PhotoThumbnail(pict.getLocalKeyPath().toFile(CurryManagers.curryFileService)));
			}
			return imageView;
		}
	}

	/**
	 * Full-size image for the main view, loaded from the message's asset file.
	 */
	private class TouchLoadableImage extends AbstractLoadableImage {
		private final IMediaMessage message;

		public TouchLoadableImage(IMediaMessage message) {
			this.message = message;
		}

		/**
		 * Paint images are drawn over a solid background colour; pictures are decoded directly.
		 */
		protected Bitmap convertToBitmap(File f) {
			if (isPaintMessage(ImageViewerActivity.this.getIntent())) {
				return ImageUtils.createBitmapWithBackground(f, 0xFFEDEDED);
			} else {
				return BitmapFactory.decodeFile(f.getAbsolutePath());
			}
		}

		/**
		 * Identity depends only on the message, so two instances for equal messages are treated as
		 * the same image.
		 */
		@Override
		public boolean keyEquals(Object obj) {
			if (this == obj)
				return true;
			if (getClass() != obj.getClass())
				return false;
			TouchLoadableImage other = (TouchLoadableImage) obj;
			if (message == null) {
				if (other.message != null)
					return false;
			} else if (!message.equals(other.message))
				return false;
			return true;
		}

		@Override
		public int keyHashCode() {
			// Uses the same fields as keyEquals, so equal keys get equal hash codes.
			final int prime = 31;
			int result = 1;
			result = prime * result + ((message == null) ? 0 : message.hashCode());
			return result;
		}

		@Override
		public Bitmap load(Context context) {
			return convertToBitmap(message.getAssetLocalKeyPath().toFile(CurryManagers.curryFileService));
		}

		@Override
		public void predictSize(float scaleSize, View view) {
		}
	}
}
