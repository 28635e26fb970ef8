/* Stand-in for ExoPlayer 2 (not served by any registry): only the members this app calls. */
package com.google.android.exoplayer2.source;

import android.os.Handler;

import java.io.IOException;

/** Media that a player prepares. */
public interface MediaSource {

    /** Learns the media's length and tracks, then answers the listener through the handler. */
    void prepareSource(Handler handler, Listener listener);

    /** Told the outcome of prepareSource. */
    interface Listener {

        void onSourcePrepared(long durationMs, TrackGroupArray trackGroups);

        void onSourceError(IOException error);
    }
}
