/* Stand-in for ExoPlayer 2 (not served by any registry): only the members this app calls. */
package com.google.android.exoplayer2.drm;

/** The platform's media crypto. */
public final class FrameworkMediaCrypto {

    private FrameworkMediaCrypto() {
    }
}
