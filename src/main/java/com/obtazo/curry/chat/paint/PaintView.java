/*
 * Records every stroke, erase, pasted bitmap and decoration as a PaintItem in an ordered list, and
 * replays that list onto an offscreen ARGB bitmap that onDraw shows. onTouch branches on the
 * current PaintMode: brush and eraser build a smoothed Path and commit it on finger-up, while
 * decoration mode passes events to an inner controller. That controller hit-tests decorations,
 * moves, scales or rotates a copy, or starts create and edit flows through listener callbacks.
 * Most edits append new items (transformed copies, deletion markers, updated properties) rather
 * than replacing entries, and undo pops the last one, so the list acts as a history stack.
 * initPaint must run before drawing, because onDraw and stroke commits use the bitmap and canvas
 * it creates.
 */
package com.obtazo.curry.chat.paint;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtazo.curry.R;
import com.obtazo.curry.model.sticker.StickerDto;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.util.ImageUtils;
import com.obtazo.curry.widget.CustomAlertDialogBuilder;

import java.util.LinkedList;

public class PaintView extends View implements View.OnTouchListener {

	/**
	 * Called with changed=true after every finger-up, and with changed=false whenever resetCanvas
	 * rebuilds the bitmap with notify set.
	 */
	public interface OnPaintChangedListener {
		public void onPaintChanged(PaintView paintView,boolean changed);
	}

	/**
	 * Serves two fixed rows, text at position 0 and sticker at position 1; these positions match
	 * the which values handled in CreateNewDecorationMenu.onClick.
	 */
	private static class DecorationMenuAdapter extends BaseAdapter {

		private final Context context;

		public DecorationMenuAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Object getItem(int position) {
			return "";
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				view = inflater.inflate(R.layout.item_paint_decoration_menu, null);
			} else {
				view = convertView;
			}
			TextView menuTextView = (TextView) view.findViewById(R.id.menuTextView);
			ImageView menuImageView = (ImageView) view.findViewById(R.id.menuImageView);
			switch (position) {
			case 0:
				menuTextView.setText(R.string.paint_decoration_menu_text);
				menuImageView.setImageResource(R.drawable.paint_decoration_menu_text);
				break;
			case 1:
				menuTextView.setText(R.string.paint_decoration_menu_sticker);
				menuImageView.setImageResource(R.drawable.paint_decoration_menu_sticker);
				break;
			default:
				break;
			}
			return view;
		}
	}

	public static enum PaintMode {
		BRUSH, ERASER, DECORATION
	}

	/**
	 * Pairs a decoration with the gesture applied to it: moving=true drags the body, false scales
	 * and rotates through its handle.
	 */
	private static class HandlingDecoration {

		private final TransformablePaintItem decoration;
		private final boolean moving;

		public HandlingDecoration(TransformablePaintItem paintItem, boolean moving) {
			this.decoration = paintItem;
			this.moving = moving;
		}
	}

	/**
	 * Built on each decoration finger-down; a finger-up counts as a tap only when it lands within
	 * minTapWidth pixels of the down point and before the timeout has elapsed.
	 */
	private class TapDetector {

		private final int startX;
		private final int startY;
		private final long startActionDown;
		private final int minTapWidth;

		public TapDetector(int startX, int startY) {
			this.startX = startX;
			this.startY = startY;
			this.startActionDown = System.currentTimeMillis();
			// Radius is 44 converted by CurryUIs.toPixel, but never less than 44 pixels.
			this.minTapWidth = Math.max(44, CurryUIs.toPixel(getContext(), 44));
		}

		public boolean isSingleTap(int endX, int endY) {
			// Squared distance is compared against the squared radius, so no square root is
			// needed; down (100,100) and up (130,130) give 900+900=1800, which is within
			// 44*44=1936.
			int lenS = (endX - startX) * (endX - startX) + (endY - startY) * (endY - startY);
			boolean completeSp = (lenS <= (minTapWidth * minTapWidth));
			// The timeout is 180 ms, or the system tap timeout if that is longer; a press held
			// that long or longer is not a tap.
			int minTapTimeout = Math.max(180, ViewConfiguration.getTapTimeout());
			boolean completeTimeout = ((System.currentTimeMillis() - startActionDown) >= minTapTimeout);
			return (completeSp && !completeTimeout);
		}
	}

	/**
	 * Pixels the finger must travel on either axis before a new curve segment is added to the
	 * stroke.
	 */
	private static final float TOUCH_TOLERANCE = 4;
	/**
	 * isPastable allows pasting only while fewer than this many PaintBitmap items are in the list.
	 */
	private static final int MAX_BITMAP_COUNT = 5;
	private final float density;
	/**
	 * downX and downY keep the finger-down point, used on finger-up to detect a stroke that never
	 * moved.
	 */
	private float downX;
	private float downY;
	/**
	 * Last point accepted into the path; it becomes the control point of the next quad segment.
	 */
	private float x;
	private float y;
	/**
	 * Latest touch position, updated even while painting is disabled.
	 */
	private float posX = 0;
	private float posY = 0;
	private OnPaintChangedListener onPaintChangedListener;
	private final Path currentPath = new Path();
	/**
	 * Ordered history replayed front to back by resetCanvas; an item's position here is the
	 * paintItemIndex carried by properties and matched by findDecoration.
	 */
	private final LinkedList<PaintItem> paintItems = new LinkedList<PaintItem>();
	private final Paint brushPaint = new Paint();
	private final Paint eraserPaint = new Paint();
	/**
	 * Holds the rendered items; null until initPaint creates it together with mainCanvas.
	 */
	private Bitmap mainBitmap;
	private Canvas mainCanvas;
	private final Paint mainBitmapPaint = new Paint();
	private PaintMode paintMode;
	private boolean enablePaint = true;
	/**
	 * No-op listeners let the decoration flows call back before any setter has run.
	 */
	private OnPropertyListener<PaintTextProperty> onSelectPaintTextListener = new OnPropertyListener<PaintTextProperty>() {

		@Override
		public void onProperty(PaintTextProperty property) {
		}
	};
	private PaintWidget.OnPrepareCreatingDecorationListener onPrepareCreatingDecorationListener = new PaintWidget.OnPrepareCreatingDecorationListener() {

		@Override
		public void onPrepare(PaintDecorationProperty property) {
		}
	};
	private OnPropertyListener<PaintStickerProperty> onEditPaintStickerListener = new OnPropertyListener<PaintStickerProperty>() {

		@Override
		public void onProperty(PaintStickerProperty property) {
		}
	};
	private OnPropertyListener<PaintEmojiProperty> onEditPaintEmojiListener = new OnPropertyListener<PaintEmojiProperty>() {

		@Override
		public void onProperty(PaintEmojiProperty property) {
		}
	};
	/**
	 * Dialog shown for a tap on empty space; the chosen row decides whether a text or a sticker
	 * flow starts at the tap point.
	 */
	private class CreateNewDecorationMenu implements DialogInterface.OnClickListener {

		private final AlertDialog dialog;
		private final int intX;
		private final int intY;

		public CreateNewDecorationMenu(int intX, int intY) {
			this.intX = intX;
			this.intY = intY;
			this.dialog = CustomAlertDialogBuilder.create(getContext()).setAdapter(new DecorationMenuAdapter(getContext()), this).create();
		}

		private void createNewText() {
			// The new item will be appended, so its future index is the current list size.
			int nextIndex = paintItems.size();
			// Starts with empty text, the current brush colour, the first bubble style, scale 1
			// and rotation 0; nothing is added to the list here, the listener takes over editing.
			PaintTextProperty property = new PaintTextProperty(intX, intY, "", brushPaint.getColor(), PaintBubbleStyle.ALL_STYLES.get(0), 1f, 0f, new Rect(0, 0, 0, 0), nextIndex);
			onSelectPaintTextListener.onProperty(property);
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0:
				createNewText();
				break;
			case 1:
				prepareCreatingNewSticker();
				break;
			}
		}

		public void popup() {
			dialog.show();
		}

		private void prepareCreatingNewSticker() {
			int nextIndex = paintItems.size();
			// Carries only position, scale, rotation and index; completeCreateSticker or
			// completeCreateEmoji later turn it into a list item.
			PaintDecorationProperty property = new PaintDecorationProperty(intX, intY, 1f, 0f, nextIndex);
			onPrepareCreatingDecorationListener.onPrepare(property);
		}
	}
	/**
	 * Holds the state of one decoration gesture: the tap detector from the last finger-down and
	 * the transformed copy being dragged, if any.
	 */
	private class DecorationController {

		private TapDetector tapDetector;
		private HandlingDecoration currentHandling;

		public DecorationController() {
		}

		/**
		 * Ends the transform and rebuilds the bitmap without notifying; the copy stays in the list
		 * unless the caller removed it first.
		 */
		private void clearCurrentHandling() {
			if (currentHandling != null) {
				currentHandling.decoration.endTransform();
				resetCanvas(false);
				currentHandling = null;
			}
		}

		/**
		 * Scans from the end so the most recently added, topmost visible decoration wins, and
		 * tests the handle before the body so grabbing a handle inside the body scales instead of
		 * moving.
		 */
		private HandlingDecoration handleDecorationByPoint(int intX, int intY) {
			for (int i = paintItems.size() - 1; i >= 0; i--) {
				PaintItem item = paintItems.get(i);
				if (item instanceof TransformablePaintItem) {
					TransformablePaintItem decoration = (TransformablePaintItem) item;
					if (decoration.isVisible()) {
						if (decoration.hitScaleRotateHandleTest(intX, intY)) {
							return new HandlingDecoration(decoration, false);
						}
						if (decoration.hitTest(intX, intY)) {
							return new HandlingDecoration(decoration, true);
						}
					}
				}
			}
			return null;
		}

		public void onActionDown(MotionEvent event) {
			int intX = Float.valueOf(event.getX()).intValue();
			int intY = Float.valueOf(event.getY()).intValue();
			tapDetector = new TapDetector(intX, intY);
			HandlingDecoration found = handleDecorationByPoint(intX, intY);
			if (found != null) {
				// The copy is given the index it will take when appended below.
				int nextIndex = paintItems.size();
				TransformablePaintItem created = found.decoration.createForTransform(nextIndex);
				currentHandling = new HandlingDecoration(created, found.moving);
				if (found.moving) {
					currentHandling.decoration.startMove(intX, intY);
				} else {
					currentHandling.decoration.startScaleRotate(intX, intY);
				}
				// The bitmap is rebuilt before the copy is appended, so during the gesture the
				// copy is painted only by the controller's onDraw on top of the bitmap.
				resetCanvas(false);
				paintItems.add(currentHandling.decoration);
			}
		}

		/**
		 * Only updates the copy's transform; onTouch invalidates afterwards so the copy is
		 * redrawn.
		 */
		public void onActionMove(MotionEvent event) {
			int intX = Float.valueOf(event.getX()).intValue();
			int intY = Float.valueOf(event.getY()).intValue();
			if (currentHandling != null) {
				if (currentHandling.moving) {
					currentHandling.decoration.moveTo(intX, intY);

				} else {
					currentHandling.decoration.scaleRotateTo(intX, intY);
				}
			}
		}

		/**
		 * A tap on empty space opens the create menu; a tap on a decoration opens its editor and
		 * then discards the copy so the tap leaves no history entry; any other finger-up keeps the
		 * copy as a new entry.
		 */
		public void onActionUp(MotionEvent event) {
			int intX = Float.valueOf(event.getX()).intValue();
			int intY = Float.valueOf(event.getY()).intValue();
			if (tapDetector != null && tapDetector.isSingleTap(intX, intY)) {
				if (currentHandling == null) {
					new CreateNewDecorationMenu(intX, intY).popup();
				} else {
					if (currentHandling.decoration instanceof PaintTextBubble) {
						PaintTextBubble beforeMove = ((PaintTextBubble) currentHandling.decoration).findPrevious();
						// The item returned by findPrevious is passed with its own list index, so
						// a later update call can locate it through findDecoration.
						PaintTextProperty toEdit = beforeMove.toProperty(paintItems.indexOf(beforeMove));
						onSelectPaintTextListener.onProperty(toEdit);
					} else if (currentHandling.decoration instanceof PaintSticker) {
						PaintSticker beforeMove = ((PaintSticker) currentHandling.decoration).findPrevious();
						PaintStickerProperty toEdit = beforeMove.toProperty(paintItems.indexOf(beforeMove));
						onEditPaintStickerListener.onProperty(toEdit);
					} else if (currentHandling.decoration instanceof PaintEmoji) {
						PaintEmoji beforeMove = ((PaintEmoji) currentHandling.decoration).findPrevious();
						PaintEmojiProperty toEdit = beforeMove.toProperty(paintItems.indexOf(beforeMove));
						onEditPaintEmojiListener.onProperty(toEdit);
					}
					// The copy is undone and removed before clearing, so clearCurrentHandling
					// rebuilds the bitmap without it.
					currentHandling.decoration.undo();
					paintItems.remove(currentHandling.decoration);
					clearCurrentHandling();
				}
			} else {
				clearCurrentHandling();
			}
		}

		public void onDraw(Canvas canvas) {
			if (currentHandling != null) {
				currentHandling.decoration.paint(canvas);
			}
		}

		public void reset() {
			clearCurrentHandling();
			tapDetector = null;
		}

		/**
		 * Toggles handle drawing on every transformable item; the change appears on the next
		 * bitmap rebuild.
		 */
		public void setShowHandle(boolean enable) {
			for (PaintItem item : paintItems) {
				if (item instanceof TransformablePaintItem) {
					((TransformablePaintItem) item).setShowHandle(enable);
				}
			}
		}
	}

	private final DecorationController decorationController = new DecorationController();
	
	public PaintView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnTouchListener(this);
		// Display density scales the dp stroke widths and the one-dp dot offset used for taps.
		density = getContext().getResources().getDisplayMetrics().density;
		paintMode = PaintMode.BRUSH;
	}

	public void changeEraserWidth(int index) {
		changeStrokeWidth(index, eraserPaint);
	}

	public void changeGraphicsWidth(int index) {
		changeStrokeWidth(index, brushPaint);
	}
	
	/**
	 * Index 0 is widest (32 dp) down to 3 narrowest (4 dp); at density 2, index 1 gives 32 px. Any
	 * other index throws.
	 */
	private void changeStrokeWidth(int index, Paint paint) {
		switch (index) {
		case 0:
			paint.setStrokeWidth(32 * density);
			break;
		case 1:
			paint.setStrokeWidth(16 * density);
			break;
		case 2:
			paint.setStrokeWidth(8 * density);
			break;
		case 3:
			paint.setStrokeWidth(4 * density);
			break;
		default:
			throw new RuntimeException("unexpected level: " + index);
		}
	}

	/**
	 * switchMode also rebuilds the now empty bitmap and notifies listeners.
	 */
	public void clear() {
		paintItems.clear();
		resetCanvas(true);
		currentPath.reset();
		switchMode(PaintMode.BRUSH);
	}

	public void completeCreateEmoji(String emojiCode, PaintDecorationProperty property) {
		PaintEmojiProperty newProperty = new PaintEmojiProperty(property.getX(), property.getY(), property.getScale(), property.getRotation(), emojiCode, false, property.getPaintItemIndex());
		PaintEmoji paintEmoji = new PaintEmoji(getContext(), newProperty, null);
		paintItems.add(paintEmoji);
		resetCanvas(true);
		invalidate();
	}

	public void completeCreateSticker(StickerDto stickerDto, PaintDecorationProperty property) {
		PaintStickerProperty newProperty = new PaintStickerProperty(property.getX(), property.getY(), property.getScale(), property.getRotation(), stickerDto, 0, false, property.getPaintItemIndex());
		PaintSticker paintSticker = new PaintSticker(getContext(), newProperty, null);
		paintItems.add(paintSticker);
		resetCanvas(true);
		invalidate();
	}

	/**
	 * A deletion is recorded by appending a marker that wraps the found item, so undo pops it like
	 * any other entry; nothing happens when no transformable item sits at that index.
	 */
	public void deleteDecoration(int paintItemIndex) {
		TransformablePaintItem found = findDecoration(paintItemIndex, TransformablePaintItem.class);
		if (found != null) {
			paintItems.add(new DeletedTransformablePaintItem(found));
			resetCanvas(true);
			invalidate();
		}
	}

	/**
	 * Returns an item only when the entry at exactly paintItemIndex is an instance of clazz;
	 * otherwise null.
	 */
	private <T extends TransformablePaintItem> T findDecoration(int paintItemIndex, Class<T> clazz) {
		TransformablePaintItem found = null;
		for (int i = 0; i < paintItems.size(); i++) {
			PaintItem paintItem = paintItems.get(i);
			if (clazz.isInstance(paintItem)) {
				if (paintItemIndex == i) {
					found = (TransformablePaintItem) paintItem;
					break;
				}
			}
		}
		return (T) found;
	}

	/**
	 * JPEG as soon as any pasted bitmap came from pastePicture, otherwise PNG.
	 */
	public Bitmap.CompressFormat getCompressFormat() {
		for (PaintItem item : paintItems) {
			if (item instanceof PaintBitmap) {
				PaintBitmap paintBitmap = (PaintBitmap) item;
				if (paintBitmap.getCompressFormat() == Bitmap.CompressFormat.JPEG) {
					return Bitmap.CompressFormat.JPEG;
				}
			}
		}
		return Bitmap.CompressFormat.PNG;
	}

	/**
	 * Stickers and emoji are counted together, and only visible ones.
	 */
	public int getNumberOfPaintSticker() {
		int count = 0;
		for (PaintItem item : paintItems) {
			if ((item instanceof PaintSticker) || item instanceof PaintEmoji) {
				if (item.isVisible()) {
					count++;
				}
			}
		}
		return count;
	}

	public int getNumberOfPaintText() {
		int count = 0;
		for (PaintItem item : paintItems) {
			if (item instanceof PaintTextBubble) {
				PaintTextBubble textBubble = (PaintTextBubble) item;
				if (textBubble.isVisible()) {
					count++;
				}
			}
		}
		return count;
	}

	public boolean hasAnyItem() {
		return !paintItems.isEmpty();
	}

	public boolean hasDecoration() {
		for (PaintItem item : paintItems) {
			if (item instanceof TransformablePaintItem) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The explicit 8 dp widths equal what index 2 sets. The eraser's CLEAR mode makes the pixels
	 * it covers transparent. The old bitmap is recycled before a new one is created, and items are
	 * not replayed here.
	 */
	public void initPaint(int bitmapWidth, int bitmapHeight) {
		brushPaint.setAntiAlias(true);
		brushPaint.setStyle(Paint.Style.STROKE);
		brushPaint.setDither(true);
		brushPaint.setStrokeWidth(8 * density);
		brushPaint.setStrokeCap(Paint.Cap.ROUND);
		brushPaint.setStrokeJoin(Paint.Join.ROUND);
		changeGraphicsWidth(2);
		eraserPaint.setAntiAlias(true);
		eraserPaint.setDither(true);
		eraserPaint.setStyle(Paint.Style.STROKE);
		eraserPaint.setStrokeWidth(8 * density);
		eraserPaint.setStrokeCap(Paint.Cap.ROUND);
		eraserPaint.setStrokeJoin(Paint.Join.ROUND);
		eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		changeEraserWidth(2);
		ImageUtils.recycleQuietly(mainBitmap);
		mainBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
		mainCanvas = new Canvas(mainBitmap);
	}

	/**
	 * True for an empty list as well as when no item is visible.
	 */
	public boolean isBlank() {
		for (PaintItem path : paintItems) {
			if (path.isVisible()) {
				return false;
			}
		}
		return true;
	}

	public boolean isPaintMode(PaintMode mode) {
		return (this.paintMode == mode);
	}

	public boolean isPastable() {
		int count = 0;
		for (PaintItem item : paintItems) {
			if (item instanceof PaintBitmap) {
				count++;
			}
		}
		return count < MAX_BITMAP_COUNT;
	}

	private void notifyPaintChanged(boolean changeStack) {
		if (onPaintChangedListener != null) {
			onPaintChangedListener.onPaintChanged(this,changeStack);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A stroke in progress is not in the list yet, so it is drawn here each frame.
		switch (paintMode) {
		case BRUSH: {
			canvas.drawBitmap(mainBitmap, 0, 0, mainBitmapPaint);
			if (currentPath.isEmpty() == false) {
				// The brush stroke goes onto the view's canvas above the bitmap and touches the
				// bitmap only when committed on finger-up.
				canvas.drawPath(currentPath, brushPaint);
			}
			break;
		}
		case ERASER: {
			if (currentPath.isEmpty() == false) {
				// The eraser stroke is drawn straight into the bitmap each frame, so erased pixels
				// show before the stroke is committed.
				mainCanvas.drawPath(currentPath, eraserPaint);
			}
			canvas.drawBitmap(mainBitmap, 0, 0, mainBitmapPaint);
			break;
		}
		case DECORATION: {
			canvas.drawBitmap(mainBitmap, 0, 0, mainBitmapPaint);
			decorationController.onDraw(canvas);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Always returns true so the view keeps receiving the rest of each gesture. getAction is
	 * compared unmasked, so extra-finger events fall to the default branch.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		posX = event.getX();
		posY = event.getY();
		if (enablePaint) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				switch (paintMode) {
				case BRUSH:
				case ERASER:
					currentPath.reset();
					currentPath.moveTo(posX, posY);
					downX = posX;
					downY = posY;
					x = posX;
					y = posY;
					break;
				case DECORATION:
					decorationController.onActionDown(event);
					break;
				default:
					break;
				}
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				switch (paintMode) {
				case BRUSH:
				case ERASER:
					float dx = Math.abs(posX - x);
					float dy = Math.abs(posY - y);
					if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
						// The previous point is the control and the midpoint the end, which
						// smooths the stroke; from (10,10) to (20,14), dx=10 passes the tolerance
						// and the curve ends at (15,12).
						currentPath.quadTo(x, y, (x + posX) / 2, (y + posY) / 2);
						x = posX;
						y = posY;
					}
					break;
				case DECORATION:
					decorationController.onActionMove(event);
					break;
				default:
					break;
				}
				break;
			}
			case MotionEvent.ACTION_UP: {
				switch (paintMode) {
				case BRUSH: {
					// A stroke that never moved gets a tiny curve one dp long, so a dot is drawn
					// instead of nothing.
					if ((posX == downX) && (posY == downY)) {
						currentPath.quadTo(posX, posY, posX + density * 1, posY + density * 1);
					} else {
						currentPath.quadTo(x, y, (x + posX) / 2, (y + posY) / 2);
					}
					// The committed stroke is painted once onto the bitmap instead of replaying
					// the whole list.
					PaintBrush paintPath = new PaintBrush(currentPath, brushPaint);
					paintItems.add(paintPath);
					paintPath.paint(mainCanvas);
					currentPath.reset();
					break;
				}
				case ERASER: {
					if ((posX == downX) && (posY == downY)) {
						currentPath.quadTo(posX, posY, posX + density * 1, posY + density * 1);
					} else {
						currentPath.quadTo(x, y, (x + posX) / 2, (y + posY) / 2);
					}
					PaintEraser paintEraser = new PaintEraser(currentPath, eraserPaint);
					paintItems.add(paintEraser);
					paintEraser.paint(mainCanvas);
					currentPath.reset();
					break;
				}
				case DECORATION:
					decorationController.onActionUp(event);
					break;
				default:
					break;
				}
				// Sent after every finger-up, including decoration gestures.
				notifyPaintChanged(true);
				break;
			}
			default:
				break;
			}
			invalidate();
		}
		return true;
	}

	/**
	 * Tagged PNG, while pastePicture tags JPEG; getCompressFormat reads the tag. Neither call
	 * invalidates the view.
	 */
	public void paste(Bitmap bitmap) {
		paintItems.add(new PaintBitmap(bitmap, mainBitmapPaint, Bitmap.CompressFormat.PNG));
		resetCanvas(true);
	}
	
	public void pastePicture(Bitmap bitmap) {
		paintItems.add(new PaintBitmap(bitmap, mainBitmapPaint, Bitmap.CompressFormat.JPEG));
		resetCanvas(true);
	}

	/**
	 * Wipes the bitmap to transparent and replays every item in list order; it does nothing before
	 * initPaint has created the canvas.
	 */
	private void resetCanvas(boolean notify) {
		if (mainCanvas != null) {
			mainCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
			for (PaintItem path : paintItems) {
				path.paint(mainCanvas);
			}
			if (notify) {
				notifyPaintChanged(false);
			}
		}
	}
	
	public void setBrushColor(int color) {
		brushPaint.setColor(color);
	}

	public void setEnablePaint(boolean enable) {
		this.enablePaint = enable;
	}

	public void setOnEditPaintEmojiListener(OnPropertyListener<PaintEmojiProperty> listener) {
		onEditPaintEmojiListener = listener;
	}

	public void setOnEditPaintStickerListener(OnPropertyListener<PaintStickerProperty> listener) {
		onEditPaintStickerListener = listener;
	}

	public void setOnPaintChangedListener(OnPaintChangedListener listener) {
		this.onPaintChangedListener = listener;
	}

	public void setOnPrepareCreatingDecorationListener(PaintWidget.OnPrepareCreatingDecorationListener listener) {
		this.onPrepareCreatingDecorationListener = listener;
	}
	
	public void setOnSelectPaintTextListener(OnPropertyListener<PaintTextProperty> listener) {
		this.onSelectPaintTextListener = listener;
	}
	
	/**
	 * Drops any in-progress decoration gesture and shows handles only in decoration mode before
	 * rebuilding.
	 */
	public void switchMode(PaintMode mode) {
		paintMode = mode;
		decorationController.reset();
		decorationController.setShowHandle(mode == PaintMode.DECORATION);
		resetCanvas(true);
	}

	/**
	 * Handles are hidden only for the rebuild; turning them back on does not redraw, so the
	 * returned bitmap, which is the live mainBitmap, has no handles until the next rebuild.
	 */
	public Bitmap takeSnapshot() {
		if (isPaintMode(PaintMode.DECORATION)) {
			decorationController.setShowHandle(false);
		}
		resetCanvas(false);
		if (isPaintMode(PaintMode.DECORATION)) {
			decorationController.setShowHandle(true);
		}
		return mainBitmap;
	}

	/**
	 * Pops the last entry and calls its undo hook; once the list is empty the view returns to
	 * brush mode.
	 */
	public void undo() {
		if (paintItems.size() > 0) {
			PaintItem path = paintItems.getLast();
			path.undo();
			paintItems.remove(path);
		}
		if (!hasAnyItem()) {
			switchMode(PaintMode.BRUSH);
		}
		resetCanvas(true);
		invalidate();
	}

	/**
	 * Appends a new emoji built from the property and the previous item found at its index, which
	 * is null when none matches.
	 */
	public void updatePaintEmojiProperty(PaintEmojiProperty property) {
		PaintEmoji found = findDecoration(property.getPaintItemIndex(), PaintEmoji.class);
		paintItems.add(new PaintEmoji(getContext(), property, found));
		resetCanvas(true);
		invalidate();
	}

	/**
	 * Same append-based update as for emoji, for stickers.
	 */
	public void updatePaintStickewrProperty(PaintStickerProperty property) {
		PaintSticker found = findDecoration(property.getPaintItemIndex(), PaintSticker.class);
		paintItems.add(new PaintSticker(getContext(), property, found));
		resetCanvas(true);
		invalidate();
	}

	/**
	 * Same append-based update, with the new bubble built by PaintTextBubble.create from the
	 * property and the bubble found at its index.
	 */
	public void updatePaintTextProperty(PaintTextProperty property) {
		PaintTextBubble foundBubble = findDecoration(property.getPaintItemIndex(), PaintTextBubble.class);
		paintItems.add(PaintTextBubble.create(getContext(), property, foundBubble));
		resetCanvas(true);
		invalidate();
	}
}
