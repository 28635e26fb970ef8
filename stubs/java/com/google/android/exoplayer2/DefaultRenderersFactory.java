/* Stand-in for ExoPlayer 2 (not served by any registry): only the members this app calls. */
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;

/** Gives the player its renderers: one for video, one for audio. */
public class DefaultRenderersFactory {

    public DefaultRenderersFactory(Context context,
                                   DrmSessionManager<FrameworkMediaCrypto> drmSessionManager,
                                   int extensionRendererMode) {
    }

    /** The track type of each renderer, in renderer order. */
    int[] rendererTrackTypes() {
        return new int[] {C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO};
    }
}
