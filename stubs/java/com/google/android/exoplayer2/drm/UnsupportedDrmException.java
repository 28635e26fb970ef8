/* Stand-in for ExoPlayer 2 (not served by any registry): only the members this app calls. */
package com.google.android.exoplayer2.drm;

/** The device does not support the requested protection scheme. */
public final class UnsupportedDrmException extends Exception {
}
