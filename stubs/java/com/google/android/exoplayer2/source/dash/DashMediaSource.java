/* Stand-in for ExoPlayer 2 (not served by any registry): only the members this app calls. */
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

/** DASH media; this stand-in plays none, so preparing it fails. */
public final class DashMediaSource implements MediaSource {

    private DashMediaSource() {
    }

    /** Makes DashMediaSources. */
    public static final class Factory {

        public Factory(DefaultDashChunkSource.Factory chunkSourceFactory,
                DataSource.Factory manifestDataSourceFactory) {
        }

        public DashMediaSource createMediaSource(Uri manifestUri, Handler eventHandler,
                MediaSourceEventListener eventListener) {
            return new DashMediaSource();
        }
    }

    @Override
    public void prepareSource(Handler handler, final Listener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSourceError(new IOException("DASH is not played by this stand-in"));
            }
        });
    }
}
