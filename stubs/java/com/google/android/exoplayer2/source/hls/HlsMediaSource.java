/* Stand-in for ExoPlayer 2 (not served by any registry): only the members this app calls. */
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

/** HLS media; this stand-in plays none, so preparing it fails. */
public final class HlsMediaSource implements MediaSource {

    private HlsMediaSource() {
    }

    /** Makes HlsMediaSources. */
    public static final class Factory {

        public Factory(DataSource.Factory dataSourceFactory) {
        }

        public HlsMediaSource createMediaSource(Uri playlistUri, Handler eventHandler,
                MediaSourceEventListener eventListener) {
            return new HlsMediaSource();
        }
    }

    @Override
    public void prepareSource(Handler handler, final Listener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSourceError(new IOException("HLS is not played by this stand-in"));
            }
        });
    }
}
