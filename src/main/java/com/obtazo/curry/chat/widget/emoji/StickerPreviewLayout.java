/*
 * Shows an enlarged preview of one sticker. preview() sizes the image area from the sticker's
 * dimensions, sends taps to the click listener with the sticker's code, and then either plays a
 * GIF through Glide from the first downloaded file or hands a non-GIF sticker to the bitmap
 * preview view. The current sticker and the Glide target are kept between calls. A new preview
 * uses them to cancel the previous GIF load, refreshPngImageView uses them to redraw the same
 * sticker, and isPreviewing uses them to compare codes. close() hides the layout, stops any frame
 * animation, cancels the GIF load and forgets the sticker.
 */
package com.obtazo.curry.chat.widget.emoji;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.message.view.StickerBitmapPreviewView;
import com.obtazo.curry.model.sticker.StickerDto;
import com.obtazo.curry.util.CurryUIs;

import java.io.File;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class StickerPreviewLayout extends RelativeLayout {

	private final ImageView gifPreviewImage;
	private final StickerBitmapPreviewView pngPreviewImage;
	private final ProgressBar stickerPreviewProgressBar;
	
	/**
	 * Sticker currently shown; it is null before the first preview and after close(), and
	 * isPreviewing checks for that.
	 */
	private StickerDto sticker;
	/**
	 * Target of the latest GIF load; it is cleared before a new load starts so that an older
	 * request cannot draw into gifPreviewImage.
	 */
	private Target<GifDrawable> gifDrawableTarget;
	
	public StickerPreviewLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(getContext()).inflate(R.layout.view_sticker_preview, this);
		gifPreviewImage = (ImageView) findViewById(R.id.stickerPreviewImage);
		pngPreviewImage = (StickerBitmapPreviewView) findViewById(R.id.bitmapImageView);
		stickerPreviewProgressBar = (ProgressBar) findViewById(R.id.stickerPreviewProgressBar);
		
	}

	public void preview(final StickerDto sticker, final StickerGrid.OnStickerClickListener listener) {
		setVisibility(VISIBLE);
		this.sticker = sticker;
		
		List<File> files = CurryManagers.stickerManager.getStickerDownloadedFiles(sticker);
		
		stickerPreviewProgressBar.setVisibility(View.VISIBLE);
		// Sticker width and height are converted with CurryUIs.toPixel and written straight into
		// the GIF view's layout params.
		gifPreviewImage.getLayoutParams().width = CurryUIs.toPixel(getContext(),
				sticker.getWidth());
		gifPreviewImage.getLayoutParams().height = CurryUIs.toPixel(
				getContext(), sticker.getHeight());

		// Both the layout and the GIF view report the code of the sticker argument captured by the
		// lambda, not the field.
		setOnClickListener((view) -> listener.onStickerClick(sticker.getCode()));
		gifPreviewImage.setOnClickListener((view) -> listener.onStickerClick(sticker.getCode()));

		if (gifDrawableTarget != null) {
			Glide.clear(gifDrawableTarget);
			gifDrawableTarget = null;
		}
		
		if (sticker.isGif()) {
			// Only the first downloaded file is loaded; with no files the GIF branch starts no
			// load.
			if (!files.isEmpty()) {
				pngPreviewImage.setVisibility(View.GONE);
				gifDrawableTarget = Glide.with(this.getContext())
					.load(files.get(0))
					.asGif()
					.listener(new RequestListener<File, GifDrawable>() {
	
						@Override
						public boolean onException(final Exception e, final File model,
								final Target<GifDrawable> target, final boolean isFirstResource) {
							stickerPreviewProgressBar.setVisibility(View.GONE);
							// Returning true marks the failure as handled, so Glide does not pass
							// it on to the target.
							return true;
						}
	
						@Override
						public boolean onResourceReady(final GifDrawable resource, final File model,
								final Target<GifDrawable> target, final boolean isFromMemoryCache,
								final boolean isFirstResource) {
							stickerPreviewProgressBar.setVisibility(View.GONE);
							gifPreviewImage.setVisibility(View.VISIBLE);
							// Returning false lets Glide go on to set the GifDrawable into
							// gifPreviewImage.
							return false;
						}
					}).into(gifPreviewImage);
			} 
		} else {
			// The progress bar is hidden here only when files already exist; otherwise it stays
			// until refreshPngImageView runs.
			if (!files.isEmpty()) {
				stickerPreviewProgressBar.setVisibility(View.GONE);
			}
			
			// Clearing first keeps the previous sticker's bitmap from showing while the new one is
			// drawn.
			pngPreviewImage.clearImage();
			pngPreviewImage.setVisibility(View.VISIBLE);
			gifPreviewImage.setVisibility(View.GONE);
			pngPreviewImage.update(sticker, getContext());
	
		}
	}
	
	/**
	 * Redraws the bitmap view for the stored sticker and hides the progress bar; after close() the
	 * stored sticker is null.
	 */
	public void refreshPngImageView() {
		pngPreviewImage.update(sticker, getContext());
		stickerPreviewProgressBar.setVisibility(View.GONE);
	}

	public void close() {
		gifPreviewImage.setOnClickListener(null);
		setVisibility(View.GONE);
		Drawable previewImage = gifPreviewImage.getDrawable();
		// Only a frame animation is stopped and detached here; a GIF loaded by Glide is handled by
		// clearing its target below.
		if (previewImage instanceof AnimationDrawable) {
			AnimationDrawable animationDrawable = (AnimationDrawable) previewImage;
			animationDrawable.stop();
			gifPreviewImage.setImageDrawable(null);
		}
		
		if (gifDrawableTarget != null) {
			Glide.clear(gifDrawableTarget);
		}
		
		stickerPreviewProgressBar.setVisibility(View.GONE);
		sticker = null;
		pngPreviewImage.clearImage();
	}

	public boolean isPreviewing(final String viewStickerCode) {
		// True only while visible with a stored sticker whose code equals a non-blank argument;
		// for example, "abc" while previewing "abc" gives true, and "  " gives false.
		return getVisibility() == VISIBLE && sticker != null && !StringUtils.isBlank(viewStickerCode) && sticker.getCode().equals(viewStickerCode);
	}

}
