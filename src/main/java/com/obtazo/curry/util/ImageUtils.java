package com.obtazo.curry.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.ThumbnailUtils;
import android.net.Uri;

import com.obtazo.curry.util.imagesrc.ImageSrc;

import org.apache.commons.io.IOUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bitmap decoding, scaling, compression and colour helpers. Decoders read the bounds first and
 * decode with a power-of-two sample size, so large pictures never load at full size. A rotation
 * is clockwise in degrees and applied after scaling; a size bound applies to the rotated image
 * and a bound of 0 or less means no bound. Decoders give Optional.absent() when the source cannot
 * be read or decoded.
 */
public class ImageUtils {

	private static final int DEFAULT_QUALITY = 90;

	/**
	 * Longest side of the image of a picture message, and of its thumbnail.
	 */
	private static final int PICTURE_MESSAGE_MAX_SIDE = 1280;
	private static final int PICTURE_MESSAGE_THUMBNAIL_MAX_SIDE = 320;

	/**
	 * Blurring works on a copy this many times smaller, which the view scales back up.
	 */
	private static final int BLUR_DOWNSCALE = 8;
	private static final int BLUR_RADIUS = 2;
	private static final int BLUR_PASSES = 3;

	private interface Source {
		InputStream open() throws IOException;
	}

	private static Source fileSource(final String path) {
		return () -> new FileInputStream(path);
	}

	public static boolean compressBitmapTo(CompressFormat format, Bitmap bitmap, File file) {
		return compressBitmapTo(format, bitmap, file, DEFAULT_QUALITY);
	}

	/**
	 * Writes the bitmap to the file, replacing it. False when the bitmap could not be encoded or
	 * the file written.
	 */
	public static boolean compressBitmapTo(CompressFormat format, Bitmap bitmap, File file, int quality) {
		OutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(file));
			boolean compressed = bitmap.compress(format, quality, out);
			out.flush();
			return compressed;
		} catch (IOException e) {
			return false;
		} finally {
			IOUtils.closeQuietly(out);
		}
	}

	/**
	 * The picture drawn over an opaque background colour, e.g. a transparent paint over white.
	 * Null when the file cannot be decoded.
	 */
	public static Bitmap createBitmapWithBackground(File file, int backgroundColor) {
		Bitmap source = BitmapFactory.decodeFile(file.getAbsolutePath());
		if (source == null) {
			return null;
		}
		Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawColor(backgroundColor);
		canvas.drawBitmap(source, 0, 0, null);
		source.recycle();
		return result;
	}

	/**
	 * A transparent square of that many pixels a side.
	 */
	public static Bitmap createEmptyBitmap(int size) {
		return Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
	}

	/**
	 * A new width x height bitmap showing the source centre-cropped, with corners rounded by
	 * cornerRadius dp. A width or height of 0 or less takes the source's. Absent in, absent out.
	 */
	public static Optional<Bitmap> createRoundedBitmap(Context context, Optional<Bitmap> source, int width, int height, float cornerRadius) {
		if (!source.isPresent()) {
			return Optional.absent();
		}
		Bitmap bitmap = source.get();
		int w = width > 0 ? width : bitmap.getWidth();
		int h = height > 0 ? height : bitmap.getHeight();

		float scale = Math.max((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		matrix.postTranslate((w - bitmap.getWidth() * scale) / 2f, (h - bitmap.getHeight() * scale) / 2f);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		paint.setShader(shader);

		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		float radius = cornerRadius * CurryUIs.getDensity(context);
		new Canvas(output).drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);
		return Optional.of(output);
	}

	/**
	 * The picture scaled and centre-cropped to a side x side square. Null when the file cannot be
	 * decoded.
	 */
	public static Bitmap centerCrop(File file, int side) {
		Source source = fileSource(file.getAbsolutePath());
		try {
			BitmapFactory.Options bounds = decodeBounds(source);
			if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
				return null;
			}
			Bitmap decoded = decodeSampled(source, sampleSizeFor(bounds.outWidth, bounds.outHeight, side, side), Bitmap.Config.ARGB_8888);
			if (decoded == null) {
				return null;
			}
			return ThumbnailUtils.extractThumbnail(decoded, side, side, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Same as centerCrop: a side x side square of the picture's centre, or null.
	 */
	public static Bitmap decodeAndCropAsSquare(File file, int side) {
		return centerCrop(file, side);
	}

	/**
	 * A blurred, BLUR_DOWNSCALE times smaller copy of the bitmap, for backgrounds. The source is
	 * recycled only when recycleSource is set.
	 */
	public static Bitmap getBlurredBitmap(Bitmap source, Context context, boolean recycleSource) {
		int width = Math.max(1, source.getWidth() / BLUR_DOWNSCALE);
		int height = Math.max(1, source.getHeight() / BLUR_DOWNSCALE);
		Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
		if (small == source || !small.isMutable()) {
			small = small.copy(Bitmap.Config.ARGB_8888, true);
		}
		int[] pixels = new int[width * height];
		int[] buffer = new int[width * height];
		small.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int pass = 0; pass < BLUR_PASSES; pass++) {
			boxBlur(pixels, buffer, width, height, 1, 0);
			boxBlur(buffer, pixels, width, height, 0, 1);
		}
		small.setPixels(pixels, 0, width, 0, 0, width, height);
		if (recycleSource && small != source) {
			source.recycle();
		}
		return small;
	}

	/**
	 * Averages each pixel of src with its BLUR_RADIUS neighbours along one direction (dx, dy) into
	 * dst; the edges clamp.
	 */
	private static void boxBlur(int[] src, int[] dst, int width, int height, int dx, int dy) {
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int a = 0, r = 0, g = 0, b = 0;
				for (int k = -BLUR_RADIUS; k <= BLUR_RADIUS; k++) {
					int sx = Math.min(width - 1, Math.max(0, x + k * dx));
					int sy = Math.min(height - 1, Math.max(0, y + k * dy));
					int c = src[sy * width + sx];
					a += c >>> 24;
					r += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
				}
				int n = 2 * BLUR_RADIUS + 1;
				dst[y * width + x] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
			}
		}
	}

	/**
	 * Scales the bitmap down, never up, so that it still covers width x height (after rotation),
	 * then rotates it. The input is recycled when a new bitmap is made.
	 */
	public static Bitmap scaleBitmapWithRoughSize(Bitmap bitmap, int rotateDegree, int width, int height) {
		boolean quarterTurn = isQuarterTurn(rotateDegree);
		int boundWidth = quarterTurn ? height : width;
		int boundHeight = quarterTurn ? width : height;
		float scale = Math.min(1f, Math.max((float) boundWidth / bitmap.getWidth(), (float) boundHeight / bitmap.getHeight()));
		return scaleAndRotate(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), rotateDegree);
	}

	public static Optional<Bitmap> decodeAndScaleDownToBitmap(String path, int rotateDegree, int maxWidth, int maxHeight) {
		return decodeAndScaleDown(fileSource(path), rotateDegree, maxWidth, maxHeight, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Both sides at most maxSize.
	 */
	public static Optional<Bitmap> decodeAndScaleDownToBitmap(String path, int rotateDegree, int maxSize) {
		return decodeAndScaleDownToBitmap(path, rotateDegree, maxSize, maxSize);
	}

	/**
	 * Both sides at most maxSize, rotated by the source's degree.
	 */
	public static Optional<Bitmap> decodeAndScaleDownToBitmap(final ImageSrc imageSrc, int maxSize) {
		return decodeAndScaleDown(imageSrc::open, imageSrc.getRotateDegree(), maxSize, maxSize, Bitmap.Config.ARGB_8888);
	}

	/**
	 * As decodeAndScaleDownToBitmap, in RGB_565 to halve the memory of opaque pictures.
	 */
	public static Optional<Bitmap> decodeAndScaleDownToBitmap565(String path, int rotateDegree, int maxWidth, int maxHeight) {
		return decodeAndScaleDown(fileSource(path), rotateDegree, maxWidth, maxHeight, Bitmap.Config.RGB_565);
	}

	/**
	 * The picture scaled to exactly width x height, up or down.
	 */
	public static Optional<Bitmap> decodeAndScaleUpOrDownToBitmap(String path, int width, int height) {
		Source source = fileSource(path);
		try {
			BitmapFactory.Options bounds = decodeBounds(source);
			if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
				return Optional.absent();
			}
			Bitmap decoded = decodeSampled(source, sampleSizeFor(bounds.outWidth, bounds.outHeight, width, height), Bitmap.Config.ARGB_8888);
			if (decoded == null) {
				return Optional.absent();
			}
			return Optional.of(scaleAndRotate(decoded, width, height, 0));
		} catch (IOException e) {
			return Optional.absent();
		}
	}

	/**
	 * The image of a picture message (longest side at most PICTURE_MESSAGE_MAX_SIDE) or its
	 * thumbnail (PICTURE_MESSAGE_THUMBNAIL_MAX_SIDE), read through the content resolver and
	 * rotated.
	 */
	public static Optional<Bitmap> decodeToPictureMessageBitmap(final Context context, final Uri uri, boolean thumbnail, int rotateDegree) {
		int maxSide = thumbnail ? PICTURE_MESSAGE_THUMBNAIL_MAX_SIDE : PICTURE_MESSAGE_MAX_SIDE;
		return decodeAndScaleDown(() -> context.getContentResolver().openInputStream(uri), rotateDegree, maxSide, maxSide, Bitmap.Config.ARGB_8888);
	}

	/**
	 * The pixel size of the picture, without decoding it; 0 x 0 when it cannot be read.
	 */
	public static Dimension decodeDimension(String path) {
		return decodeDimension(fileSource(path), 0);
	}

	/**
	 * The pixel size of the picture as shown, i.e. after the source's rotation; 0 x 0 when it
	 * cannot be read.
	 */
	public static Dimension decodeDimension(final ImageSrc imageSrc) {
		return decodeDimension(imageSrc::open, imageSrc.getRotateDegree());
	}

	private static Dimension decodeDimension(Source source, int rotateDegree) {
		try {
			BitmapFactory.Options bounds = decodeBounds(source);
			int width = Math.max(0, bounds.outWidth);
			int height = Math.max(0, bounds.outHeight);
			return isQuarterTurn(rotateDegree) ? new Dimension(height, width) : new Dimension(width, height);
		} catch (IOException e) {
			return new Dimension(0, 0);
		}
	}

	/**
	 * PNG for PNG pictures, so transparency survives; JPEG for everything else.
	 */
	public static CompressFormat getPreferedPictureCompressFormat(Context context, Uri uri) throws FileNotFoundException {
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, null, bounds);
			return "image/png".equals(bounds.outMimeType) ? CompressFormat.PNG : CompressFormat.JPEG;
		} finally {
			IOUtils.closeQuietly(in);
		}
	}

	/**
	 * True when the file exists and holds a decodable picture.
	 */
	public static boolean isBitmapExist(File file) {
		if (!Files.exists(file)) {
			return false;
		}
		try {
			return decodeBounds(fileSource(file.getAbsolutePath())).outWidth > 0;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * The mean colour of the bitmap, opaque; about 100 x 100 evenly spread pixels are sampled.
	 */
	public static int getAverageColor(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int step = Math.max(1, Math.max(width, height) / 100);
		long red = 0, green = 0, blue = 0, count = 0;
		for (int y = 0; y < height; y += step) {
			for (int x = 0; x < width; x += step) {
				int color = bitmap.getPixel(x, y);
				red += Color.red(color);
				green += Color.green(color);
				blue += Color.blue(color);
				count++;
			}
		}
		if (count == 0) {
			return Color.BLACK;
		}
		return Color.rgb((int) (red / count), (int) (green / count), (int) (blue / count));
	}

	/**
	 * Black for a light colour and white for a dark one, to draw on top of it.
	 */
	public static int getRevertContrastColor(int color) {
		double luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
		return luminance >= 128 ? Color.BLACK : Color.WHITE;
	}

	/**
	 * Blends each ARGB channel linearly: fraction 0 gives from, 1 gives to.
	 */
	public static int interpolateColor(int from, int to, float fraction) {
		return Color.argb(
				Math.round(Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * fraction),
				Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * fraction),
				Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * fraction),
				Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * fraction));
	}

	/**
	 * Recycles oldBitmap unless it is null, already recycled, or the same object as newBitmap.
	 */
	public static void recycleOldIfNotSame(Bitmap oldBitmap, Bitmap newBitmap) {
		if (oldBitmap != null && oldBitmap != newBitmap && !oldBitmap.isRecycled()) {
			oldBitmap.recycle();
		}
	}

	public static void recycleQuietly(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	private static Optional<Bitmap> decodeAndScaleDown(Source source, int rotateDegree, int maxWidth, int maxHeight, Bitmap.Config config) {
		try {
			BitmapFactory.Options bounds = decodeBounds(source);
			if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
				return Optional.absent();
			}
			// The bounds are given for the rotated picture; turn them back to the stored one.
			boolean quarterTurn = isQuarterTurn(rotateDegree);
			int boundWidth = quarterTurn ? maxHeight : maxWidth;
			int boundHeight = quarterTurn ? maxWidth : maxHeight;
			float scale = 1f;
			if (boundWidth > 0 && bounds.outWidth > boundWidth) {
				scale = Math.min(scale, (float) boundWidth / bounds.outWidth);
			}
			if (boundHeight > 0 && bounds.outHeight > boundHeight) {
				scale = Math.min(scale, (float) boundHeight / bounds.outHeight);
			}
			int targetWidth = Math.max(1, Math.round(bounds.outWidth * scale));
			int targetHeight = Math.max(1, Math.round(bounds.outHeight * scale));

			Bitmap decoded = decodeSampled(source, sampleSizeFor(bounds.outWidth, bounds.outHeight, targetWidth, targetHeight), config);
			if (decoded == null) {
				return Optional.absent();
			}
			return Optional.of(scaleAndRotate(decoded, targetWidth, targetHeight, rotateDegree));
		} catch (IOException e) {
			return Optional.absent();
		}
	}

	private static BitmapFactory.Options decodeBounds(Source source) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = source.open();
		try {
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			IOUtils.closeQuietly(in);
		}
		return options;
	}

	private static Bitmap decodeSampled(Source source, int sampleSize, Bitmap.Config config) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		options.inPreferredConfig = config;
		InputStream in = source.open();
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			IOUtils.closeQuietly(in);
		}
	}

	/**
	 * The largest power of two by which width x height can be divided while staying at least
	 * targetWidth x targetHeight.
	 */
	static int sampleSizeFor(int width, int height, int targetWidth, int targetHeight) {
		int minWidth = Math.max(1, targetWidth);
		int minHeight = Math.max(1, targetHeight);
		int sampleSize = 1;
		while (width / (sampleSize * 2) >= minWidth && height / (sampleSize * 2) >= minHeight) {
			sampleSize *= 2;
		}
		return sampleSize;
	}

	/**
	 * The bitmap scaled to exactly width x height, then rotated. The input is recycled when a new
	 * bitmap is made.
	 */
	private static Bitmap scaleAndRotate(Bitmap bitmap, int width, int height, int rotateDegree) {
		Matrix matrix = new Matrix();
		matrix.setScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		if (rotateDegree % 360 != 0) {
			matrix.postRotate(rotateDegree);
		}
		if (matrix.isIdentity()) {
			return bitmap;
		}
		Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		recycleOldIfNotSame(bitmap, result);
		return result;
	}

	private static boolean isQuarterTurn(int rotateDegree) {
		return Math.abs(rotateDegree) % 180 == 90;
	}
}
