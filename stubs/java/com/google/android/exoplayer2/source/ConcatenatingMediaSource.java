/* Stand-in for ExoPlayer 2 (not served by any registry): only the members this app calls. */
package com.google.android.exoplayer2.source;

import android.os.Handler;

import java.io.IOException;

/** Media played one after another; this stand-in's player plays one media at a time, so it fails. */
public final class ConcatenatingMediaSource implements MediaSource {

    public ConcatenatingMediaSource(MediaSource... mediaSources) {
    }

    @Override
    public void prepareSource(Handler handler, final Listener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSourceError(new IOException("Concatenated media are not played by this stand-in"));
            }
        });
    }
}
