/* Stand-in for ExoPlayer 2 (not served by any registry): only the members this app calls. */
package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.upstream.DataSource;

/** Loads the chunks of DASH media. */
public final class DefaultDashChunkSource {

    private DefaultDashChunkSource() {
    }

    /** Makes DefaultDashChunkSources. */
    public static final class Factory {

        public Factory(DataSource.Factory dataSourceFactory) {
        }
    }
}
