/*
 * Builds one Glide bitmap request per animation frame, pairing the model at each index of the
 * files list with the duration at the same index of the frames list. The frame count comes from
 * the frames list alone, so the files list needs at least as many entries.
 */
package com.obtazo.curry.sticker;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.List;

public class MultiPngRequestGenerator<ModelType> {

	private List<Integer> frames;
	private List<ModelType> files;
	private Context context;

	public MultiPngRequestGenerator(Context context, List<ModelType> files,
			List<Integer> frames) {
		this.context = context;
		this.files = files;
		this.frames = frames;
	}

	/**
	 * Memory cache and disk cache are both turned off, so every call decodes the frame afresh from
	 * its source.
	 */
	public BitmapRequestBuilder<ModelType, Bitmap> generate(int currentIndex) {
		return Glide.with(context).load(files.get(currentIndex)).asBitmap()
				.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);

	}

	public int getFrameSize() {
		return frames.size();
	}

	/**
	 * The stored Integer is unboxed and widened to long; the loader adds it to the current uptime
	 * to schedule the next frame.
	 */
	public long getFrameDuration(int currentIndex) {
		return frames.get(currentIndex);
	}

	public static MultiPngRequestGenerator<File> createFromFiles(
			Context context, List<File> stickers, List<Integer> frames) {
		return new MultiPngRequestGenerator<File>(context, stickers, frames);
	}

}
