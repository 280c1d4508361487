/*
 * Shows a picture chosen for a forum article reply, lets the user draw or add emoji over it and
 * type text, then posts the result as a picture reply. On resume, the URI in the activity's intent
 * is decoded on a background task into the image field, with non-file content copied to a temp
 * JPEG first. A successful decode enables the send and paint buttons and fits the paint canvas to
 * the on-screen picture. send() merges any drawing onto a scaled copy of the picture, writes it to
 * the same temp file name, and passes that URI with the text and mentions to the forum daemon. The
 * created reply is then returned as the activity result.
 */
package com.obtazo.curry.forum;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obtazo.curry.BaseActivityHelper;
import com.obtazo.curry.BaseFragment;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.SingleFragmentActivity;
import com.obtazo.curry.analytics.AnalyticsServices;
import com.obtazo.curry.analytics.IAnalyticsService;
import com.obtazo.curry.android.provider.MediaInfo;
import com.obtazo.curry.android.provider.Medias;
import com.obtazo.curry.android.provider.PictureInfo;
import com.obtazo.curry.chat.EmojiUtil;
import com.obtazo.curry.chat.WidgetManager;
import com.obtazo.curry.chat.paint.ImagePreviewPaintWidget;
import com.obtazo.curry.chat.paint.PaintWidget;
import com.obtazo.curry.chat.widget.ChattingWidget;
import com.obtazo.curry.chat.widget.EmojiWidget;
import com.obtazo.curry.chat.widget.InputMessageWidget;
import com.obtazo.curry.forum.model.article.Article;
import com.obtazo.curry.forum.model.article.ArticleReply;
import com.obtazo.curry.forum.view.MentionTargetAdapter;
import com.obtazo.curry.lifecycle.IManagedActivity;
import com.obtazo.curry.model.forum.AccountAliasDto;
import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.curry.sticker.StickerShopActivity;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.util.Dimension;
import com.obtazo.curry.util.ImageUtils;
import com.obtazo.curry.util.Logger;
import com.obtazo.curry.util.Optional;
import com.obtazo.curry.util.imagesrc.ImageSrc;
import com.obtazo.curry.util.imagesrc.ImageUriSrc;
import com.obtazo.curry.widget.SizeAwareImageView;
import com.obtazo.future.Consumer;
import com.obtazo.future.Function;
import com.obtazo.future.IFuture;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class ForumImagePreviewFragment extends BaseFragment {
	/**
	 * Key under which the created ArticleReply is put into the result intent before the activity
	 * finishes.
	 */
	public static final String ARTICLE_REPLY_RESULT = "ARTICLE_REPLY";
	/**
	 * Request code that onActivityResult routes to handleResultEdit, which reloads the preview
	 * with force set.
	 */
	private static final int EDIT_CODE = 0;
	public static Logger debugLogger = Logger.getInstance(ForumImagePreviewActivity.class);
	
	private WidgetManager widgetManager;
	private InputMessageWidget inputMessageWidget;
	private SizeAwareImageView previewImageView;
	private Bitmap image;
	private Uri imageUri;
	
	private BroadcastReceiver receiver;
	/**
	 * Copied content and the merged drawing are both written under this one name, so each
	 * overwrites the same temp file.
	 */
	private String tempFileName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A new random name is chosen on each onCreate, so two fragment instances never share a
		// temp file.
		tempFileName = UUID.randomUUID().toString() + ".jpg";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_forum_image_preview,
				container, false);
		
		widgetManager = new WidgetManager(view, getImageLoader());
		inputMessageWidget = initInputMessageWidget();

		// The board id comes from the article carried in the activity's intent and selects which
		// of the user's aliases to look up.
		String boardId = ForumImagePreviewActivity.CreateIntent.getArticle(
				getActivity().getIntent())
				.getBoardId();
		
		addToSession(CurryManagers.forumDaemon.findMyAccountAliasDto(boardId))
			.consume(new Consumer<AccountAliasDto>() {
	
			@Override
			public void accept(AccountAliasDto accountAliasDto) throws Exception {
				// The hint reads "nickname:" only when an alias is found; a null result leaves the
				// widget's default hint.
				if (accountAliasDto != null) {
					inputMessageWidget.setHint(accountAliasDto.getNickname() + ":");
				}
			}
		});

		initPaintWidget();
		initEmojiWidget();
		// Opening the emoji widget hides the action bar and closes the text input, and closing it
		// reverses both; updateImage(false) re-sets the bitmap without recomputing the canvas
		// rect.
		widgetManager.setOnWidgetOpenCloseListener(new WidgetManager.OnWidgetOpenCloseListener() {
			
			@Override
			public void onWidgetOpen(ChattingWidget.Widget widgetType) {
				switch(widgetType) {
				case EMOJI:
					((SingleFragmentActivity) getActivity()).getSupportActionBar().hide();
					inputMessageWidget.close();
					break;
				default:
					break;
				}
				updateImage(false);
			}

			@Override
			public void onWidgetClose(ChattingWidget.Widget widgetType) {
				switch(widgetType) {
				case EMOJI:
					((SingleFragmentActivity) getActivity()).getSupportActionBar().show();
					inputMessageWidget.open();
					break;
				default:
					break;
				}	
				updateImage(false);
			}
		});
		previewImageView = (SizeAwareImageView)view.findViewById(R.id.pictureImageView);
		
		return view;
	}
	
	@Override
	public void onDestroy() {
		// Clears the preview and recycles the bitmap before the base class tears down.
		clearImage();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		widgetManager.onResume();

		// Runs on every resume, but without force loadPreview returns at once once image is set,
		// so the picture is decoded only on the first resume or after clearImage.
		if (getActivity().getIntent().getData() != null) {
			loadPreview(getActivity().getIntent().getData(), false);
		}
	}
	/**
	 * force lets an edited picture replace one already loaded; send and paint stay disabled until
	 * decoding succeeds.
	 */
	private void loadPreview(final Uri finalData, boolean force) {
		if (image == null || force) {
			inputMessageWidget.setSendEnabled(false);
			inputMessageWidget.setPaintEnabled(false);
			
			new AsyncTask<Uri, Void, Pair<Optional<Uri>, Optional<Bitmap>>>() {
				@Override
				protected Pair<Optional<Uri>, Optional<Bitmap>> doInBackground(
						Uri... params) {
					Uri uri = params[0];
					Pair<Optional<Uri>, Optional<Bitmap>> result;
					// A URI that resolves to known media is decoded with that media's rotation;
					// anything else is first copied to a file and decoded with rotation 0.
					MediaInfo mediaInfo = Medias.findMediaFilePath(getActivity(), uri);
					if (mediaInfo == null) {
						uri = copyContentToFile(uri);
						if (uri == null) {
							// Both parts absent means the copy failed, which onPostExecute treats
							// like a decode failure.
							result = new Pair(Optional.absent(), Optional.absent());
						} else {
							result = new Pair(Optional.of(uri), ImageUtils.decodeToPictureMessageBitmap(getActivity(), uri, false, 0));
						}
					} else {
						result = new Pair(Optional.of(mediaInfo.getUri()), ImageUtils.decodeToPictureMessageBitmap(getActivity(), mediaInfo.getUri(), false, ((PictureInfo) mediaInfo).getRotateDegree()));
					}
					return result;
				}

				@Override
				protected void onPostExecute(Pair<Optional<Uri>, Optional<Bitmap>> result) {
					// Either part missing, from a failed copy or a failed decode, shows an error
					// toast and closes the activity.
					if (!result.first.isPresent() || !result.second.isPresent()) {
						CurryUIs.showToast(getActivity(), R.string.error_cannot_decode_picture);
						getActivity().finish();
					} else {
						imageUri = result.first.get();
						image = result.second.get();
						((InputMessageWidget) widgetManager.get(ChattingWidget.Widget.INPUT)).setSendEnabled(true);
						((InputMessageWidget) widgetManager.get(ChattingWidget.Widget.INPUT)).setPaintEnabled(true);
						// Copies the picture into the paint widget's temp picture file before
						// updateImage(true) computes the canvas rect.
						preparePastingPictureFileForPaintWidget(new ImageUriSrc(getActivity(), imageUri, 0));
						updateImage(true);	
					}

				}

			}.execute(finalData);
		}
	}

	/**
	 * A URI with the "file" scheme is returned unchanged; any other is streamed into the temp file
	 * and replaced by that file's URI, and an IOException yields null.
	 */
	private Uri copyContentToFile(Uri uri) {
		if (!StringUtils.equals(uri.getScheme(), "file")) {
			try {
				InputStream inputStream = getActivity().getContentResolver().openInputStream(uri);
				File tempFile = CurryManagers.curryFileService.getTempFile(tempFileName);
				FileUtils.copyInputStreamToFile(inputStream, tempFile);
				uri = Uri.fromFile(tempFile);
			} catch (IOException e) {
				uri = null;
			}
		}
		return uri;
	}

	/**
	 * If the picture cannot be copied for the paint widget, the screen shows the decode error and
	 * closes.
	 */
	private void preparePastingPictureFileForPaintWidget(ImageSrc imageSrc) {
		try {
			FileUtils.copyInputStreamToFile(imageSrc.open(), PaintWidget.getTempPictureFile());
		} catch (IOException e) {
			CurryUIs.showToast(this.getActivity(), R.string.error_cannot_decode_picture);
			this.getActivity().finish();
		}
	}
	
	private void initPaintWidget() {
		
		// The paint widget's send button goes through the same send() as the text input's send
		// button.
		widgetManager.initPaintWidget(new View.OnClickListener() {
			@Override
			public void onClick(View button) {
			}
		}, new PaintWidget.OnSendBtnClicked() {
			@Override
			public void onSendBtnClicked(Bitmap snapshot,
					Bitmap.CompressFormat compressFormat, int numberOfPaintText,
					int numberOfPaintSticker) {
				send();
				
			}
		}, null);
	}
	
	private void initEmojiWidget() {
		// The shop button logs the visit before opening the sticker shop; categories are shown in
		// the order favorite, emoji, sticker.
		widgetManager.initEmojiWidget(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsServices.getInstance().goToStickerShop(IAnalyticsService.EnterShopFrom.emoji_widget);
				Intent intent = new Intent(getActivity(), StickerShopActivity.class);
				startActivity(intent);
			}
		}, null, Arrays.asList(new EmojiUtil.EmojiCategory[]{EmojiUtil.EmojiCategory.FAVORITE, EmojiUtil.EmojiCategory.EMOJI, EmojiUtil.EmojiCategory.STICKER}));    
	}
	
	private InputMessageWidget initInputMessageWidget() {
		// isValid rejects the send when the join prompt is cancelled, when the text spans more
		// than 30 lines, or when replies are being created too fast. For example, 31 lines fail
		// with a toast, while 30 pass.
		InputMessageWidget widget = widgetManager.initInputMessageWidget(true, new InputMessageWidget.OnSendButtonClickedListener() {
			
			@Override
			public IFuture<Boolean> isValid(final String text, final EditText editText) {
				return addToSession(CurryManagers.forumDaemon.checkJoin(
						(IManagedActivity) getActivity(), 
						ForumImagePreviewActivity.CreateIntent.getForumBoardDto(getActivity().getIntent()),
						IAnalyticsService.JoinForumBoardFrom.reply_article,
						getString(R.string.join_board_remind_comment)))
					.map(new Function<ForumDaemon.JoinAction, Boolean>() {
				
						@Override
						public Boolean apply(ForumDaemon.JoinAction a) throws Exception {
							if (a == ForumDaemon.JoinAction.CANCEL) {
								return false;
							}
							if (editText.getLineCount() > 30) {
								CurryUIs.showToast(getActivity(), getActivity().getString(R.string.input_message_exceed_max_line_count, 30));
								return false;
							}
							if (!CurryManagers.forumDaemon.isArticleReplyCreatable()) {
								CurryUIs.showToast(getActivity(), getActivity().getString(R.string.create_forum_too_fast));
		            	    	return false;
			            	}
							return true;
						}
					});
			}
			
			@Override
			public void onSend() {
				send();
			}
		}, null);
		
		// Mention suggestions come from a fixed list carried in the intent, not from a live
		// search.
		widget.setMentionSearcher(
				new MentionTargetAdapter.StaticMentionSearcher(ForumImagePreviewActivity.CreateIntent.getMentionables(getActivity().getIntent())));
		return widget;
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// The receiver is created and registered only if none is held, and it forwards extra file
		// transfer events to the emoji widget.
		if (receiver == null) {
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if ("com.obtazo.curry.chat.model.EXTRA_FILE_TRANSFER_EVENT"
							.equals(intent.getAction())) {
						((EmojiWidget) widgetManager.get(ChattingWidget.Widget.EMOJI)).handleExtraFileTransferEvent(intent);
					}	
				}
			};
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.obtazo.curry.chat.model.EXTRA_FILE_TRANSFER_EVENT");
			BaseActivityHelper.registerAppReceiver(getActivity(), receiver, intentFilter);
		}
	}

    @Override
    public void onStop() {
    	// Nulling the receiver after unregistering lets the next onStart register a fresh one.
    	if (receiver != null) {
    		getActivity().unregisterReceiver(receiver);
    		receiver = null;
    	}
    	super.onStop();
    }
    		
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case EDIT_CODE:
			handleResultEdit(resultCode, data);
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Only a successful edit that carries a URI forces a reload of the preview.
	 */
	private void handleResultEdit(int resultCode, Intent data) {
		// A cancelled edit or one with no data keeps the current picture.
		if (resultCode == Activity.RESULT_CANCELED || data == null || data.getData() == null) {
			return;
		}
		loadPreview(data.getData(), true);
	}

	/**
	 * The drawable is detached before the bitmap is recycled so the view never draws a recycled
	 * bitmap; nulling image lets loadPreview decode again.
	 */
	private void clearImage() {
		inputMessageWidget.setSendEnabled(false);
		inputMessageWidget.setPaintEnabled(false);
		((PaintWidget) widgetManager.get(ChattingWidget.Widget.PAINT)).clear();
		previewImageView.setImageDrawable(null);
		ImageUtils.recycleQuietly(this.image);
		image = null;
		imageUri = null;
	}

	private void saveViewToImageForPaint(final Bitmap paintBitmap,
			File outputFile) {
		// The picture is scaled to the paint canvas size so a drawing placed at the origin lines
		// up with the picture it was drawn over.
		Dimension dimension = getPaintWidget().getCanvasSize();
        Bitmap bitmap = Bitmap.createScaledBitmap(image, dimension.width, dimension.height, true);
        Bitmap mutableBitmap;
        // A Canvas needs a mutable bitmap, so an immutable scaled result is copied as ARGB_8888.
        // The scaled intermediate is recycled only when it is not the preview's own image.
        if (bitmap.isMutable()) {
        	mutableBitmap = bitmap;
        } else {
        	mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        	if (bitmap != image) {
        		ImageUtils.recycleOldIfNotSame(bitmap, mutableBitmap);
        	}
        }
        
        Canvas c = new Canvas(mutableBitmap);
        // paint bitmap on the canvas which contains the original picture bitmap
        c.drawBitmap(paintBitmap, 0, 0, new Paint());

        FileOutputStream out = null;
        try {
			out = new FileOutputStream(outputFile);
			// Written as JPEG at quality 100; any failure closes the stream and is rethrown as a
			// RuntimeException, which send() catches and shows.
			mutableBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			IOUtils.closeQuietly(out);
			throw new RuntimeException(e);
		}
	}
	
	private void send() {
		// if drawing, save them to one image file
		Uri fileUri;
		// A non-null paint bitmap means there is a drawing to merge; otherwise the original
		// imageUri is sent unchanged.
		Bitmap paintBitmap = ((PaintWidget) widgetManager.get(ChattingWidget.Widget.PAINT)).getPaintBitmap();
		if (paintBitmap != null) {
			File outputFile = CurryManagers.curryFileService.getTempFile(tempFileName);
			try {
				saveViewToImageForPaint(paintBitmap, outputFile);
			} catch (RuntimeException e) {
				CurryUIs.showToast(getActivity(), e);
				return;
			}
			fileUri = Uri.fromFile(outputFile);			
		} else {
			fileUri = imageUri;
		}
		
		Article article = ForumImagePreviewActivity.CreateIntent.getArticle(getActivity().getIntent());
   		ForumBoardDto forumBoardDto = ForumImagePreviewActivity.CreateIntent.getForumBoardDto(getActivity().getIntent());
   		String content = inputMessageWidget.getText();
   		// Dialog 4 stays up while the request runs and is removed in whenComplete on both success
   		// and failure.
   		showDialog(4);
   		addToSession(CurryManagers.forumDaemon.createPictureArticleReply(forumBoardDto, article.getArticleId(),
   				content, fileUri, inputMessageWidget.getAllMentions()))
   		.consume(new Consumer<ArticleReply>() {
			@Override
			public void accept(ArticleReply articleReply) throws Exception {
				// On success the reply goes back under ARTICLE_REPLY_RESULT with RESULT_OK and the
				// activity closes.
				Intent intent = new Intent();
				intent.putExtra(ARTICLE_REPLY_RESULT, articleReply);
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();					
			}
		}).consumeError(Exception.class, new Consumer<Exception>() {
			@Override
			public void accept(Exception e) throws Exception {
				CurryUIs.showToast(getActivity(), e);
			}
		}).whenComplete(new Runnable() {
			@Override
			public void run() {
				removeDialog(4);
			}
		});		
	}
	
	private void updateImage(boolean updateRect) {
		if (image != null) {		
			previewImageView.setImageBitmap(image);
			if (updateRect) {
				// Posted so the rect is measured after layout has given the view its size.
				previewImageView.post(new Runnable() {
				
					@Override
					public void run() {
						// The picture is centred, so each offset is half the unused space. For
						// example, a view 1080 wide showing a picture 720 wide gives left 180 and
						// right 900.
						int left = (previewImageView.getWidth() - previewImageView.getActualWidth()) / 2;
						int top = (previewImageView.getHeight() - previewImageView.getActualHeight()) / 2; 
						int right = previewImageView.getActualWidth() + left;
						int bottom = previewImageView.getActualHeight() + top;
						getPaintWidget().changeCanvasRect(new Rect(left, top, right, bottom));
					}
				});
			}
		}
	}
	
	private ImagePreviewPaintWidget getPaintWidget() {
		return (ImagePreviewPaintWidget)widgetManager.get(ChattingWidget.Widget.PAINT);
	}

	/**
	 * Back-press hook for the hosting activity; it returns what
	 * widgetManager.toggleAnyVisibleWidget reports.
	 */
	boolean onBackPressed() {
		return widgetManager.toggleAnyVisibleWidget();
	}	
}
