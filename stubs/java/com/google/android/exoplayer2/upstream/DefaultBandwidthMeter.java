/* Stand-in for ExoPlayer 2 (not served by any registry): only the members this app calls. */
package com.google.android.exoplayer2.upstream;

/** Estimates the bandwidth; the stand-in loads too little to measure. */
public final class DefaultBandwidthMeter {
}
