/*
 * Binds the header row of a sticker item screen inside a RecyclerView. The row shows the title, an
 * optional shop note and owner link, the price, a thumbnail via the shared ImageLoader, a looping
 * sample animation and a download button. bind stores the item and then refreshes each part. The
 * download listener reads itemDto, so bind has to run before a click. Subclasses add purchase
 * controls through the protected buttons and status text.
 */
package com.obtazo.curry.sticker.item;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.AnalyticsServices;
import com.obtazo.curry.model.sticker.StickerItemDto;
import com.obtazo.curry.sticker.StickerItemThumbnail;
import com.obtazo.curry.sticker.StickerShopFragment;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.util.ImageLoader;
import com.obtazo.curry.util.Logger;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

abstract class AbstractStickerItemHeaderVh extends RecyclerView.ViewHolder {
  private static final Logger debugLogger = Logger.getInstance(StickerItemActivity.class);
  /**
   * Each sample frame is shown for 500 ms, so four samples loop every two seconds.
   */
  private static final int SAMPLE_ANIMATION_FRAME_DURATION = 500;

  private final ImageLoader imageLoader;

  private View progressBar;
  private TextView stickerItemTitle;
  private TextView stickerItemNote;
  private final TextView stickerItemOwnerText;
  private TextView stickerItemSummary;
  protected TextView stickerItemPrice;
  private ImageView stickerItemThumbnail;
  protected Button buyButton;
  protected Button limitedFreeButton;
  protected Button downloadButton;
  protected StickerItemDto itemDto;
  protected TextView purchasedTextView;
  private ImageView sampleImage;
  private AnimationDrawable animationDrawable;
  /**
   * Created on the first bind with a non-null item and kept for later binds of this holder.
   */
  private StickerItemThumbnail loadableImage;

  private ImageLoader getImageLoader() {
    return imageLoader;
  }

  public AbstractStickerItemHeaderVh(final ViewGroup parent, final ImageLoader imageLoader) {
    // attachToRoot is false because RecyclerView attaches item views itself.
    super(LayoutInflater.from(
        parent.getContext()).inflate(R.layout.item_sticker_item_header, parent, false));
    this.imageLoader = imageLoader;

    progressBar = itemView.findViewById(R.id.sampelImgProgressBar);
    stickerItemTitle = (TextView) itemView.findViewById(R.id.stickerItemTitle);
    stickerItemNote = (TextView) itemView.findViewById(R.id.stickerItemNote);
    stickerItemOwnerText = (TextView) itemView.findViewById(R.id.stickerItemOwnerText);
    stickerItemSummary = (TextView) itemView.findViewById(R.id.stickerItemSummary);
    stickerItemPrice = (TextView) itemView.findViewById(R.id.stickerItemPrice);
    stickerItemThumbnail = (ImageView) itemView.findViewById(R.id.stickerItemThumbnail);
    buyButton = (Button) itemView.findViewById(R.id.stickerItemBuyBtn);
    limitedFreeButton = (Button) itemView.findViewById(R.id.stickerItemLimitedFreeBtn);
    downloadButton = (Button) itemView.findViewById(R.id.stickerItemDownloadBtn);
    // The listener reads itemDto when clicked, so it acts on whichever item was bound last: it
    // logs an analytics event, then starts the package download.
    downloadButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        AnalyticsServices.getInstance().clickOnStickerItemButton(itemDto.getCode(),
            "download", "curry");
        downloadStickerPackage();
      }
    });
    purchasedTextView = (TextView) itemView.findViewById(R.id.stickerItemPurchased);
    // This class never shows the purchase status text; a subclass can make it visible.
    purchasedTextView.setVisibility(View.GONE);
    sampleImage = (ImageView) itemView.findViewById(R.id.stickerItemSample);
  }

  public void bind(StickerItemDto itemDto, final boolean billingInProgress,
      boolean isLimitedTimeOfferInProgress) {
    this.itemDto = itemDto;
    // With a null item only the field is cleared, and the views keep their previous content.
    if (itemDto != null) {
      stickerItemTitle.setText(itemDto.getTitle());
      if (StringUtils.isBlank(itemDto.getShopNote())) {
        stickerItemNote.setVisibility(View.GONE);
      } else {
        stickerItemNote.setVisibility(View.VISIBLE);
        stickerItemNote.setText(itemDto.getShopNote());
      }
      stickerItemSummary.setText(itemDto.getSummary());
      // The owner line needs both title and URL to be non-blank: title "Site" and URL "u" show
      // "Site u".
      if (!StringUtils.isBlank(itemDto.getOwnerUrl())
          && !StringUtils.isBlank(itemDto.getOwnerUrlTitle())) {
        stickerItemOwnerText.setVisibility(View.VISIBLE);
        stickerItemOwnerText.setText(itemDto.getOwnerUrlTitle() + " " + itemDto.getOwnerUrl());
      } else {
        stickerItemOwnerText.setVisibility(View.GONE);
      }
      StickerShopFragment.displayItemPrice(getContext(), itemDto, stickerItemPrice);
      if (loadableImage == null) {
        loadableImage = new StickerItemThumbnail(itemDto,
            stickerItemThumbnail.getLayoutParams().width,
            stickerItemThumbnail.getLayoutParams().height);
      }
      // The sample animation and download state are refreshed on every bind, so changes in
      // download progress show when the row is rebound.
      getImageLoader().loadImage(stickerItemThumbnail, loadableImage);
      resetSampleAnimation();
      updatePackageDownloadView();
    }
  }

  /**
   * Disables the button while this package downloads. The button is visible only for free or owned
   * items that are not yet downloaded, so a paid, unowned item never shows it.
   */
  private void updatePackageDownloadView() {
    final boolean isPackageDownloading =
        CurryManagers.stickerManager.isStickerPackageDownloading(itemDto.getCode());
    debugLogger.debug("updateView: " + isPackageDownloading);
    if (isPackageDownloading) {
      downloadButton.setEnabled(false);
    } else {
      downloadButton.setEnabled(true);
    }
    if (itemDto.isCanFree() || itemDto.isOwned()) {
      if (!CurryManagers.stickerManager.isStickerPackageDownloaded(itemDto.getCode())) {
        downloadButton.setVisibility(View.VISIBLE);
      } else {
        downloadButton.setVisibility(View.GONE);
      }
    } else {
      downloadButton.setVisibility(View.GONE);
    }
  }

  private AnimationDrawable createSampleAnimation() {
    final AnimationDrawable animationDrawable;
    // Reuses the current drawable when its frame count equals the number of sample paths, which
    // avoids decoding bitmaps again on rebinds. A mismatch, such as 0 frames against 3 paths,
    // builds a new animation.
    if (sampleImage.getDrawable() instanceof AnimationDrawable
        && ((AnimationDrawable) sampleImage.getDrawable()).getNumberOfFrames() == itemDto
            .getSampleImagePaths().size()) {
      animationDrawable = (AnimationDrawable) sampleImage.getDrawable();
    } else {
      final int screenWidth = CurryUIs.getScreenWidth(getContext());
      final List<Bitmap> bitmaps =
          CurryManagers.stickerManager.getStickerItemSampleBitmaps(itemDto, screenWidth);
      animationDrawable = new AnimationDrawable();
      for (Bitmap bitmap : bitmaps) {
        animationDrawable.addFrame(new BitmapDrawable(getResources(), bitmap),
            SAMPLE_ANIMATION_FRAME_DURATION);
      }
      animationDrawable.setOneShot(false);
      // Sizing the view from the first frame gives it room before the animation starts; an empty
      // animation leaves the minimum size untouched.
      if (animationDrawable.getNumberOfFrames() > 0) {
        final Drawable firstFrame = animationDrawable.getFrame(0);
        sampleImage.setMinimumHeight(firstFrame.getMinimumHeight());
        sampleImage.setMinimumWidth(firstFrame.getMinimumWidth());
      }
    }
    return animationDrawable;
  }

  private void resetSampleAnimation() {
    animationDrawable = createSampleAnimation();
    sampleImage.setImageDrawable(animationDrawable);

    // No sample paths hides both views. Paths with no built frames show the progress bar instead.
    // Otherwise the animation is shown and started.
    if (itemDto.getSampleImagePaths().isEmpty()) {
      sampleImage.setVisibility(View.GONE);
      progressBar.setVisibility(View.GONE);
    } else if (animationDrawable.getNumberOfFrames() == 0) {
      sampleImage.setVisibility(View.GONE);
      progressBar.setVisibility(View.VISIBLE);
    } else {
      sampleImage.setVisibility(View.VISIBLE);
      progressBar.setVisibility(View.GONE);

      // start the animation shortly after the drawable has been set
      sampleImage.postDelayed(new Runnable() {
        @Override
        public void run() {
          animationDrawable.start();
        }
      }, 100);
    }
  }

  private Context getContext() {
    return itemView.getContext();
  }

  private Resources getResources() {
    return itemView.getContext().getResources();
  }

  /**
   * Does nothing before an item is bound. Being final, it can't be overridden by subclasses.
   */
  final void downloadStickerPackage() {
    if (itemDto != null) {
      CurryManagers.stickerDaemon.downloadStickerPackage(itemDto);
    }
  }

}
