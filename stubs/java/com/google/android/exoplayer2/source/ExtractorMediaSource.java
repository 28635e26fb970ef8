/* Stand-in for ExoPlayer 2 (not served by any registry): only the members this app calls. */
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * A media file. The stand-in reads only its 44-byte WAV header, on a worker thread: the length
 * is data size * 1000 / byte rate. The media has an audio track, and a video track too when it is
 * served as video/*, its file name has a video extension or its path has a "video" segment.
 */
public final class ExtractorMediaSource implements MediaSource {

    private static final int WAV_HEADER_SIZE = 44;
    private static final int TIMEOUT_MS = 8000;
    private static final List<String> VIDEO_EXTENSIONS = Arrays.asList("mp4", "m4v", "webm", "mkv", "3gp", "mov");

    private final Uri uri;

    private ExtractorMediaSource(Uri uri) {
        this.uri = uri;
    }

    /** Makes ExtractorMediaSources. */
    public static final class Factory {

        /**
         * The data source factory is ignored; the real factory reads media through it, while this
         * stub opens its own URL connection.
         */
        public Factory(DataSource.Factory dataSourceFactory) {
        }

        public ExtractorMediaSource createMediaSource(Uri uri, Handler eventHandler,
                                                      MediaSourceEventListener eventListener) {
            // The event handler and listener are dropped, so no load events are reported, unlike
            // ExoPlayer, whose source reports loading to them.
            return new ExtractorMediaSource(uri);
        }
    }

    @Override
    public void prepareSource(final Handler handler, final Listener listener) {
        Thread loader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    load(handler, listener);
                } catch (final IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSourceError(e);
                        }
                    });
                }
            }
        }, "ExtractorMediaSource:Loader");
        loader.setDaemon(true);
        loader.start();
    }

    private void load(Handler handler, final Listener listener) throws IOException {
        byte[] header = new byte[WAV_HEADER_SIZE];
        String contentType;
        URLConnection connection = new URL(uri.toString()).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setRequestProperty("Range", "bytes=0-" + (WAV_HEADER_SIZE - 1));
        try (InputStream in = connection.getInputStream()) {
            contentType = connection.getContentType();
            int read = 0;
            while (read < WAV_HEADER_SIZE) {
                int count = in.read(header, read, WAV_HEADER_SIZE - read);
                if (count == -1) {
                    throw new EOFException("Media shorter than a WAV header: " + uri);
                }
                read += count;
            }
        } finally {
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }

        // Only WAV media prepare here and anything else fails with an IOException, whereas the
        // real source picks an extractor for containers such as MP4 or Matroska.
        if (!"RIFF".equals(new String(header, 0, 4, StandardCharsets.US_ASCII))
                || !"WAVE".equals(new String(header, 8, 4, StandardCharsets.US_ASCII))) {
            throw new IOException("Not a WAV header: " + uri);
        }
        int channelCount = (header[22] & 0xFF) | (header[23] & 0xFF) << 8;
        int sampleRate = littleEndianInt(header, 24);
        long byteRate = littleEndianInt(header, 28) & 0xFFFFFFFFL;
        long dataSize = littleEndianInt(header, 40) & 0xFFFFFFFFL;
        if (byteRate == 0) {
            throw new IOException("WAV header without a byte rate: " + uri);
        }
        final long durationMs = dataSize * 1000 / byteRate;

        Format audio = new Format("audio", "audio/raw", (int) (byteRate * 8), channelCount, sampleRate);
        String videoMimeType = videoMimeType(contentType);
        // The video track is guessed from the content type, file name or path rather than read
        // from the media, and its format has no size or bitrate.
        final TrackGroupArray trackGroups = videoMimeType == null
                ? new TrackGroupArray(new TrackGroup(audio))
                : new TrackGroupArray(new TrackGroup(new Format("video", videoMimeType, Format.NO_VALUE,
                Format.NO_VALUE, Format.NO_VALUE)), new TrackGroup(audio));
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSourcePrepared(durationMs, trackGroups);
            }
        });
    }

    /** The video track's MIME type, or null for media without video. */
    private String videoMimeType(String contentType) {
        if (contentType != null && contentType.startsWith("video/")) {
            int end = contentType.indexOf(';');
            return (end == -1 ? contentType : contentType.substring(0, end)).trim();
        }
        String name = uri.getLastPathSegment();
        int dot = name == null ? -1 : name.lastIndexOf('.');
        String extension = dot == -1 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
        if (VIDEO_EXTENSIONS.contains(extension) || uri.getPathSegments().contains("video")) {
            return "video/" + (extension.isEmpty() ? "unknown" : extension);
        }
        return null;
    }

    private static int littleEndianInt(byte[] data, int offset) {
        return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8
                | (data[offset + 2] & 0xFF) << 16 | (data[offset + 3] & 0xFF) << 24;
    }
}
