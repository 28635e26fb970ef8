/* Stand-in for ExoPlayer 2 (not served by any registry): only the members this app calls. */
package com.google.android.exoplayer2.mediacodec;

/** Queries the platform's decoders. */
public final class MediaCodecUtil {

    private MediaCodecUtil() {
    }

    /** The decoders could not be queried. */
    public static class DecoderQueryException extends Exception {
    }
}
