/*
 * Activity base that first offers back presses to the BaseFragment shown in the container, and
 * creates an image loader only for subclasses whose hasImageLoader returns true.
 */
package com.obtazo.curry;

import android.support.v4.app.ActivityCompat;

import com.obtazo.curry.util.ImageLoader;

public abstract class BaseFragmentActivity extends BaseActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback, PermissionInterface {

    /**
     * Builds the loader on the first call and caches it; returns null when hasImageLoader is
     * false.
     */
    public ImageLoader getImageLoader() {
        if (hasImageLoader() && imageLoader == null) {
            imageLoader = ImageLoader.createImageLoader(this);
        }
        return imageLoader;
    }

    public boolean hasImageLoader() {
        return false;
    }

    protected void close(BaseFragment baseFragment) {
        // nothing to do here, override if required
    }

    @Override
    public void onBackPressed() {

	BaseFragment baseFragment = (BaseFragment) getSupportFragmentManager()
            .findFragmentById(R.id.container);
            if (baseFragment != null) {
                // A fragment returning true from backPressed consumes the event, so the default
                // back handling is skipped.
                if (!baseFragment.backPressed()) {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
        }
    }

    @Override
    protected int getTitleResId() {
        return 0;
    }

    protected ImageLoader imageLoader;
}
