/*
 * Loads the micro thumbnail of a video from the device media store, keyed only by the video's row
 * id. keyHashCode and keyEquals let a cache treat two instances with the same id as one entry.
 */
package com.obtazo.curry.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;

import com.obtazo.curry.util.AbstractLoadableImage;

public class VideoMediaThumbnail extends AbstractLoadableImage {

    private final long id;

    public VideoMediaThumbnail(long id) {
        this.id = id;
    }

    @Override
    public void predictSize(float maxWidth, View imageView) {
    }

    @Override
    public int keyHashCode() {
        // Folds the 64-bit id into an int the same way Long.hashCode does, then adds 31.
        return 31 + (int) (id ^ (id >>> 32));
    }

    @Override
    public boolean keyEquals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        VideoMediaThumbnail other = (VideoMediaThumbnail) obj;
        return (id == other.id);
    }

    @Override
    public Bitmap load(Context context) {
        // The final null means no bitmap decoding options are given.
        return MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), id, MediaStore.Video.Thumbnails.MICRO_KIND, null);
    }
}
