/*
 * Plays a sticker's PNG frames as an animated Drawable. A MultiPngLoader built from the request
 * generator owns the frames and their timing. start and stop pass through to the loader and keep a
 * flag for Animatable. Each onFrameReady callback invalidates the drawable, and the next draw
 * paints the loader's current frame stretched to the bounds. The intrinsic size is the fixed pixel
 * size given at creation.
 */
package com.obtazo.curry.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.util.List;

/**
 * Draws an animated sticker made of PNG frames. The frames are played in a loop by a
 * {@link MultiPngLoader}; every ready frame invalidates the drawable, which draws the loader's
 * current frame scaled to its bounds.
 */
public class MultiPngDrawable extends Drawable implements Animatable, MultiPngLoader.FrameCallback {

	private final MultiPngLoader loader;
	private final int width;
	private final int height;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	/**
	 * Only mirrors calls to start and stop; the loader does not update it.
	 */
	private boolean running;

	MultiPngDrawable(MultiPngRequestGenerator<?> generator, int width, int height) {
		this.loader = new MultiPngLoader(generator, this);
		this.width = width;
		this.height = height;
	}

	public static MultiPngDrawable createFromFiles(Context context, List<File> frames, int widthPx, int heightPx,
			List<Integer> frameDurations) {
		return new MultiPngDrawable(MultiPngRequestGenerator.createFromFiles(context, frames, frameDurations),
				widthPx, heightPx);
	}

	@Override
	public void onFrameReady() {
		// Asks the drawable's callback, usually its view, to redraw; with no callback set, the
		// frame change is not shown.
		invalidateSelf();
	}

	@Override
	public void start() {
		running = true;
		loader.start();
	}

	@Override
	public void stop() {
		running = false;
		loader.stop();
	}

	@Override
	public boolean isRunning() {
		return running;
	}

	@Override
	public void draw(Canvas canvas) {
		Bitmap frame = loader.getCurrentFrame();
		// Draws nothing before the first frame arrives, and skips a recycled bitmap because
		// drawing one would throw.
		if (frame == null || frame.isRecycled()) {
			return;
		}
		// A null source rectangle takes the whole bitmap and scales it to the bounds, without
		// keeping the aspect ratio.
		canvas.drawBitmap(frame, null, getBounds(), paint);
	}

	@Override
	public int getIntrinsicWidth() {
		return width;
	}

	@Override
	public int getIntrinsicHeight() {
		return height;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
