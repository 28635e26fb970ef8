/* Stand-in for ExoPlayer 2 (not served by any registry): only the members this app calls. */
package com.google.android.exoplayer2.drm;

/** Manages the sessions for protected media. */
public interface DrmSessionManager<T> {
}
