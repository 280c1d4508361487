/*
 * Adds billing to the sticker item header. The buy button checks in-app billing support, then
 * either launches the purchase flow or shows a not-supported dialog. The limited-offer button runs
 * the caller's listener. bind sets the visibility and enabled state of both buttons and chooses a
 * purchase status line from the item's flags. The first bind with an item also asks the billing
 * flow, once per holder, to recover a purchase.
 */
package com.obtazo.curry.sticker.item;

import android.view.View;
import android.view.ViewGroup;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.AnalyticsServices;
import com.obtazo.curry.model.sticker.StickerItemDto;
import com.obtazo.curry.util.ImageLoader;
import com.obtazo.curry.util.MoreFutures;
import com.obtazo.curry.widget.CustomAlertDialogBuilder;
import com.obtazo.future.Consumer;

class PaidStickerItemHeaderVh extends AbstractStickerItemHeaderVh {

  private final StickerItemActivity.BillingFlow billingFlow;
  /**
   * Set once and never cleared, so recovery runs only for the first item this holder binds, even
   * if it is later rebound to another item.
   */
  private boolean recoveryStarted;

  public PaidStickerItemHeaderVh(final ViewGroup viewGroup,
      final ImageLoader imageLoader,
      final StickerItemActivity.BillingFlow billingFlow,
      final View.OnClickListener onClickLimitedFreeListener) {
    super(viewGroup, imageLoader);
    this.billingFlow = billingFlow;
    buyButton.setOnClickListener(new View.OnClickListener() {
      // Blocks repeated taps. It stays true from the click until whenComplete runs after the
      // delayAtLeast(1000L) step, so taps made while a support check is pending are ignored.
      private boolean checking = false;

      @Override
      public void onClick(View v) {
        if (!checking) {
          checking = true;
          billingFlow.checkInAppBillingSupport()
              .consume(new Consumer<Boolean>() {
                @Override
                public void accept(final Boolean supported) throws Exception {
                  if (supported) {
                    AnalyticsServices.getInstance().clickOnStickerItemButton(itemDto.getCode(),
                        "buy", "google_play");
                    billingFlow.launchPurchaseFlow(itemDto);
                  } else {
                    CustomAlertDialogBuilder
                        .create(itemView.getContext())
                        .setTitle(R.string.purchase_billing_not_supported_title)
                        .setMessage(R.string.purchase_billing_not_supported_message)
                        .setPositiveButton(R.string.ok, null).show();
                  }
                }
              })
              .flatMap(MoreFutures.delayAtLeast(1000L))
              .whenComplete(new Runnable() {
                @Override
                public void run() {
                  checking = false;
                }
              });
        }
      }
    });
    limitedFreeButton.setOnClickListener(onClickLimitedFreeListener);
  }

  @Override
  public void bind(final StickerItemDto itemDto,
      final boolean billingInProgress,
      final boolean isLimitedTimeOfferInProgress) {
    super.bind(itemDto, billingInProgress, isLimitedTimeOfferInProgress);
    // Buy is disabled while a billing action runs; its visibility is decided separately below.
    buyButton.setEnabled(!billingInProgress);

    // Enabled only while the offer runs, independent of visibility, so the button can be shown but
    // disabled.
    limitedFreeButton.setEnabled(isLimitedTimeOfferInProgress);

    if (itemDto != null) {
      // Buy shows only for a buyable item that is not owned and has no package download in
      // progress.
      if (itemDto.isCanBuy() && !itemDto.isOwned()
          && !CurryManagers.stickerManager.isStickerPackageDownloading(itemDto.getCode())) {
        buyButton.setVisibility(View.VISIBLE);
      } else {
        buyButton.setVisibility(View.GONE);
      }
      if (itemDto.isCanLimitedTimeOffer() && !itemDto.isOwned()
          && !CurryManagers.stickerManager.isStickerPackageDownloading(itemDto.getCode())) {
        limitedFreeButton.setVisibility(View.VISIBLE);
      } else {
        limitedFreeButton.setVisibility(View.GONE);
      }
      // Priority order: a buyable, purchased item shows the purchased text with an icon, then
      // owned, then limited offer, otherwise the line is hidden. For example, an owned, buyable
      // item that is not purchased shows the owned text.
      purchasedTextView.setVisibility(View.VISIBLE);
      if (itemDto.isCanBuy() && itemDto.isPurchased()) {
        purchasedTextView.setText(R.string.sticker_package_purchased);
        purchasedTextView.setCompoundDrawables(
            itemView.getContext().getResources().getDrawable(R.drawable.icon_sticker_purchased),
            null, null, null);
      } else if (itemDto.isOwned()) {
        purchasedTextView.setText(R.string.sticker_package_owned);
      } else if (itemDto.isCanLimitedTimeOffer()) {
        purchasedTextView.setText(R.string.sticker_package_limited_time_offer);
      } else {
        purchasedTextView.setVisibility(View.GONE);
      }
      // Runs after the null check, so recovery starts only once a real item is bound.
      tryRecoverPurchaseOnce();
    }
  }

  private void tryRecoverPurchaseOnce() {
    if (!recoveryStarted) {
      recoveryStarted = true;
      billingFlow.tryRecoverPurchase(itemDto);
    }
  }
}
