package com.obtazo.curry.util.urlimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.http.DownloadDuplicateException;
import com.obtazo.curry.util.AbstractLoadableImage;
import com.obtazo.curry.util.Files;
import com.obtazo.curry.util.ImageUtils;
import com.obtazo.curry.util.LoadableImage;

import org.apache.commons.lang3.ObjectUtils;

import java.io.File;

/**
 * Image behind a URL, kept as a file of its UrlFileType. While the file is missing, load starts a
 * download and reports loading; the finished download is broadcast as a UrlFileTransferEvent,
 * after which the view asks for the image again.
 */
public class UrlLoadableImage extends AbstractLoadableImage {

    /**
     * The size is in dp. It is reserved in the view before the image arrives, and the file is
     * scaled down to it.
     */
    public static LoadableImage createFixedSize(String url, UrlFileType urlFileType, int widthInDp, int heightInDp, boolean showLoadingAnimation) {
        return new UrlLoadableImage(url, urlFileType, widthInDp, heightInDp, showLoadingAnimation);
    }

    private final String url;
    private final UrlFileType urlFileType;
    private final int widthInDp;
    private final int heightInDp;
    private final boolean showLoadingAnimation;
    private boolean loading = false;

    private UrlLoadableImage(String url, UrlFileType urlFileType, int widthInDp, int heightInDp, boolean showLoadingAnimation) {
        this.url = url;
        this.urlFileType = urlFileType;
        this.widthInDp = widthInDp;
        this.heightInDp = heightInDp;
        this.showLoadingAnimation = showLoadingAnimation;
    }

    /**
     * The key is URL, type and size. The animation flag only changes how loading looks.
     */
    @Override
    public boolean keyEquals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        UrlLoadableImage other = (UrlLoadableImage) obj;
        return ObjectUtils.equals(url, other.url)
                && urlFileType == other.urlFileType
                && widthInDp == other.widthInDp
                && heightInDp == other.heightInDp;
    }

    @Override
    public int keyHashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((url == null) ? 0 : url.hashCode());
        result = prime * result + ((urlFileType == null) ? 0 : urlFileType.hashCode());
        result = prime * result + widthInDp;
        result = prime * result + heightInDp;
        return result;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public boolean showLoadingAnimation() {
        return showLoadingAnimation;
    }

    /**
     * Returns null while the file is missing. The download is keyed by the URL's hashCode, as in
     * ForumDaemon.saveImage. A request for a URL already downloading is expected from other views
     * and is ignored.
     */
    @Override
    public Bitmap load(Context context) {
        File file = urlFileType.getFile(url);
        if (Files.exists(file)) {
            loading = false;
            float density = context.getResources().getDisplayMetrics().density;
            return ImageUtils.decodeAndScaleDownToBitmap(file.getAbsolutePath(), 0,
                    (int) (widthInDp * density), (int) (heightInDp * density)).orNull();
        }
        loading = true;
        CurryManagers.asyncHttpClient.startDownloadWithFuture(url, urlFileType, url.hashCode())
                .consumeError(DownloadDuplicateException.class, e -> {
                });
        return null;
    }

    @Override
    public void predictSize(float density, View view) {
        view.setMinimumWidth((int) (widthInDp * density));
        view.setMinimumHeight((int) (heightInDp * density));
    }
}
