/*
 * Shows the stickers of one category and either previews or sends a tapped sticker. updateGrid
 * stores the category code and builds a fresh StickerAdapter. It shows a progress bar until any
 * thumbnail of the category has downloaded, wires click and touch handling and closes any open
 * preview. Download-complete callbacks compare their code with the current category and refresh
 * the adapter, or the preview, when it matches. A preview shows a mask and places
 * StickerPreviewLayout over the tapped cell. The first preview waits for a layout pass so the
 * measured sizes are available.
 */
package com.obtazo.curry.chat.widget.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.chat.StickerAdapter;
import com.obtazo.curry.model.sticker.StickerDto;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.util.ImageLoader;
import com.nineoldandroids.view.ViewHelper;

import java.util.List;

public class StickerGrid extends AbstractEmojiGrid {

    private final ProgressBar stickerDownloadProgressBar;

    public interface OnStickerClickListener {
        void onStickerClick(String stickerCode);
    }

    private final GridView              stickerGrid;
    private final StickerPreviewLayout  stickerPreviewLayout;
    private StickerAdapter              stickerAdapter;
    private OnStickerClickListener      listener;
    private ImageLoader                 imageLoader;
    private final RelativeLayout        stickerShopBtn;
    private final TextView              stickerShopTextView;
    private final View                  maskView;

    /**
     * Cleared by the first call to preview, so only that first preview is deferred to a global
     * layout pass.
     */
    private boolean                     firstTimeRender = true;

    /**
     * The tab tag last passed to updateGrid; it stays null until then, and the update callbacks
     * return early in that case.
     */
    private String                      categoryCode;

    public StickerGrid(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.view_sticker_grid, this);
        this.stickerGrid = (GridView) rootView.findViewById(R.id.gridView);
        this.stickerDownloadProgressBar = (ProgressBar) rootView.findViewById(R.id.stickerDownloadProgressBar);
        this.stickerShopTextView = (TextView) rootView.findViewById(R.id.stickerShopTextView);
        this.stickerShopBtn = (RelativeLayout) this.findViewById(R.id.stickerShopBtn);

        this.stickerPreviewLayout = (StickerPreviewLayout) this.findViewById(R.id.stickerPreviewLayout);
        this.maskView = this.findViewById(R.id.stickerPreviewMask);
    }

    public void init(OnStickerClickListener listener, ImageLoader imageLoader) {
        this.listener = listener;
        this.imageLoader = imageLoader;
    }

    @Override
    public boolean isStickerMode() {
        return true;
    }

    public void setOnShopBtnClickListener(OnClickListener onClickListener) {
        this.stickerShopBtn.setOnClickListener(onClickListener);
    }

    @Override
    public void updateGrid(String tabItemTag) {
        this.categoryCode = tabItemTag;
        // The bar hides as soon as any thumbnail of the category is on disk; otherwise it stays
        // visible until an update callback finds a match.
        this.stickerDownloadProgressBar.setVisibility(CurryManagers.stickerManager.isAnyStickerThumbnailDownloaded(this.categoryCode) ? GONE : VISIBLE);

        this.stickerAdapter = new StickerAdapter(this.getContext(), this.categoryCode, this.imageLoader);
        this.stickerGrid.setAdapter(this.stickerAdapter);

        this.stickerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StickerDto stickerDto = (StickerDto) parent.getAdapter().getItem(position);
                // With previews disabled a single tap sends at once; with previews enabled the
                // first tap previews, as described below.
                if (CurryManagers.pref.isStickerPreviewEnabled()) {
                    // a second tap on the previewed sticker sends it
                    if (StickerGrid.this.stickerPreviewLayout.isPreviewing(stickerDto.getCode())) {
                        StickerGrid.this.restorePreviewerState();
                        StickerGrid.this.listener.onStickerClick(stickerDto.getCode());
                    } else {
                        StickerGrid.this.preview(view, stickerDto);
                    }
                } else {
                    StickerGrid.this.restorePreviewerState();
                    StickerGrid.this.listener.onStickerClick(stickerDto.getCode());
                }

            }

        });

        // Any touch on the grid closes the preview and hides the mask. Returning false lets the
        // GridView go on to process the touch, including item clicks.
        this.stickerGrid.setOnTouchListener((View v, MotionEvent event) -> {
            StickerGrid.this.restorePreviewerState();
            return false;
        });
        // The shop icon is always shown on the left; the new badge is added on the right only when
        // preferences say the shop was updated, and 0 means no drawable.
        this.stickerShopTextView
                .setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.icon_sticker_shop,
                        0,
                        CurryManagers.pref.isStickerShopUpdated() ? R.drawable.icon_new : 0,
                        0);
        this.restorePreviewerState();
    }

    private void restorePreviewerState() {
        this.stickerPreviewLayout.close();
        this.maskView.setVisibility(GONE);
    }

    /**
     * Refreshes only when the finished package is one of the sendable packages of the shown
     * category. A null list, a missing adapter or no category yet all leave the grid unchanged.
     */
    public void updateStickerPackageComplete(String updatedPackageCode) {
        if (this.stickerAdapter == null) {
            return;
        }

        if (null == this.categoryCode) {
            return;
        }

        List<String> packageCodes = CurryManagers.stickerManager.listSendableStickerPackageCodes(this.categoryCode);
        if (packageCodes == null) {
            return;
        } else if (packageCodes.contains(updatedPackageCode)) {
            this.stickerDownloadProgressBar.setVisibility(GONE);
            this.stickerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only reloads the preview image when the finished sticker is the one being previewed; grid
     * thumbnails are not touched here.
     */
    public void updateStickerComplete(String updatedStickerCode) {
        if (this.stickerPreviewLayout.isPreviewing(updatedStickerCode)) {
            this.stickerPreviewLayout.refreshPngImageView();
        }
    }

    public void updateStickerThumbnailComplete(String updatedStickerCode) {
        if (this.stickerAdapter == null) {
            return;
        }

        if (null == this.categoryCode) {
            return;
        }

        List<StickerDto> stickerList = CurryManagers.stickerManager.listSendableStickers(this.categoryCode);
        // Scans the category linearly; the first matching code hides the bar and refreshes once,
        // then break skips the rest.
        for (StickerDto dto : stickerList) {
            if (dto.getCode().equals(updatedStickerCode)) {
                this.stickerDownloadProgressBar.setVisibility(GONE);
                this.stickerAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    public void preview(final View anchorView, final StickerDto sticker) {
        // The mask becomes visible at once, even when the preview itself is deferred to the layout
        // pass below.
        maskView.setVisibility(VISIBLE);
        if (this.firstTimeRender) {
            // the preview layout is not measured yet, so wait for the first layout pass
            this.firstTimeRender = false;
            ViewTreeObserver observer = this.findViewById(R.id.stickerPreviewLayout).getViewTreeObserver();
            final ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    moveStickerPreview(anchorView);
                    StickerGrid.this.stickerPreviewLayout.preview(sticker, StickerGrid.this.listener);
                    // Removing itself after the first call keeps the preview from being moved
                    // again on later layout passes.
                    observer.removeGlobalOnLayoutListener(this);
                }
            };
            observer.addOnGlobalLayoutListener(listener);
        } else {
            moveStickerPreview(anchorView);
            this.stickerPreviewLayout.preview(sticker, this.listener);
        }
    }

    /**
     * Positions the preview centered on the anchor cell and clamps it inside the mask. The
     * centering uses the pixel value CurryUIs.toPixel gives for 64 as the cell size.
     */
    protected void moveStickerPreview(final View anchorView) {
        float defaultSize = getContext().getResources().getDimensionPixelSize(R.dimen.sticker_preview_size);
        // Example: with preview width 300, that cell value 128, anchor x 400 and a mask 720 wide
        // at x 0: 400 - (300 - 128) / 2 = 314, max(0, 314) = 314, and min(720 - 300, 314) = 314.
        float newX = Math.min(
                maskView.getMeasuredWidth() + ViewHelper.getX(maskView) - stickerPreviewLayout.getMeasuredWidth(),
                Math.max(0, ViewHelper.getX(anchorView) - (stickerPreviewLayout.getMeasuredWidth() - CurryUIs.toPixel(getContext(), 64)) / 2));

        // Vertical placement uses the sticker_preview_size dimension instead of the measured
        // height, but otherwise follows the same center-then-clamp rule as newX.
        float newY = Math.min(
                this.maskView.getMeasuredHeight() + ViewHelper.getY(maskView) - defaultSize,
                Math.max(0, ViewHelper.getY(anchorView) - (defaultSize - CurryUIs.toPixel(getContext(), 64)) / 2));
        ViewHelper.setX(this.stickerPreviewLayout, newX);
        ViewHelper.setY(this.stickerPreviewLayout, newY);
    }

    /**
     * Closing the preview and mask on hide keeps a stale preview from showing when the grid
     * becomes visible again.
     */
    public void onHide() {
        restorePreviewerState();
    }

}
