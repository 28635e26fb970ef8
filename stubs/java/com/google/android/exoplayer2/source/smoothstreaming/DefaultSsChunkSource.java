/* Stand-in for ExoPlayer 2 (not served by any registry): only the members this app calls. */
package com.google.android.exoplayer2.source.smoothstreaming;

import com.google.android.exoplayer2.upstream.DataSource;

/** Loads the chunks of SmoothStreaming media. */
public final class DefaultSsChunkSource {

    private DefaultSsChunkSource() {
    }

    /** Makes DefaultSsChunkSources. */
    public static final class Factory {

        public Factory(DataSource.Factory dataSourceFactory) {
        }
    }
}
