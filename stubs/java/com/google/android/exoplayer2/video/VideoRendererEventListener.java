/* Stand-in for ExoPlayer 2 (not served by any registry): only the members this app calls. */
package com.google.android.exoplayer2.video;

/** Listener of the video renderer; the stand-in renders nothing, so it gets no events. */
public interface VideoRendererEventListener {
}
