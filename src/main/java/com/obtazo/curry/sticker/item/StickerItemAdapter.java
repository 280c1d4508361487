/*
 * Builds the list for one sticker item: a header at position 0, a loading row at position 1 while
 * no stickers are loaded, one thumbnail row per sticker, and a footer in the last position. The
 * header type depends on whether a billing flow was supplied: without one a free header is used,
 * with one a paid header wired to the limited-time offer handler. The item and the package arrive
 * separately through refreshStickerItem and refreshStickers. Download and purchase callbacks act
 * only when their item code or product ids match the current item, and most of them redraw only
 * the header. Two flags, purchaseRpcStarted and canLimitedTimeOffer, carry purchase and offer
 * progress into each header bind.
 */
package com.obtazo.curry.sticker.item;

import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.AnalyticsServices;
import com.obtazo.curry.client.AsyncException;
import com.obtazo.curry.model.DomainException;
import com.obtazo.curry.model.sticker.StickerDto;
import com.obtazo.curry.model.sticker.StickerItemDto;
import com.obtazo.curry.model.sticker.StickerPackageDto;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.util.ImageLoader;
import com.obtazo.curry.util.RpcAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

class StickerItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Each constant's ordinal is the view type number, so getItemViewType and the values() lookup
     * in onCreateViewHolder depend on this order.
     */
    private enum ViewHolderType {
        HEADER,
        ITEM,
        LOADING,
        FOOTER
    }

    private final ImageLoader imageLoader;
    private final StickerItemActivity.BillingFlow billingFlow;
    private final StickerItemActivity.OnStickerClickListener onStickerClickListener;
    private StickerItemDto itemDto;
    private StickerPackageDto stickerPackageDto;
    private static final int HEADER_POSITION = 0;
    private List<StickerDto> stickers = new ArrayList<>();
    /**
     * Set when a purchase request for this item's product starts and cleared when it succeeds;
     * only the header reads it.
     */
    private boolean purchaseRpcStarted = false;
    /**
     * Starts true, is cleared while an offer request runs or after an offer is granted, and
     * returns to true on any failure.
     */
    private boolean canLimitedTimeOffer = true;

    public StickerItemAdapter(ImageLoader imageLoader, @Nullable StickerItemActivity.BillingFlow billingFlow, StickerItemActivity.OnStickerClickListener onStickerClickListener) {
        this.imageLoader = imageLoader;
        this.billingFlow = billingFlow;
        this.onStickerClickListener = onStickerClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // The number comes from getItemViewType, so 0 gives HEADER and 3 gives FOOTER.
        switch (ViewHolderType.values()[viewType]) {
            case HEADER:
                holder = (billingFlow == null) ?
                        new FreeStickerItemHeaderVh(parent, imageLoader)
                        : new PaidStickerItemHeaderVh(parent, imageLoader, billingFlow, this::onClickLimitedFree);
                break;
            case ITEM:
                holder = new StickerItemThumbnailVh(parent);
                break;
            case LOADING:
                holder = new StickerLoadingVh(parent);
                break;
            case FOOTER:
                holder = new StickerItemFooterVh(parent);
                break;
            default:
                break;
        }

        return holder;
    }

    /**
     * Needs itemDto to be set by refreshStickerItem first, because its code and product id are
     * read here and in the callbacks. It logs the click, marks the package as downloading, and
     * asks the purchase manager for the offer. A true result starts the package download, a false
     * result shows the retry toast, and a failure also ends the downloading mark.
     */
    final void onClickLimitedFree(View view) {
        @StringRes final int errorTip = R.string.error_please_try_later;
        AnalyticsServices.getInstance().clickOnStickerItemButton(itemDto.getCode(), "limitedTimeOffer", "curry");
        new RpcAsyncTask<Void, Void, Boolean>(view.getContext(), true) {
            @Override
            protected Boolean doInBackground(Void... params) throws AsyncException, DomainException {
                return CurryManagers.purchaseManager.limitedTimeOfferSticker(itemDto.getProductId());
            }

            @Override
            protected void onPreExecute() {
                // The flag is cleared before the request, so a header bound during the request
                // sees the offer as unavailable.
                canLimitedTimeOffer = false;
                CurryManagers.stickerManager.setStickerPackageDownloadingBegin(itemDto.getCode());
            }

            @Override
            protected void postExecute() {

            }

            @Override
            protected void postExecuteFail(AsyncException e) {
                canLimitedTimeOffer = true;
                CurryManagers.stickerManager.setStickerPackageDownloadingEnd(itemDto.getCode());
                CurryUIs.showToast(view.getContext(), errorTip);
            }
            @Override
            protected void postExecuteFail(DomainException e) {
                canLimitedTimeOffer = true;
                CurryManagers.stickerManager.setStickerPackageDownloadingEnd(itemDto.getCode());
                CurryUIs.showToast(view.getContext(), errorTip);
            }
            @Override
            protected void postExecuteSuccess(Boolean offered) {
                // When the offer is granted the flag stays false and the package download starts.
                // When it is refused the offer is enabled again.
                if(offered) {
                    canLimitedTimeOffer = false;
                    CurryManagers.stickerDaemon.downloadStickerPackage(itemDto);
                } else {
                    canLimitedTimeOffer = true;
                    CurryUIs.showToast(view.getContext(), errorTip);
                }
            }

        }.execute();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof AbstractStickerItemHeaderVh) {
            ((AbstractStickerItemHeaderVh) holder).bind(itemDto, purchaseRpcStarted, canLimitedTimeOffer);
        }
        else if(holder instanceof StickerItemThumbnailVh) {
            ((StickerItemThumbnailVh) holder).bind(stickerPackageDto, getStickerByPosition(position), onStickerClickListener);
        } else if(holder instanceof StickerItemFooterVh) {
            ((StickerItemFooterVh) holder).bind(itemDto);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Header is checked first and footer before loading. With no stickers the count is 3, so 0
        // is header, 1 is loading and 2 is footer. With 5 stickers the count is 7, so 1 to 5 are
        // items and 6 is the footer.
        return isHeader(position)? ViewHolderType.HEADER.ordinal()
                : isFooter(position)? ViewHolderType.FOOTER.ordinal()
                : isLoading(position)? ViewHolderType.LOADING.ordinal()
                : ViewHolderType.ITEM.ordinal();
    }

    public boolean isLoading(int position) {
        // Position 1 is the loading row only while the list is empty; once stickers exist it is
        // the first sticker.
        return stickers.isEmpty() && position == 1;
    }

    public boolean isFooter(int position) {
        return position == getItemCount() - 1;
    }

    private StickerDto getStickerByPosition(int position) {
        // The header takes position 0, so position 1 maps to index 0.
        return stickers.get( position - 1);
    }

    // Header, a loading row while there are no stickers yet, the stickers, and the footer.
    @Override
    public int getItemCount() {
        // For example, no stickers gives 1+1+0+1 = 3 rows and 4 stickers give 1+0+4+1 = 6 rows.
        return 1 + (stickers.isEmpty() ? 1 : 0) + stickers.size() + 1;
    }

    /**
     * Replaces the adapter's own list with the package's stickers and redraws every row, so the
     * loading row goes away once the list is non-empty.
     */
    public void refreshStickers(StickerPackageDto stickerPackageDto) {
        this.stickerPackageDto = stickerPackageDto;
        stickers.clear();
        stickers.addAll(stickerPackageDto.getStickers());
        notifyDataSetChanged();
    }

    /**
     * The header, the footer and every code or product match read this item.
     */
    public void refreshStickerItem(StickerItemDto itemDto) {
        this.itemDto = itemDto;
        notifyDataSetChanged();
    }
    public boolean isHeader(int position) {
        return position == HEADER_POSITION;
    }

    /**
     * Redraws every row only when the code matches and keyPath is not blank, and returns whether
     * that happened.
     */
    public boolean onStickerItemSampleDownloaded(final String itemCode, String keyPath) {
        boolean matched = false;
        if(itemMatchItemCode(itemCode) && !StringUtils.isBlank(keyPath)) {
            notifyDataSetChanged();
            matched = true;
        }
        return matched;
    }

    private boolean itemMatchItemCode(String itemCode) {
        // Returns false until refreshStickerItem has set an item.
        return itemDto != null && itemDto.getCode().equals(itemCode);
    }

    public void onStickerThumbnailDownloaded(String itemCode) {
        if(itemMatchItemCode(itemCode)) {
            notifyItemChanged(HEADER_POSITION);
        }
    }

    public void onPackageDownloadingStateChanged(String itemCode) {
        if(itemMatchItemCode(itemCode)) {
            notifyItemChanged(HEADER_POSITION);
        }
    }

    public void onUpdatePurchaseCanceled(String[] productIds) {
        if(itemMatchProducts(productIds)) {
            notifyItemChanged(HEADER_POSITION);
        }
    }

    private boolean itemMatchProducts(String[] productIds) {
        // Returns false when there is no item or the array is null, and true when any id equals
        // the item's product id.
        return itemDto != null && productIds != null && Arrays.asList(productIds).contains(itemDto.getProductId());
    }

    public void onPurchaseRpcStarted(String[] productIds) {
        if(itemMatchProducts(productIds)){
            purchaseRpcStarted = true;
            notifyItemChanged(HEADER_POSITION);
        }
    }

    /**
     * Clears the in-progress flag, starts the package download, and redraws the header.
     */
    public void onPurchaseRpcSuccess(String[] productIds) {
        if(itemMatchProducts(productIds)) {
            purchaseRpcStarted = false;
            CurryManagers.stickerDaemon.downloadStickerPackage(itemDto);
            notifyItemChanged(HEADER_POSITION);
        }
    }

    public void notifyHeaderChange() {
        notifyItemChanged(HEADER_POSITION);
    }

    public StickerItemDto findStickerItem() {
        return itemDto;
    }
}
