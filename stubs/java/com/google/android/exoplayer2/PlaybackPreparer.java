/* Stand-in for ExoPlayer 2 (not served by any registry): only the members this app calls. */
package com.google.android.exoplayer2;

/** Called by the player's view when playback should be prepared again. */
public interface PlaybackPreparer {

    void preparePlayback();
}
