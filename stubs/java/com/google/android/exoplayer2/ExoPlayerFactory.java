/* Stand-in for ExoPlayer 2 (not served by any registry): only the members this app calls. */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

/** Makes players. */
public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(DefaultRenderersFactory renderersFactory,
                                                    MappingTrackSelector trackSelector) {
        return new SimpleExoPlayer(renderersFactory.rendererTrackTypes(), trackSelector);
    }
}
