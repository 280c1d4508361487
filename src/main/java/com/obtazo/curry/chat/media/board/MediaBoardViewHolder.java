/*
 * Builds and drives one row of a media grid. The constructor inflates columnCount thumbnail cells
 * into the given row and keeps each cell's image, download icon and progress bar in parallel
 * arrays indexed by column. The other methods switch a single column between download states, an
 * empty slot, or a loaded thumbnail whose tag marks the item behind the shared click listener.
 */
package com.obtazo.curry.chat.media.board;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obtazo.curry.R;
import com.obtazo.curry.util.ImageLoader;
import com.obtazo.curry.util.LoadableImage;

class MediaBoardViewHolder {

    ImageView[] pics;
    View[] downloadIcon;
    View[] progressBar;
    View[] cells;

    /**
     * Inflating with attachToRoot false and then calling addView in loop order makes index i in
     * every array refer to the i-th cell of the row.
     */
    public MediaBoardViewHolder(LinearLayout currentRow, int columnCount, LayoutInflater layoutInflater, int viewSharedPicThumbnail, View.OnClickListener listener) {
        this.cells = new View[columnCount];
        this.pics = new ImageView[columnCount];
        this.downloadIcon = new View[columnCount];
        this.progressBar = new View[columnCount];

        for (int i = 0; i < columnCount; i++) {
            cells[i] = layoutInflater.inflate(R.layout.view_shared_pic_thumbnail, currentRow, false);
            cells[i].setOnClickListener(listener);
            pics[i] = (ImageView) cells[i].findViewById(R.id.sharedPicThumbnail);
            downloadIcon[i] = cells[i].findViewById(R.id.downloadIcon);
            progressBar[i] = cells[i].findViewById(R.id.progressBar);
            currentRow.addView(cells[i]);
        }
    }

    /**
     * The three download states are fixed visibility pairs: can download shows only the icon,
     * downloaded hides both, downloading shows only the progress bar. The column must lie in
     * 0..columnCount-1.
     */
    public void setCanDownloadd(int column) {
        progressBar[column].setVisibility(View.GONE);
        downloadIcon[column].setVisibility(View.VISIBLE);
    }

    public void setDownloadded(int column) {
        progressBar[column].setVisibility(View.GONE);
        downloadIcon[column].setVisibility(View.GONE);
    }

    public void setDownloading(int column) {
        progressBar[column].setVisibility(View.VISIBLE);
        downloadIcon[column].setVisibility(View.GONE);
    }

    /**
     * An empty slot gets a transparent background, no icons and a null tag, unlike setThumbnail,
     * which stores the given tag.
     */
    void setEmpty(int column, ImageLoader imageLoader, LoadableImage loadableImage) {
        pics[column].setBackgroundColor(Color.TRANSPARENT);
        downloadIcon[column].setVisibility(View.GONE);
        progressBar[column].setVisibility(View.GONE);
        imageLoader.loadImage(pics[column], loadableImage);
        cells[column].setTag(null);
    }

    /**
     * Icon and progress visibility are left as they were, so callers set the download state
     * through the methods above.
     */
    public void setThumbnail(int column, ImageLoader imageLoader, LoadableImage loadableImage, Object tag) {
        pics[column].setBackgroundColor(Color.WHITE);
        imageLoader.loadImage(pics[column], loadableImage);
        cells[column].setTag(tag);
    }

}
