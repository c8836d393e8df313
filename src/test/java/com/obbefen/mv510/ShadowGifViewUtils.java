package com.obbefen.mv510;

import android.widget.ImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test-side fix for pl.droidsonroids.gif under Robolectric: its native decoder cannot load there
 * (ExceptionInInitializerError in GifInfoHandle), so a GIF resource is never handed to it and
 * GifImageView falls back to ImageView's own setImageResource. Installed for every test by
 * src/test/resources/robolectric.properties.
 */
@Implements(className = "pl.droidsonroids.gif.GifViewUtils", isInAndroidSdk = false)
public class ShadowGifViewUtils {

    @Implementation
    protected static boolean setResource(ImageView view, boolean isSrc, int resId) {
        // False for every resource, GIF or not, so the native decoder is never reached.
        return false;
    }
}
