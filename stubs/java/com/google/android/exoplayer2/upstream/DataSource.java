/* Stand-in for ExoPlayer 2 (not served by any registry): only the members this app calls. */
package com.google.android.exoplayer2.upstream;

/** Reads media data. */
public interface DataSource {

    /** Makes data sources. */
    interface Factory {
    }
}
