/* Stand-in for ExoPlayer 2 (not served by any registry): only the members this app calls. */
package com.google.android.exoplayer2.source;

/** Listener of a media source's loading; the stand-in's sources report no load events. */
public interface MediaSourceEventListener {
}
