/* Stand-in for ExoPlayer 2 (not served by any registry): only the members this app calls. */
package com.google.android.exoplayer2.ui;

/** The playback controls; the stand-in has only the listener of their visibility. */
public final class PlayerControlView {

    private PlayerControlView() {
    }

    /** Told when the controls show or hide. */
    public interface VisibilityListener {

        void onVisibilityChange(int visibility);
    }
}
