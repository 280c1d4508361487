/*
 * Draws one frame of a sticker as a movable, scalable and rotatable item on the paint canvas. Each
 * transform creates a new PaintSticker that points back to the item it replaces and hides it. undo
 * shows that earlier item again, so the items form a chain that can be unwound. The drawn size
 * comes from the sticker's dimensions converted to pixels. The frame bitmap is loaded lazily from
 * the sticker manager and dropped when the item is hidden.
 */
package com.obtazo.curry.chat.paint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.util.ImageUtils;

import java.util.List;

class PaintSticker extends TransformablePaintItem {

    private final PaintStickerProperty property;
    private final PaintSticker previous;
    private final Paint bitmapPaint;
    private final int width;
    private final int height;
    private Bitmap cachedBitmap;

    public PaintSticker(Context context, PaintStickerProperty property, PaintSticker previous) {
        super(context, property.getX(), property.getY(), property.getScale(), property.getRotation());
        this.property = property;
        this.previous = previous;

        // The return value is ignored here; the call only fills the cache when the frame exists.
        loadBitmap();

        this.width = CurryUIs.toPixel(context, property.getStickerDto().getWidth());
        this.height = CurryUIs.toPixel(context, property.getStickerDto().getHeight());

        // With a previous item, this sticker takes its place, so the old one is hidden and the
        // position is kept. Without one, x and y are treated as the centre and shifted by half the
        // size. For example, x=200 with width 100 moves to 150. This is why width and height are
        // set before this branch runs.
        if (previous != null) {
            previous.setVisible(false);
        } else {
            moveTo(getX() - getWidth() / 2, getY() - getHeight() / 2);
        }

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
    }

    @Override
    public TransformablePaintItem createForTransform(int paintItemIndex) {
        return new PaintSticker(getContext(), toProperty(paintItemIndex), this);
    }

    public PaintSticker findPrevious(){
        return previous;
    }

    @Override
    protected int getHeight() {
        return height;
    }

    @Override
    protected int getWidth() {
        return width;
    }

    private Bitmap loadBitmap() {
        if (cachedBitmap != null) {
            return cachedBitmap;
        }

        final float density = getContext().getResources().getDisplayMetrics().density;
        List<Bitmap> bitmaps = CurryManagers.stickerManager.getStickerBitmaps(property.getStickerDto(), density);
        // If the frame index is past the end of the list, a 1-pixel bitmap is returned and not
        // cached, so every later call tries the manager again.
        if (property.getStickerIndex() >= bitmaps.size()) {
            // placeholder is not cached
            return ImageUtils.createEmptyBitmap(1 /* pixel */);
        }

        cachedBitmap = bitmaps.get(property.getStickerIndex());
        return cachedBitmap;
    }

	/**
	 * Clearing the cache forces loadBitmap to fetch the frame again the next time this item is
	 * painted.
	 */
	@Override
    protected void onHide() {
        // release bitmap
        cachedBitmap = null;
    }

    @Override
    protected void onPaint(Canvas canvas, boolean transforming) {
        // Anti-aliasing and filtering are turned off while the item is being transformed and
        // turned back on otherwise.
        boolean useAntiAlias = transforming ? false : true;

        bitmapPaint.setAntiAlias(useAntiAlias);
        bitmapPaint.setFilterBitmap(useAntiAlias);

        Bitmap bitmap = loadBitmap();

        Matrix matrix = new Matrix();
        // These ratios map bitmap pixels to the target size. For example, a 50-pixel-wide bitmap
        // with a width of 100 gives scaleX = 2.
        float scaleX = (float) getWidth() / bitmap.getWidth();
        float scaleY = (float) getHeight() / bitmap.getHeight();
        if (property.isFlip()) {
            // The image is mirrored about the bitmap's vertical centre line so it stays inside the
            // same bounds, and is then scaled. Scaling happens only when the bitmap width differs
            // from the target width.
            matrix.setScale(-1f, 1f, bitmap.getWidth() / 2f, 0f);
            if (bitmap.getWidth() != getWidth()) {
                matrix.postScale(scaleX, scaleY);
            }
        } else if (bitmap.getWidth() != getWidth()) {
            matrix.setScale(scaleX, scaleY);
        }

        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
    }

    /**
     * Captures the current transform together with this sticker's DTO, frame and flip state, for
     * use by the item that replaces this one.
     */
    public PaintStickerProperty toProperty(int paintItemIndex) {
        return new PaintStickerProperty(
        		getX(), getY(), getScale(), getRotation(), property.getStickerDto(),
        		property.getStickerIndex(), property.isFlip(), paintItemIndex
        		);
    }

    /**
     * Only the previous item is shown again; this item's own visibility is left unchanged.
     */
    @Override
    public void undo() {
        if (previous != null) {
            previous.setVisible(true);
        }
    }
}
