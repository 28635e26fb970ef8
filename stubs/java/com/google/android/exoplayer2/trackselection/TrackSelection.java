/* Stand-in for ExoPlayer 2 (not served by any registry): only the members this app calls. */
package com.google.android.exoplayer2.trackselection;

/** A choice of tracks within one track group. */
public interface TrackSelection {

    /** Makes track selections. */
    interface Factory {
    }
}
