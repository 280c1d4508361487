/*
 * Binds an image URL that arrives later to one NetworkImageView, tagging each bind with a key so a
 * URL that resolves after the view was rebound is ignored. bindAsync and bindDefault both update
 * currentKey, and the future's callback compares against it before applying the URL.
 */
package com.obtazo.curry.widget;

import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.ImageView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.future.IFuture;
import com.obtazo.volley.toolbox.ImageLoader;
import com.obtazo.volley.toolbox.NetworkImageView;

import org.apache.commons.lang3.ObjectUtils;

public class NetworkImageVm<K> {
    private final NetworkImageView imageView;
    private final ImageLoader imageLoader;
    private K currentKey;

    public NetworkImageVm(NetworkImageView imageView, ImageLoader imageLoader) {
        this.imageView = imageView;
        this.imageLoader = imageLoader;
    }

    public NetworkImageView getImageView() {
        return imageView;
    }

    public void bindAsync(K key, int resId, IFuture<String> url, boolean force) {
        // The placeholder is reset only for a different key or when forced, so rebinding the same
        // key leaves the shown image in place.
        boolean isNew = !ObjectUtils.equals(currentKey, key) || force;
        currentKey = key;
        if (isNew) {
            imageView.setDefaultImageResId(resId, ImageView.ScaleType.CENTER_CROP, imageLoader);
            imageView.setImageUrl(null, imageLoader);
        }
        // Captured so the callback can tell whether this bind is still current when the URL
        // arrives.
        K snapshot = key;
        url.consume(it -> {
                // If another bindAsync or bindDefault ran in between, currentKey differs and the
                // late URL is dropped.
                if (snapshot.equals(currentKey)) {
                    imageView.setImageUrl(it, imageLoader);
                }
        });
    }

    public void bindDefault(@DrawableRes int resId) {
        // Clearing the key makes any still-pending URL from an earlier bindAsync fail its key
        // check.
        currentKey = null;
        imageView.setDefaultImageResId(resId, ImageView.ScaleType.CENTER_CROP, imageLoader);
        imageView.setImageUrl(null, imageLoader);
    }

    private void clear() {
        currentKey = null;
        imageView.setDefaultImageResId(0, ImageView.ScaleType.CENTER_CROP, CurryManagers.imageLoader);
        imageView.setImageUrl(null, CurryManagers.imageLoader);
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        imageView.setOnClickListener(onClickListener);

    }
}
