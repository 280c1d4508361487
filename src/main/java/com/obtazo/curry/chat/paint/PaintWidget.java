/*
 * Runs the chat drawing panel: it inflates its layout, sizes the PaintView canvas from the screen,
 * and wires the brush, eraser, decoration, picture, undo, clear and send buttons to PaintView
 * modes and actions. Each button action and each paint change ends in refreshButtonsState, so
 * selection and enablement track PaintView state. Editing an emoji, sticker or text decoration
 * hands its property to a separately injected widget and asks OnSwitchWidget to show it, and that
 * widget's save, delete or cancel switches back to PAINT. The canvas is first initialized on the
 * first onOpen; the brush and eraser popups exist only after updateMode has run.
 */
package com.obtazo.curry.chat.paint;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.chat.widget.ChattingWidget;
import com.obtazo.curry.chat.widget.EmojiWidget;
import com.obtazo.curry.message.model.IMediaMessage;
import com.obtazo.curry.message.model.PictureMessage;
import com.obtazo.curry.model.sticker.StickerDto;
import com.obtazo.curry.sticker.model.VisibleSticker;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.util.Dimension;
import com.obtazo.curry.widget.CustomAlertDialogBuilder;

import java.io.File;
import java.util.List;

import net.londatiga.android.BrushsQuickAction;

import org.apache.commons.io.FileUtils;

public class PaintWidget extends ChattingWidget {

	/**
	 * Wraps the decoration property that PaintView supplies when it prepares a new decoration, so
	 * the OnOpenEmojiWidget listener receives it as an EmojiWidget selection context.
	 */
	public static class CreatePaintDecorationContext implements EmojiWidget.SelectionContext {
		private final PaintDecorationProperty property;

		public CreatePaintDecorationContext(PaintDecorationProperty property) {
			this.property = property;
		}

		public PaintDecorationProperty getProperty() {
			return property;
		}
	}

	public static interface OnOpenEmojiWidget {
		void onOpen(CreatePaintDecorationContext context);
	}

	public static interface OnPrepareCreatingDecorationListener {
		void onPrepare(PaintDecorationProperty emojiProp);
	}

	/**
	 * Receives a fresh snapshot of the canvas with PaintView's chosen compress format and its
	 * counts of text and sticker items; it is called only when the canvas is not blank.
	 */
	public static interface OnSendBtnClicked {
		void onSendBtnClicked(Bitmap paintBitmap, Bitmap.CompressFormat compressFormat, int numberOfPaintText, int numberOfPaintSticker);
	}

	public static interface OnSwitchWidget {
		void onSwitchWidget(Widget widget);
	}

	/**
	 * Shared by PaintView and the send button: every change refreshes buttons and redraws, while
	 * the external drawing callback is throttled to added changes only.
	 */
	private final class OnPaintChangedListener implements PaintView.OnPaintChangedListener {
		/**
		 * Zero makes the next added change fire the callback at once, which is why resetTime
		 * restores it after a send.
		 */
		long	lastChangedTime	= 0;

		@Override
		public void onPaintChanged(PaintView thatPaintView, boolean addChanged) {
			refreshButtonsState();
			invalidate();
			// Example: added changes at 0s, 5s and 9s of a session fire at 0s (elapsed since
			// zero), skip at 5s (5s since the last fire) and fire at 9s (9s > 8s); changes flagged
			// as non-additions never fire it.
			if (addChanged) {
				long now = System.currentTimeMillis();
				// notify the drawing listener at most once every 8 seconds
				if (now - lastChangedTime > 1000 * 8) {
					onPaintDrawingListener.run();
					lastChangedTime = now;
				}
			}
		}

		public void resetTime() {
			lastChangedTime = 0;
		}
	}

	/**
	 * A single fixed temporary path shared by all instances; the constructor deletes it so
	 * pastePicture cannot pick up a picture left from an earlier session.
	 */
	public static File getTempPictureFile() {
		return PictureMessage.createLocalKeyPath("temp-picture.png").toFile(CurryManagers.curryFileService);
	}

	/**
	 * Returns null for a null, missing or zero-length file and when BitmapFactory cannot decode
	 * it; otherwise the decoded image is flattened onto white so transparent pixels paste as
	 * white.
	 */
	private static Bitmap applyBackground(File picture) {
		if (picture != null && picture.exists() && picture.length() > 0) {
			Bitmap decoded = BitmapFactory.decodeFile(picture.getAbsolutePath());
			if (decoded == null) {
				return null;
			}
			return createBitmapWithBackground(decoded, Color.WHITE);
		} else {
			return null;
		}
	}

	/**
	 * Makes an ARGB_8888 bitmap of the source size, fills it with the colour, then draws the
	 * source at the origin so its alpha blends over that colour.
	 */
	private static Bitmap createBitmapWithBackground(Bitmap source, int backgroundColor) {
		Bitmap paintWithBgBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(paintWithBgBitmap);
		canvas.drawColor(backgroundColor);
		canvas.drawBitmap(source, 0, 0, new Paint());
		return paintWithBgBitmap;
	}

	/**
	 * Canvas size in pixels; constructor and changeCanvasRect set it, and pastePicture and
	 * initPaintView read it.
	 */
	protected final PaintView							paintView;

	protected SecretMaskView							secretMaskView;

	protected TextView									modeHint;
	protected View										paintWidgetBottom;
	private int											canvasWidth;
	private int											canvasHeight;
	/**
	 * Paste target size used by paste; it is always assigned together with the canvas size, so the
	 * two stay equal.
	 */
	private int											targetHeight;
	private int											targetWidth;
	private ImageButton									eraserBtn;
	private ImageButton									decorationBtn;
	private ImageButton									brushBtn;
	private ImageButton									pictureBtn;
	private ImageButton									undoBtn;
	private ImageButton									closeBtn;

	private ImageButton									clearBtn;

	private BrushsQuickAction							paintBrushsAction;
	private BrushsQuickAction							eraserBrushsAction;

	private BrushsQuickAction.OnActionItemClickListener	paintBrushOnActionItem;

	private BrushsQuickAction.OnActionItemClickListener	eraserBrushsOnActionItem;
	/**
	 * Guards the one-time canvas initialization in onOpen and tells changeCanvasRect whether the
	 * canvas must be re-initialized now.
	 */
	private boolean										hasPaintViewInited;
	private OnOpenEmojiWidget							onOpenEmojiWidget;
	private View.OnClickListener						onPictureBtnClicked;
	private ImageButton									sendBtn;
	OnSendBtnClicked									onSendBtnClicked;

	private ColorSelectorWidget							colorSelectorWidget;
	/**
	 * A no-op default keeps the decoration editor callbacks from failing before setOnSwitchWidget
	 * is called; passing null there removes this protection.
	 */
	private OnSwitchWidget								onSwitchWidget	= new OnSwitchWidget() {

																			@Override
																			public void onSwitchWidget(Widget widget) {
																				;
																			}

																		};

	private PaintStickerWidget							paintStickerWidget;
	private PaintEmojiWidget							paintEmojiWidget;
	private Runnable									onPaintDrawingListener;
	private PaintTextWidget								paintTextWidget;

	public PaintWidget(final Context context, AttributeSet attrs) {
		super(context, attrs);
		// Same idea as the switch default: a no-op until setOnPaintDrawingListener supplies a real
		// one, since the throttle calls it unguarded.
		onPaintDrawingListener = new Runnable() {

			@Override
			public void run() {
				;
			}
		};
		FileUtils.deleteQuietly(getTempPictureFile());
		LayoutInflater.from(context).inflate(getLayoutResId(), this);
		paintView = findViewById(R.id.paintView);
		secretMaskView = findViewById(R.id.secretMaskView);
		modeHint = findViewById(R.id.modeHint);
		paintWidgetBottom = findViewById(R.id.paintWidgetBottom);
		// The first element is the shorter screen side, used as width; the second is the derived
		// height.
		Pair<Integer, Integer> canvasSize = calcScaledCanvasSize();
		canvasWidth = canvasSize.first;
		canvasHeight = canvasSize.second;
		// Only the height is forced here; the paintView's width still comes from the inflated
		// layout until changeCanvasRect sets it.
		ViewGroup.LayoutParams params = paintView.getLayoutParams();
		params.height = canvasHeight;
		targetHeight = canvasHeight;
		targetWidth = canvasWidth;
		// Builds only the width listeners; the popups themselves are created later by
		// updateQuickAction.
		initQuickAction(context);
		eraserBtn = findViewById(R.id.eraserBtn);
		decorationBtn = findViewById(R.id.decorationBtn);
		brushBtn = findViewById(R.id.brushBtn);

		decorationBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				paintView.switchMode(PaintView.PaintMode.DECORATION);
				refreshButtonsState();
			}
		});

		eraserBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				paintView.switchMode(PaintView.PaintMode.ERASER);
				// Requires updateMode to have run, as eraserBrushsAction is created only there.
				eraserBrushsAction.show(v);
				refreshButtonsState();
			}
		});
		brushBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				paintView.switchMode(PaintView.PaintMode.BRUSH);
				paintBrushsAction.show(v);
				refreshButtonsState();
			}
		});
		pictureBtn = findViewById(R.id.pictureBtn);
		pictureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The paste limit is checked before the external handler, so the handler is never
				// reached once PaintView reports it cannot take more pastes.
				if (!isPastable()) {
					Toast.makeText(context, R.string.warning_over_paste_limit, Toast.LENGTH_SHORT).show();
				} else {
					if (onPictureBtnClicked != null) {
						onPictureBtnClicked.onClick(v);
					}
				}
			}
		});
		undoBtn = findViewById(R.id.undoBtn);
		undoBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				paintView.undo();
				refreshButtonsState();
			}
		});
		closeBtn = findViewById(R.id.closeGraphicsBtn);
		clearBtn = findViewById(R.id.clearBtn);
		clearBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing needs confirmation; cancelling just dismisses the dialog and leaves the
				// drawing intact.
				CustomAlertDialogBuilder.create(context).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						clear();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				}).setMessage(R.string.confirm_clear_paint_dialog_title).show();
			}
		});
		final OnPaintChangedListener onPaintChangedListener = new OnPaintChangedListener();
		sendBtn = findViewById(R.id.sendBtn);
		sendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A blank canvas or a missing handler makes the click do nothing; after a real
				// send the throttle restarts so the next stroke notifies at once.
				if (onSendBtnClicked != null && !paintView.isBlank()) {
					onSendBtnClicked.onSendBtnClicked(paintView.takeSnapshot(), paintView.getCompressFormat(), paintView.getNumberOfPaintText(),
							paintView.getNumberOfPaintSticker());
					onPaintChangedListener.resetTime();
				}
			}
		});
		// Runs before the change listener is attached so the buttons start out matching
		// PaintView's initial state.
		refreshButtonsState();
		paintView.setOnPaintChangedListener(onPaintChangedListener);
		paintView.setOnPrepareCreatingDecorationListener(new OnPrepareCreatingDecorationListener() {

			@Override
			public void onPrepare(PaintDecorationProperty emojiProp) {
				// onOpenEmojiWidget has no default, so setOnOpenEmojiWidget must be called before
				// PaintView prepares a decoration.
				onOpenEmojiWidget.onOpen(new CreatePaintDecorationContext(emojiProp));
			}
		});

		colorSelectorWidget = findViewById(R.id.colorSelectorWidget);
		colorSelectorWidget.setOnColorSelectedListener(new ColorSelectorWidget.OnColorSelectedListener() {

			@Override
			public void onColorSelected(int color) {
				// Choosing a colour implies drawing, so the mode switches to brush before the
				// colour is set.
				paintView.switchMode(PaintView.PaintMode.BRUSH);
				paintView.setBrushColor(color);
				refreshButtonsState();
			}
		});
	}

	/**
	 * Called from initPaintEmojiWidget once the widget field is set, since every listener here
	 * dereferences paintEmojiWidget.
	 */
	private void buildPaintEmojiWidget() {
		paintView.setOnEditPaintEmojiListener(new OnPropertyListener<PaintEmojiProperty>() {

			@Override
			public void onProperty(PaintEmojiProperty paintEmojiProperty) {
				paintEmojiWidget.setProperty(paintEmojiProperty);
				onSwitchWidget.onSwitchWidget(Widget.PAINT_EMOJI);
			}
		});

		paintEmojiWidget.setOnSaveListener(new OnPropertyListener<PaintEmojiProperty>() {

			@Override
			public void onProperty(PaintEmojiProperty property) {
				// The property is applied to PaintView before switching back, whereas delete
				// switches first and then removes the item by its paint item index.
				paintView.updatePaintEmojiProperty(property);
				onSwitchWidget.onSwitchWidget(Widget.PAINT);
			}
		});
		paintEmojiWidget.setOnDeleteListener(new OnPropertyListener<PaintEmojiProperty>() {

			@Override
			public void onProperty(PaintEmojiProperty property) {
				onSwitchWidget.onSwitchWidget(Widget.PAINT);
				paintView.deleteDecoration(property.getPaintItemIndex());
			}
		});

		paintEmojiWidget.setOnCancelListener(new OnPropertyListener<PaintEmojiProperty>() {

			@Override
			public void onProperty(PaintEmojiProperty property) {
				onSwitchWidget.onSwitchWidget(Widget.PAINT);
			}
		});

	}

	/**
	 * Same wiring as the emoji editor but for stickers; initPaintStickerWidget must set
	 * paintStickerWidget first.
	 */
	private void buildPaintStickerWidget() {
		paintView.setOnEditPaintStickerListener(new OnPropertyListener<PaintStickerProperty>() {

			@Override
			public void onProperty(PaintStickerProperty paintStickerProperty) {
				paintStickerWidget.setProperty(paintStickerProperty);
				onSwitchWidget.onSwitchWidget(Widget.PAINT_STICKER);
			}
		});
		paintStickerWidget.setOnSaveListener(new OnPropertyListener<PaintStickerProperty>() {

			@Override
			public void onProperty(PaintStickerProperty paintStickerProperty) {
				paintView.updatePaintStickewrProperty(paintStickerProperty);
				onSwitchWidget.onSwitchWidget(Widget.PAINT);
			}
		});
		paintStickerWidget.setOnDeleteListener(new OnPropertyListener<PaintStickerProperty>() {

			@Override
			public void onProperty(PaintStickerProperty paintStickerProperty) {
				onSwitchWidget.onSwitchWidget(Widget.PAINT);
				paintView.deleteDecoration(paintStickerProperty.getPaintItemIndex());
			}
		});
		paintStickerWidget.setOnCancelListener(new OnPropertyListener<PaintStickerProperty>() {

			@Override
			public void onProperty(PaintStickerProperty paintStickerProperty) {
				onSwitchWidget.onSwitchWidget(Widget.PAINT);
			}
		});
	}

	/**
	 * Same pattern for text; here both save and delete switch back to PAINT before changing
	 * PaintView.
	 */
	private void buildPaintTextWidget() {
		paintView.setOnSelectPaintTextListener(new OnPropertyListener<PaintTextProperty>() {

			@Override
			public void onProperty(PaintTextProperty paintTextProperty) {
				paintTextWidget.setProperty(paintTextProperty);
				onSwitchWidget.onSwitchWidget(Widget.PAINT_TEXT);
			}
		});

		paintTextWidget.setOnSaveListener(new OnPropertyListener<PaintTextProperty>() {

			@Override
			public void onProperty(PaintTextProperty paintTextProperty) {
				onSwitchWidget.onSwitchWidget(Widget.PAINT);
				paintView.updatePaintTextProperty(paintTextProperty);
			}
		});

		paintTextWidget.setOnDeleteListener(new OnPropertyListener<PaintTextProperty>() {

			@Override
			public void onProperty(PaintTextProperty paintTextProperty) {
				onSwitchWidget.onSwitchWidget(Widget.PAINT);
				paintView.deleteDecoration(paintTextProperty.getPaintItemIndex());
			}
		});

		paintTextWidget.setOnCancelListener(new OnPropertyListener<PaintTextProperty>() {

			@Override
			public void onProperty(PaintTextProperty paintTextProperty) {
				onSwitchWidget.onSwitchWidget(Widget.PAINT);
			}
		});
	}

	public void clear() {
		paintView.clear();
		refreshButtonsState();
	}

	/**
	 * Called from onClose and requires updateMode to have created both popups.
	 */
	private void closeAction() {
		eraserBrushsAction.dismiss();
		paintBrushsAction.dismiss();
	}

	public void completeCreateEmoji(String emojiCode, PaintDecorationProperty emojiGroup) {
		paintView.completeCreateEmoji(emojiCode, emojiGroup);
	}

	/**
	 * Returns false without changing PaintView when the sticker is not visible or has no bitmaps
	 * yet; in the second case a download starts, so the caller can retry later.
	 */
	public boolean completeCreateSticker(String stickerCode, PaintDecorationProperty property) {
		boolean success = true;
		VisibleSticker visibleSticker = CurryManagers.stickerManager.findVisibleSticker(stickerCode, true);
		StickerDto stickerDto = visibleSticker.getStickerDto();
		if (!visibleSticker.isFound() || stickerDto == null) {
			CurryUIs.showToast(getContext(), R.string.sticker_can_not_visible);
			return false;
		}
		// Display density is passed so the sticker manager can return bitmaps for this screen; an
		// empty list means they are not available locally.
		float desity = getResources().getDisplayMetrics().density;
		List<Bitmap> stickerBitmaps = CurryManagers.stickerManager.getStickerBitmaps(stickerDto, desity);

		if (stickerBitmaps.isEmpty()) {
			CurryUIs.showToast(getContext(), R.string.sticker_single_downloading);
			CurryManagers.stickerManager.downloadSticker(stickerDto);
			success = false;
		} else {
			paintView.completeCreateSticker(stickerDto, property);
		}
		return success;
	}

	protected int getLayoutResId() {
		return R.layout.view_paint_widget;
	}

	/**
	 * Null signals a blank canvas; otherwise a new snapshot is taken on each call.
	 */
	public Bitmap getPaintBitmap() {
		return paintView.isBlank() ? null : paintView.takeSnapshot();
	}

	public PaintTextWidget getPaintTextWidget() {
		return paintTextWidget;
	}

	private int getTargetHeight() {
		return targetHeight;
	}

	private int getTargetWidth() {
		return targetWidth;
	}

	// canvas fills the shorter screen side and keeps a 640x480 aspect ratio
	private Pair<Integer, Integer> calcScaledCanvasSize() {
		// Example: a 1280-pixel short side gives scale 640/1280 = 0.5 and height ceil(480 / 0.5) =
		// 960, so the canvas is 1280x960; ceil rounds any fractional height up.
		int canvasSquareSize = Math.min(CurryUIs.getScreenHeight(getContext()), CurryUIs.getScreenWidth(getContext()));
		float scale = 640f / canvasSquareSize;
		int canvasHeight = (int) Math.ceil(480f / scale);
		return new Pair<>(canvasSquareSize, canvasHeight);
	}

	public void initPaintEmojiWidget(PaintEmojiWidget paintEmojiWidget) {
		this.paintEmojiWidget = paintEmojiWidget;
		buildPaintEmojiWidget();
	}

	public void initPaintStickerWidget(PaintStickerWidget stickerWidget) {
		paintStickerWidget = stickerWidget;
		buildPaintStickerWidget();
	}

	public void initPaintTextWidget(PaintTextWidget widget) {
		paintTextWidget = widget;
		buildPaintTextWidget();
	}

	/**
	 * Uses the current canvas size, so after changeCanvasRect it picks up the new rectangle.
	 */
	private void initPaintView() {
		paintView.initPaint(canvasWidth, canvasHeight);
	}

	/**
	 * Each popup item's actionId is passed straight to PaintView as a brush or eraser width.
	 */
	private void initQuickAction(final Context context) {
		paintBrushOnActionItem = new BrushsQuickAction.OnActionItemClickListener() {

			@Override
			public void onItemClick(BrushsQuickAction source, int pos, int actionId) {
				paintView.changeGraphicsWidth(actionId);
			}
		};
		eraserBrushsOnActionItem = new BrushsQuickAction.OnActionItemClickListener() {

			@Override
			public void onItemClick(BrushsQuickAction source, int pos, int actionId) {
				paintView.changeEraserWidth(actionId);
			}
		};
	}

	public boolean isPastable() {
		return paintView.isPastable();
	}

	@Override
	protected void onClose() {
		setVisibility(View.GONE);
		colorSelectorWidget.close();
		closeAction();
	}

	@Override
	protected void onOpen() {
		super.onOpen();
		if (!hasPaintViewInited) {
			hasPaintViewInited = true;
			initPaintView();
			colorSelectorWidget.setColor(Color.BLACK);
		}
		setVisibility(View.VISIBLE);
		colorSelectorWidget.open();
	}

	/**
	 * Returns false if the file cannot be decoded; otherwise the image is stretched to the target
	 * size without keeping its aspect ratio.
	 */
	public boolean paste(IMediaMessage mediaMessage, File picture, String sizeType) {
		String filePath = picture.getAbsolutePath();
		// Any path not ending in the PNG format name, case-insensitively, is treated as JPEG; for
		// example "a.PNG" goes to paste and "a.jpeg" goes to pastePicture.
		boolean isJpgFile = !filePath.toLowerCase().endsWith(Bitmap.CompressFormat.PNG.toString().toLowerCase());
		Bitmap originalPastePic = BitmapFactory.decodeFile(filePath);
		if (originalPastePic == null) {
			return false;
		}
		Bitmap scaledPastePic = Bitmap.createScaledBitmap(originalPastePic, getTargetWidth(), getTargetHeight(), true);
		if (isJpgFile) {
			paintView.pastePicture(scaledPastePic);
		} else {
			paintView.paste(scaledPastePic);
		}
		return true;
	}

	/**
	 * Reads the shared temp file, flattens it on white and stretches it to the canvas size;
	 * returns false when the file is missing, empty or undecodable.
	 */
	public boolean pastePicture(String sizeType) {
		File picture = getTempPictureFile();
		Bitmap originalPastePic = applyBackground(picture);
		if (originalPastePic == null) {
			return false;
		}
		Bitmap scaledPastePic = Bitmap.createScaledBitmap(originalPastePic, canvasWidth, canvasHeight, true);
		paintView.pastePicture(scaledPastePic);
		return true;
	}

	/**
	 * Mode buttons mirror PaintView's mode; eraser and send need a non-blank canvas, clear and
	 * undo need at least one item, and the hint shows only in decoration mode with no decoration
	 * placed.
	 */
	private void refreshButtonsState() {
		eraserBtn.setSelected(paintView.isPaintMode(PaintView.PaintMode.ERASER));
		brushBtn.setSelected(paintView.isPaintMode(PaintView.PaintMode.BRUSH));
		decorationBtn.setSelected(paintView.isPaintMode(PaintView.PaintMode.DECORATION));
		eraserBtn.setEnabled(!paintView.isBlank());
		sendBtn.setEnabled(!paintView.isBlank());
		clearBtn.setEnabled(paintView.hasAnyItem());
		undoBtn.setEnabled(paintView.hasAnyItem());
		if (paintView.isPaintMode(PaintView.PaintMode.DECORATION) && !paintView.hasDecoration()) {
			modeHint.setVisibility(View.VISIBLE);
		} else {
			modeHint.setVisibility(View.GONE);
		}
	}

	public void setOnCloseButtonClickListener(View.OnClickListener onCancelListener) {
		closeBtn.setOnClickListener(onCancelListener);
	}

	public void setOnOpenEmojiWidget(OnOpenEmojiWidget onOpenEmojiWidget) {
		this.onOpenEmojiWidget = onOpenEmojiWidget;
	}

	/**
	 * A null argument is ignored and keeps the current listener, so the throttled call always has
	 * a target.
	 */
	public void setOnPaintDrawingListener(Runnable onPaintDrawingListener) {
		if (onPaintDrawingListener != null) {
			this.onPaintDrawingListener = onPaintDrawingListener;
		}
	}

	/**
	 * Null hides the button but leaves any earlier handler stored; the click handler checks for
	 * null anyway.
	 */
	public void setOnPictureBtnClicked(View.OnClickListener onClickListener) {
		if (onClickListener == null) {
			pictureBtn.setVisibility(View.GONE);
		} else {
			pictureBtn.setVisibility(View.VISIBLE);
			onPictureBtnClicked = onClickListener;
		}
	}

	public void setOnSendBtnClicked(OnSendBtnClicked onSendBtnClicked) {
		this.onSendBtnClicked = onSendBtnClicked;
	}

	public void setOnSwitchWidget(OnSwitchWidget onSwitchWidget) {
		this.onSwitchWidget = onSwitchWidget;
	}

	/**
	 * Creates each popup once, preselecting item 2; repeated calls keep the existing popups and
	 * their selection.
	 */
	private void updateQuickAction(Context context) {
		if (paintBrushsAction == null) {
			paintBrushsAction = new BrushsQuickAction(context);
			paintBrushsAction.setOnActionItemClickListener(paintBrushOnActionItem);
			paintBrushsAction.setSelectedAction(2);
		}
		if (eraserBrushsAction == null) {
			eraserBrushsAction = new BrushsQuickAction(context);
			eraserBrushsAction.setOnActionItemClickListener(eraserBrushsOnActionItem);
			eraserBrushsAction.setSelectedAction(2);
		}
	}

	@Override
	public void updateMode() {
		paintWidgetBottom.setBackgroundResource(R.drawable.paint_tab_bg_bottom);
		secretMaskView.setVisibility(View.GONE);
		brushBtn.setImageResource(R.drawable.paint_graphic_btn);
		eraserBtn.setImageResource(R.drawable.paint_eraser_btn);
		clearBtn.setImageResource(R.drawable.paint_clear_btn);
		closeBtn.setImageResource(R.drawable.paint_close_btn);
		undoBtn.setImageResource(R.drawable.paint_undo_btn);
		decorationBtn.setImageResource(R.drawable.paint_decoration_btn);
		pictureBtn.setImageResource(R.drawable.paint_picture_btn);
		sendBtn.setImageResource(R.drawable.paint_ok_btn);
		updateQuickAction(getContext());
		colorSelectorWidget.updateMode();
	}

	/**
	 * The cast assumes paintView sits in a RelativeLayout; its size and margins are set from the
	 * rectangle, and canvas and paste sizes follow it.
	 */
	public void changeCanvasRect(Rect rect) {
		ViewGroup.LayoutParams params = paintView.getLayoutParams();
		RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) params;
		rl.height = rect.height();
		rl.width = rect.width();
		rl.leftMargin = rect.left;
		rl.topMargin = rect.top;

		canvasWidth = rect.width();
		canvasHeight = rect.height();

		targetHeight = rect.height();
		targetWidth = rect.width();
		// Before the first onOpen only the sizes are stored and onOpen initializes the canvas with
		// them; afterwards the canvas is re-initialized, set to brush and laid out again.
		if (hasPaintViewInited) {
			initPaintView();
			paintView.switchMode(PaintView.PaintMode.BRUSH);
			paintView.requestLayout();
		}
	}

	/**
	 * Returns a new Dimension on each call, built from the current canvas size.
	 */
	public Dimension getCanvasSize() {
		return new Dimension(canvasWidth, canvasHeight);
	}
}
