package com.galveno.huazai;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native part of android-gif-drawable (libpl_droidsonroids_gif.so, built for
 * Android ABIs only) on the test JVM: with pl.droidsonroids.gif instrumented the native methods do
 * nothing, and these give each GIF a 1x1 size with one frame so GifDrawable and GifImageView work.
 */
@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class ShadowGifInfoHandle {
    @Implementation
    protected static int getWidth(long ptr) {
        return 1;
    }

    @Implementation
    protected static int getHeight(long ptr) {
        return 1;
    }

    @Implementation
    protected static int getNumberOfFrames(long ptr) {
        return 1;
    }
}
