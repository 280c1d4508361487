/*
 * Network image view that sets its own layout height when a bitmap arrives, so the image keeps its
 * aspect ratio at the view's current width. Every load also requests a load height of
 * CurryUIs.toPixel(getContext(), 300).
 */
package com.obtazo.curry.forum.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.obtazo.curry.util.CurryUIs;
import com.obtazo.volley.toolbox.ImageLoader;
import com.obtazo.volley.toolbox.NetworkImageView;

public class MatchWidthKeepAspectRatioNetworkImageView extends NetworkImageView {
    public MatchWidthKeepAspectRatioNetworkImageView(Context context) {
        super(context);
    }

    public MatchWidthKeepAspectRatioNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MatchWidthKeepAspectRatioNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageUrl(String url, ImageLoader imageLoader) {
        setLoadImageHeight(CurryUIs.toPixel(getContext(), 300));
        super.setImageUrl(url, imageLoader);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Skipped when the view has no layout params yet, and for drawables that are not bitmaps.
        if( getLayoutParams() == null ) return;
        if( drawable instanceof BitmapDrawable ) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if( bitmapDrawable.getBitmap() == null ) return;
            // Height is width × bitmapHeight / bitmapWidth, so a 1080-wide view showing a 600×400
            // bitmap gets 720. The current width is used, so the result depends on the view having
            // been laid out.
            getLayoutParams().height = (int) ((float) getWidth() * bitmapDrawable.getBitmap().getHeight() / bitmapDrawable.getBitmap().getWidth());
        }
    }
}
