package com.obtazo.volley.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;

/**
 * ImageView that loads its image from a url through the ImageLoader, sized to the view, and shows
 * a default image while there is none. Loading starts on the first layout, when the size is known.
 * Subclasses decide how a loaded bitmap is drawn through createDrawable.
 */
public class NetworkImageView extends ImageView {

    private String url;
    private ImageLoader imageLoader;
    private RawImageDownloadListener rawImageDownloadListener = RawImageDownloadListener.Dummy.INSTANCE;
    private ImageLoader.ImageContainer imageContainer;
    /**
     * Listener of the current load; callbacks of any earlier load are ignored.
     */
    private LoadListener loadListener;

    private int defaultImageId;
    private ScaleType defaultScaleType;
    private ImageLoader defaultImageLoader;
    /**
     * Scale type for loaded images, kept while the default image is shown with its own one.
     */
    private ScaleType imageScaleType;

    private int loadImageHeight;

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageUrl(String url, ImageLoader imageLoader) {
        setImageUrl(url, imageLoader, RawImageDownloadListener.Dummy.INSTANCE);
    }

    /**
     * A null or empty url shows the default image. rawImageDownloadListener gets the bytes when the
     * image comes from the network.
     */
    public void setImageUrl(String url, ImageLoader imageLoader, RawImageDownloadListener rawImageDownloadListener) {
        this.url = url;
        this.imageLoader = imageLoader;
        this.rawImageDownloadListener = rawImageDownloadListener;
        loadImageIfNecessary(false);
    }

    /**
     * Image shown, with scaleType, while no image is loaded. Views that draw through a bitmap (see
     * requireBitmapForDraw) get it decoded and cached by imageLoader.
     */
    public void setDefaultImageResId(@DrawableRes int defaultImageId, ScaleType scaleType, ImageLoader imageLoader) {
        this.defaultImageId = defaultImageId;
        this.defaultScaleType = scaleType;
        this.defaultImageLoader = imageLoader;
        if (imageContainer == null || imageContainer.getBitmap() == null) {
            showDefaultImage();
        }
    }

    /**
     * Stops the current load; its image will not be shown. The url is forgotten, so setting the
     * same url again loads it anew.
     */
    public void cancelLoading() {
        if (imageContainer != null) {
            imageContainer.cancelRequest();
            imageContainer = null;
        }
        loadListener = null;
        url = null;
    }

    /**
     * Limits the height the image is loaded at, in pixels, for views whose height follows the
     * image. Takes effect with the next url.
     */
    protected void setLoadImageHeight(int loadImageHeight) {
        this.loadImageHeight = loadImageHeight;
    }

    protected Drawable createDrawable(Bitmap bitmap) {
        return new BitmapDrawable(getResources(), bitmap);
    }

    /**
     * True when createDrawable's drawable is the only way this view can show an image, so the
     * default image is decoded to a bitmap and goes through createDrawable too.
     */
    protected boolean requireBitmapForDraw() {
        return false;
    }

    private void loadImageIfNecessary(final boolean isInLayoutPass) {
        int width = getWidth();
        int height = getHeight();

        boolean wrapWidth = false;
        boolean wrapHeight = false;
        if (getLayoutParams() != null) {
            wrapWidth = getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT;
            wrapHeight = getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        // Without a size yet, the first layout starts the load.
        if (width == 0 && height == 0 && !(wrapWidth && wrapHeight)) {
            return;
        }

        if (TextUtils.isEmpty(url)) {
            if (imageContainer != null) {
                imageContainer.cancelRequest();
                imageContainer = null;
            }
            loadListener = null;
            showDefaultImage();
            return;
        }

        if (imageContainer != null && imageContainer.getRequestUrl() != null) {
            if (imageContainer.getRequestUrl().equals(url)) {
                return;
            }
            imageContainer.cancelRequest();
            showDefaultImage();
        }

        int maxWidth = wrapWidth ? 0 : width;
        int maxHeight = loadImageHeight > 0 ? loadImageHeight : (wrapHeight ? 0 : height);
        ScaleType scaleType = imageScaleType != null ? imageScaleType : getScaleType();

        loadListener = new LoadListener(isInLayoutPass);
        imageContainer = imageLoader.get(url, loadListener, maxWidth, maxHeight, scaleType == ScaleType.CENTER_CROP,
                Bitmap.Config.RGB_565, rawImageDownloadListener);
    }

    private void showDefaultImage() {
        if (defaultImageId == 0) {
            setImageDrawable(null);
            return;
        }
        if (defaultScaleType != null) {
            if (imageScaleType == null) {
                imageScaleType = getScaleType();
            }
            setScaleType(defaultScaleType);
        }
        Bitmap bitmap = requireBitmapForDraw() && defaultImageLoader != null
                ? defaultImageLoader.getResourceBitmap(getResources(), defaultImageId) : null;
        if (bitmap != null) {
            setImageDrawable(createDrawable(bitmap));
        } else {
            setImageResource(defaultImageId);
        }
    }

    private void showImage(Bitmap bitmap) {
        if (imageScaleType != null) {
            setScaleType(imageScaleType);
        }
        setImageDrawable(createDrawable(bitmap));
    }

    private class LoadListener implements ImageLoader.ImageListener {
        private final boolean isInLayoutPass;

        LoadListener(boolean isInLayoutPass) {
            this.isInLayoutPass = isInLayoutPass;
        }

        @Override
        public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
            if (loadListener != this) {
                return;
            }
            // Views must not change during layout; an answer from the cache waits for the next
            // loop.
            if (isImmediate && isInLayoutPass) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        onResponse(response, false);
                    }
                });
                return;
            }
            if (response.getBitmap() != null) {
                showImage(response.getBitmap());
            } else {
                showDefaultImage();
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if (loadListener != this) {
                return;
            }
            showDefaultImage();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        loadImageIfNecessary(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        // A detached view keeps no request or bitmap; the next layout loads the url again.
        if (imageContainer != null) {
            imageContainer.cancelRequest();
            setImageDrawable(null);
            imageContainer = null;
        }
        loadListener = null;
        super.onDetachedFromWindow();
    }
}
