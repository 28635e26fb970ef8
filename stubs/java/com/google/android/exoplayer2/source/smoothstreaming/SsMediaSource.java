/* Stand-in for ExoPlayer 2 (not served by any registry): only the members this app calls. */
package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

/** SmoothStreaming media; this stand-in plays none, so preparing it fails. */
public final class SsMediaSource implements MediaSource {

    private SsMediaSource() {
    }

    /** Makes SsMediaSources. */
    public static final class Factory {

        public Factory(DefaultSsChunkSource.Factory chunkSourceFactory,
                DataSource.Factory manifestDataSourceFactory) {
        }

        public SsMediaSource createMediaSource(Uri manifestUri, Handler eventHandler,
                MediaSourceEventListener eventListener) {
            return new SsMediaSource();
        }
    }

    @Override
    public void prepareSource(Handler handler, final Listener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSourceError(new IOException("SmoothStreaming is not played by this stand-in"));
            }
        });
    }
}
