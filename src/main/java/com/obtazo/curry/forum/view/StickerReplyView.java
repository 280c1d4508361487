/*
 * Shows a sticker reply either as a looping GIF loaded through Glide or as a multi-frame PNG
 * drawable, or as an upgrade prompt when the sticker version is above 3. currentReply records the
 * sticker being shown; doUpdate drops the old image and any pending load when a different reply is
 * bound, then starts one render path, and each path hides the progress bar when it finishes.
 * gifTarget and downloadPngFilesFuture hold the in-flight load so stopDownloadAndClearImage can
 * cancel it on rebind and on detach. Tapping the sticker replays its animation or opens the
 * sticker shop.
 */
package com.obtazo.curry.forum.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.GifRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.AnalyticsServices;
import com.obtazo.curry.analytics.IAnalyticsService;
import com.obtazo.curry.forum.model.article.ArticleReply;
import com.obtazo.curry.forum.model.article.StickerReply;
import com.obtazo.curry.sticker.MultiPngDrawable;
import com.obtazo.curry.sticker.StickerShopActivity;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.util.ExternalIntents;
import com.obtazo.future.IFuture;

import java.io.File;
import java.util.List;

public class StickerReplyView extends ArticleReplyView {

    /**
     * Passed to the GIF view target as its loop count, so a GIF stops after this many plays until
     * tapped again.
     */
    private static final int MAX_GIF_LOOP_COUNT = 4;
    private final ImageView stickerImageView;
    private final ProgressBar stickerProgressBar;
    /**
     * Last bound sticker; compared in doUpdate and in the GIF listener to tell whether the view
     * has since been rebound.
     */
    private StickerReply currentReply;
    private final View stickerReplyUpgradeText;
    /**
     * Pending PNG frame download, or null when none is running.
     */
    private IFuture<List<File>> downloadPngFilesFuture;
    /**
     * Pending Glide GIF request target, or null when none is running.
     */
    private Target<GifDrawable> gifTarget;

    public StickerReplyView(Context context) {
        super(context, R.layout.item_article_sticker_reply);
        stickerImageView = (ImageView) findViewById(R.id.stickerImageView);
        stickerProgressBar = (ProgressBar) findViewById(R.id.stickerProgressBar);

        stickerReplyUpgradeText = findViewById(R.id.stickerReplyUpgradeText);
        stickerReplyUpgradeText.setOnClickListener(v -> {
            // The upgrade prompt opens the app's store page so a newer client can render the
            // sticker.
            Intent intent = ExternalIntents.createGooglePlayIntent(getContext(), null);
            getContext().startActivity(intent);
        });

        stickerImageView.setOnClickListener(view -> {
            // Taps before any bind, or before any drawable has loaded, do nothing.
            if (currentReply == null) {
                return;
            }

            Drawable currentDrawable = stickerImageView.getDrawable();
            if (currentDrawable == null) {
                return;
            }

            boolean isCurrentlyAnimating = currentDrawable instanceof Animatable;
            // A multi-frame sticker whose drawable can animate is restarted; a static drawable or
            // a one-frame sticker instead logs the shop visit and opens the shop for this
            // sticker's code.
            if (isCurrentlyAnimating && !currentReply.isOneFrame()) {
                ((Animatable) currentDrawable).start();
            } else {
                AnalyticsServices.getInstance().goToStickerShop(IAnalyticsService.EnterShopFrom.reply_sticker);
                context.startActivity(StickerShopActivity.createIntentForStickerCode(context, currentReply.getCode()));
            }
        });
    }

    @Override
    protected void doUpdate(ArticleReply articleReply, View.OnLongClickListener imageLongClickListener) {
        StickerReply newReply = (StickerReply) articleReply.getArticleReplyBody();

        // Hidden first; it is shown again only when a render actually starts below.
        stickerProgressBar.setVisibility(View.GONE);

        // On the first bind currentReply is null and this counts as a change, so any leftover
        // image is cleared too.
        if (!newReply.equals(currentReply)) {
            stopDownloadAndClearImage();
        }

        currentReply = newReply;

        // old client cannot render newer sticker
        if (3 < currentReply.getStickerVersion()) {
            stopDownloadAndClearImage();
            stickerImageView.setVisibility(View.GONE);
            stickerReplyUpgradeText.setVisibility(View.VISIBLE);
        } else {
            stickerReplyUpgradeText.setVisibility(View.GONE);
            stickerImageView.setVisibility(View.VISIBLE);

            // With no picture URLs nothing is loaded, the progress bar stays hidden and the image
            // view stays empty.
            if (!currentReply.getPictureUrls().isEmpty()) {
                // Captures the reply at bind time so asynchronous callbacks use this reply's size
                // and frames even if currentReply changes later.
                StickerReply begin = currentReply;
                // Size is set before loading so the view reserves the sticker's space while the
                // progress bar shows.
                stickerImageView.getLayoutParams().width = CurryUIs.toPixel(getContext(), begin.getWidth());
                stickerImageView.getLayoutParams().height = CurryUIs.toPixel(getContext(), begin.getHeight());

                stickerProgressBar.setVisibility(View.VISIBLE);
                if (begin.isGif()) {
                    renderGif(begin, MAX_GIF_LOOP_COUNT);
                } else {
                    renderPngs(begin);
                }
            }

            // intercept long press listener to set up custom tag before, and restore after
            stickerImageView.setOnLongClickListener(v -> {
                Object beginTag = v.getTag();
                v.setTag(articleReply);
                boolean longClickResult = imageLongClickListener.onLongClick(v);
                v.setTag(beginTag);
                return longClickResult;
            });
        }
    }

    /**
     * Fetches the frame files for the bound reply; when they arrive, a MultiPngDrawable is built
     * from begin's width, height and frames, started, and the progress bar hidden.
     */
    private void renderPngs(StickerReply begin) {
        downloadPngFilesFuture = CurryManagers.stickerDaemon.getStickerBitmapsFromReply(currentReply);
        downloadPngFilesFuture.consume((List<File> files) -> {
            MultiPngDrawable drawable = MultiPngDrawable.createFromFiles(getContext(), files, begin.getWidth(), begin.getHeight(), begin.getFrames());
            stickerImageView.setImageDrawable(drawable);
            drawable.start();
            stickerProgressBar.setVisibility(View.GONE);
        });
    }

    /**
     * Cancels whichever load is pending and resets the fields to null, so calling it again with
     * nothing pending does nothing.
     */
    private void clearCurrentDownload() {
        if (gifTarget != null) {
            Glide.clear(gifTarget);
            gifTarget = null;
        }
        if (downloadPngFilesFuture != null) {
            downloadPngFilesFuture.skipAll();
            downloadPngFilesFuture = null;
        }
    }

    /**
     * Loads only the first picture URL, decoded as a GIF, and keeps the returned target so the
     * request can be cleared later.
     */
    private void renderGif(StickerReply begin, int count) {
        if (begin.getPictureUrls().isEmpty()) {
            return;
        }

        GifRequestBuilder<String> gifRequest = Glide
                .with(getContext())
                .load(begin.getPictureUrls().get(0))
                .asGif();

        gifRequest.listener(new RequestListener<String, GifDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GifDrawable> target,
                                       boolean isFirstResource) {
                stickerProgressBar.setVisibility(View.GONE);
                // Returning true tells Glide the failure is handled, so no error drawable is set
                // on the target.
                return true;
            }

            @Override
            public boolean onResourceReady(GifDrawable resource, String model, Target<GifDrawable> target,
                                           boolean isFromMemoryCache, boolean isFirstResource) {
                stickerProgressBar.setVisibility(View.GONE);
                // Returns true when a different reply has been bound since this request began,
                // which stops Glide from placing a stale GIF into the reused view; false lets
                // Glide set and play it.
                return !begin.equals(currentReply);
            }
        });

        gifTarget = playGifIntoStickerImageView(gifRequest, count);
    }

    private Target<GifDrawable> playGifIntoStickerImageView(GifRequestBuilder<String> requestBuilder, int loopCount) {
        // A raw Target lets the drawable view target, limited to loopCount repeats, be returned as
        // a GifDrawable target.
        Target result = new GlideDrawableImageViewTarget(stickerImageView, loopCount);
        return (Target<GifDrawable>) requestBuilder.into(result);
    }

    /**
     * Stops and removes the visible image first, then cancels pending loads.
     */
    public void stopDownloadAndClearImage() {
        clearImageDrawable();
        clearCurrentDownload();
    }

    private void clearImageDrawable() {
        Drawable currentDrawable = stickerImageView.getDrawable();
        // An animating drawable is stopped before it is detached from the view.
        if (currentDrawable instanceof Animatable) {
            Animatable animatable = (Animatable) currentDrawable;
            animatable.stop();
        }

        stickerImageView.setImageDrawable(null);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releases the image and cancels loads when the view leaves the window.
        stopDownloadAndClearImage();
        super.onDetachedFromWindow();
    }
}
