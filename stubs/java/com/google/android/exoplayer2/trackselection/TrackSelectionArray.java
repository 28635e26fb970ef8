/* Stand-in for ExoPlayer 2 (not served by any registry): only the members this app calls. */
package com.google.android.exoplayer2.trackselection;

/** The track selections of the renderers, passed with onTracksChanged. */
public final class TrackSelectionArray {
}
