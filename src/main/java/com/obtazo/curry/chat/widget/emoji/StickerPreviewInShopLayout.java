/*
 * Plays a preview of one sticker inside the shop screen. preview resolves the sticker's public
 * image URLs; with none it returns false and changes nothing. Otherwise it cancels any earlier
 * load, clears the old image and shows a progress bar. GIF stickers load through Glide. Other
 * stickers download their PNG frames and play them as a MultiPngDrawable. gifDrawableTarget and
 * downloadPngFilesFuture track the single load in flight, so a new preview, close and detaching
 * from the window can each cancel it.
 */
package com.obtazo.curry.chat.widget.emoji;

import android.content.Context;
import android.graphics.drawable.Animatable;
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
import com.obtazo.curry.model.sticker.StickerDto;
import com.obtazo.curry.model.sticker.StickerPackageDto;
import com.obtazo.curry.sticker.MultiPngDrawable;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.future.IFuture;

import java.io.File;
import java.util.List;

public class StickerPreviewInShopLayout extends RelativeLayout {

    private final ProgressBar        stickerPreviewProgressBar;
    private final ImageView          stickerPreviewImage;
    private StickerDto               sticker;
    private Target<GifDrawable>      gifDrawableTarget;
    /**
     * Holds the pending frame download so clearCurrentDownload can call skipAll on it and stop its
     * callback from setting an image later.
     */
    private IFuture<List<File>>      downloadPngFilesFuture;

    public StickerPreviewInShopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.view_sticker_preview_shop, this);
        this.stickerPreviewImage = (ImageView) this.findViewById(R.id.stickerPreviewImage);
        this.stickerPreviewProgressBar = (ProgressBar) this.findViewById(R.id.stickerPreviewProgressBar);
    }

    public boolean preview(final StickerPackageDto stickerPackage, final StickerDto sticker) {
        List<String> stickerImagePublicUrlList = CurryManagers.stickerManager.resolveStickerImagePublicUrls(stickerPackage, sticker);
        if (stickerImagePublicUrlList.isEmpty()) {
            return false;
        }

        this.setVisibility(View.VISIBLE);
        // Cancelling before the new load starts keeps a slow earlier result from replacing this
        // sticker's image.
        this.clearCurrentDownload();
        this.clearImageDrawable();
        this.sticker = sticker;

        this.stickerPreviewProgressBar.setVisibility(View.VISIBLE);

        // Reset to fill the layout each time, so sizes left over from an earlier preview do not
        // carry over.
        this.stickerPreviewImage.getLayoutParams().width = LayoutParams.MATCH_PARENT;
        this.stickerPreviewImage.getLayoutParams().height = LayoutParams.MATCH_PARENT;

        if (sticker.isGif()) {
            this.stickerPreviewImage.setVisibility(VISIBLE);
            // Only the first resolved URL is used for a GIF.
            this.gifDrawableTarget = Glide.with(this.getContext())
                    .load(stickerImagePublicUrlList.get(0))
                    .asGif()
                    .listener(new RequestListener<String, GifDrawable>() {

                                       @Override
                                       public boolean onException(Exception e, String model, Target<GifDrawable> target, boolean isFirstResource) {
                                           StickerPreviewInShopLayout.this.stickerPreviewProgressBar.setVisibility(GONE);
                                           // Returning true tells Glide the failure is handled, so
                                           // the target's own failure handling is skipped; only
                                           // the progress bar is hidden.
                                           return true;
                                       }

                                       @Override
                                       public boolean onResourceReady(GifDrawable resource, String model, Target<GifDrawable> target,
                                               boolean isFromMemoryCache, boolean isFirstResource) {
                                           StickerPreviewInShopLayout.this.stickerPreviewProgressBar.setVisibility(GONE);
                                           // Returning false lets Glide go on and set the GIF on
                                           // the ImageView after the bar is hidden.
                                           return false;
                                       }

                                   })
                    .into(this.stickerPreviewImage);
        } else {
            final Context c = this.stickerPreviewImage.getContext();
            downloadPngFilesFuture = CurryManagers.stickerDaemon.getStickerBitmapsForShop(stickerPackage, sticker);
            downloadPngFilesFuture.consume(files -> {
                // Frame size comes from the sticker's width and height passed through
                // CurryUIs.toPixel, and the frame count comes from sticker.getFrames().
                MultiPngDrawable framesDrawable = MultiPngDrawable.createFromFiles(
                        getContext(),
                        files,
                        CurryUIs.toPixel(c, sticker.getWidth()),
                        CurryUIs.toPixel(c, sticker.getHeight()),
                        sticker.getFrames());
                this.stickerPreviewImage.setVisibility(VISIBLE);
                stickerPreviewImage.setImageDrawable(framesDrawable);
                // The frames play only after start, and they are shown only after the download
                // finishes.
                framesDrawable.start();
                stickerPreviewProgressBar.setVisibility(View.GONE);

            });
        }
        return true;
    }

    private void clearCurrentDownload() {
        if (this.gifDrawableTarget != null) {
            Glide.clear(this.gifDrawableTarget);
            this.gifDrawableTarget = null;
        }

        if (this.downloadPngFilesFuture != null) {
            this.downloadPngFilesFuture.skipAll();
            this.downloadPngFilesFuture = null;
        }
    }

    public void close() {
        this.clearCurrentDownload();
        // Close also hides the layout and forgets the sticker, so isPreviewing returns false until
        // the next successful preview.
        this.stickerPreviewImage.setOnClickListener(null);
        this.setVisibility(View.GONE);
        this.clearImageDrawable();
        this.sticker = null;
    }

    private void clearImageDrawable() {
        Drawable imageDrawable = this.stickerPreviewImage.getDrawable();
        // A running animation is stopped before the drawable is dropped from the view.
        if (imageDrawable instanceof Animatable) {
            final Animatable animatable = (Animatable) imageDrawable;
            animatable.stop();
        }
        this.stickerPreviewImage.setImageDrawable(null);
    }

    /**
     * True only when the layout is visible, a sticker is set, the argument is non-null and the
     * codes match; for example, a hidden layout returns false even for the same sticker.
     */
    public boolean isPreviewing(StickerDto now) {
        return this.getVisibility() == VISIBLE && this.sticker != null && now != null
                ? this.sticker.getCode().equals(now.getCode())
                : false;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels any pending GIF or frame load before detaching, so no callback touches the view
        // after it leaves the window.
        this.clearCurrentDownload();
        super.onDetachedFromWindow();
    }
}
