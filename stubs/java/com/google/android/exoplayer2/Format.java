/* Stand-in for ExoPlayer 2 (not served by any registry): only the members this app calls. */
package com.google.android.exoplayer2;

/** What is known of one track. */
public final class Format {

    public static final int NO_VALUE = -1;

    public final String id;
    public final String sampleMimeType;
    public final int bitrate;
    public final int channelCount;
    public final int sampleRate;

    public Format(String id, String sampleMimeType, int bitrate, int channelCount, int sampleRate) {
        this.id = id;
        this.sampleMimeType = sampleMimeType;
        this.bitrate = bitrate;
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
    }
}
