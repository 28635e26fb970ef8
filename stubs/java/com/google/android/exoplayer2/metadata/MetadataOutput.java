/* Stand-in for ExoPlayer 2 (not served by any registry): only the members this app calls. */
package com.google.android.exoplayer2.metadata;

/** Receiver of the media's metadata; the stand-in reads none, so it gets no events. */
public interface MetadataOutput {
}
