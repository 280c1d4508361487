/*
 * Shows a two-row, three-column grid of square thumbnails for the device's recent pictures. When
 * the view is attached, it asks Medias for recent pictures asynchronously and passes the result to
 * initialPictureTable; on an error it passes null instead, and on detach it skips the pending
 * future. Tapping a thumbnail sends its PictureInfo to the select listener. A "more" tile sends
 * its click to the more listener. Both listeners are read when the click happens, so they can be
 * set before or after the grid is built.
 */
package com.obtazo.curry.forum.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obtazo.curry.R;
import com.obtazo.curry.android.provider.Medias;
import com.obtazo.curry.android.provider.PictureInfo;
import com.obtazo.curry.share.PictureMediaThumbnail;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.future.IFuture;

import java.io.File;
import java.util.List;

public class PictureQuickPicker extends LinearLayout {
    public interface OnPictureSelectListener {
        void onPictureSelected(PictureInfo pictureInfo);
    }

    /**
     * The grid holds TOTAL_COUNT = 2 × 3 = 6 cells, filled row by row.
     */
    public final static int ROW_COUNT = 2;
    public final static int COLUMN_COUNT = 3;
    public final static int TOTAL_COUNT = ROW_COUNT * COLUMN_COUNT;

    private OnPictureSelectListener onPictureSelectListener;
    private OnClickListener onMoreClickListener;
    /**
     * Set in onAttachedToWindow and read again in onDetachedFromWindow, so the same request is the
     * one that gets skipped.
     */
    private IFuture<List<PictureInfo>> listRecentPicturesAsync;

    private LinearLayout row1;
    private LinearLayout row2;

    public PictureQuickPicker(Context context) {
        this(context, null);
    }

    public PictureQuickPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PictureQuickPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void setOnPictureSelectListener(OnPictureSelectListener onPictureSelectListener) {
        this.onPictureSelectListener = onPictureSelectListener;
    }

    public void setOnMoreClickListener(OnClickListener onMoreClickListener) {
        this.onMoreClickListener = onMoreClickListener;
    }

    /**
     * Stacks two horizontal rows vertically: row1 receives cells 0 to 2 and row2 receives cells 3
     * to 5.
     */
    private void initViews() {
        setOrientation(VERTICAL);
        row1 = new LinearLayout(getContext());
        row1.setOrientation(HORIZONTAL);
        addView(row1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        row2 = new LinearLayout(getContext());
        row2.setOrientation(HORIZONTAL);
        addView(row2, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        listRecentPicturesAsync = Medias.listRecentPicturesAsync(getContext(), 7, new File[0]);
        // Both the success path and the error path rebuild the grid; an error passes null, which
        // produces the lone "more" tile.
        listRecentPicturesAsync.consume(pictures -> initialPictureTable(pictures))
                .consumeError(Exception.class, e -> initialPictureTable(null));
    }

    @Override
    protected void onDetachedFromWindow() {
        listRecentPicturesAsync.skipAll();
        super.onDetachedFromWindow();
    }

    /**
     * Clears both rows, computes one square cell size, then fills cells in index order. Worked
     * example: if toPixel gives 60, 96 and 48 for 20, 32 and 16 on a 1080-pixel-wide screen, then
     * availbleWidth = 1020 and pictureWidth = (1020 - 96 - 48) / 3 + 0.5 = 292.5, truncated to
     * 292. Adding 0.5 before the int cast rounds to the nearest pixel.
     */
    final void initialPictureTable(List<PictureInfo> pictures) {
        row1.removeAllViews();
        row2.removeAllViews();
        Context context = getContext();
        int availbleWidth = CurryUIs.getScreenWidth(context) - CurryUIs.toPixel(context, 20);
        int pictureWidth = (int) ((availbleWidth - CurryUIs.toPixel(context, 32) - CurryUIs.toPixel(context, 16)) / (float) COLUMN_COUNT + 0.5);

        // Replaces this view's own layout params with FrameLayout params whose height is exactly
        // two cells.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pictureWidth * ROW_COUNT);
        setLayoutParams(layoutParams);
        // A null or empty list shows only one "more" tile, in row1 and with no margin, then stops.
        if (pictures == null || pictures.isEmpty()) {
            LinearLayout.LayoutParams pictureParams = new LinearLayout.LayoutParams(pictureWidth, pictureWidth);
           View more = LayoutInflater.from(context).inflate(R.layout.item_more_picutre, row1, false);
            more.setLayoutParams(pictureParams);
            more.setOnClickListener(view -> {
                if (onMoreClickListener != null) { onMoreClickListener.onClick(view); }});
            row1.addView(more);
            return;
        }

        for (int i = 0 ; i < TOTAL_COUNT; i++) {
            LinearLayout.LayoutParams pictureParams = new LinearLayout.LayoutParams(pictureWidth, pictureWidth);
            int padding8 = CurryUIs.toPixel(context, 8);
            int padding16 = CurryUIs.toPixel(context, 16);
            // Cells 0 and 3 start a row and get a 16-unit left margin; the others get 8. That is
            // 16 + 8 + 8 = 32 units per row, the same figure subtracted in the width calculation.
            pictureParams.setMargins(i % 3 == 0 ? padding16 : padding8, 0, 0, 0);
            View view;
            // The last cell becomes a "more" tile only when there are more than six pictures; with
            // exactly six, the sixth picture appears as a normal thumbnail.
            if (i == TOTAL_COUNT - 1 && pictures.size() > TOTAL_COUNT) {
                view = LayoutInflater.from(context).inflate(R.layout.item_more_picutre, row2, false);
                view.setLayoutParams(pictureParams);
                view.setOnClickListener(view1 -> {
                    if (onMoreClickListener != null) { onMoreClickListener.onClick(view1); }});

                if (pictures.size() >= TOTAL_COUNT) {
                    ImageView backgroudImage = (ImageView) view.findViewById(R.id.background);
                    PictureInfo pictureInfo = pictures.get(i);
                    // The "more" tile's background is the sixth picture's thumbnail under a colour
                    // filter. Long.parseLong throws if the id is not numeric.
                    Bitmap bitmap = new PictureMediaThumbnail(Long.parseLong(pictureInfo.getId()), 1).load(context);
                    backgroudImage.setImageBitmap(bitmap);
                    backgroudImage.setColorFilter(0xB2373738);

                }
            } else if (i < pictures.size()) {
                // When this index is within the list, the cell is a plain center-cropped
                // thumbnail.
                ImageView pictureView = new ImageView(context);
                pictureView.setLayoutParams(pictureParams);
                pictureView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                PictureInfo pictureInfo = pictures.get(i);
                Bitmap bitmap = new PictureMediaThumbnail(Long.parseLong(pictureInfo.getId()), 1).load(context);
                pictureView.setImageBitmap(bitmap);
                pictureView.setOnClickListener(v -> {
                    // The lambda captures this cell's PictureInfo, so each thumbnail reports its
                    // own picture.
                    if (onPictureSelectListener != null) { onPictureSelectListener.onPictureSelected(pictureInfo); }});
                view = pictureView;
            } else {
                // The first index past the end of the list ends the build, leaving the remaining
                // cells empty.
                return;
            }

            if (i < COLUMN_COUNT) {
                row1.addView(view);
            } else {
                row2.addView(view);
            }
        }
    }
}
