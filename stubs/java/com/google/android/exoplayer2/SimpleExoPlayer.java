/* Stand-in for ExoPlayer 2 (not served by any registry): only the members this app calls. */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Decodes and shows nothing, but keeps what a player keeps: the state, the length of the prepared
 * media and a position that runs with SystemClock.uptimeMillis() while playing. Events reach the
 * listeners on the main thread.
 */
public class SimpleExoPlayer implements Player {

    private final int[] rendererTrackTypes;
    private final MappingTrackSelector trackSelector;
    /**
     * ExoPlayer delivers events on the looper of the thread that created the player; this stub
     * always uses the main looper.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable endCheck = new Runnable() {
        @Override
        public void run() {
            checkEnded();
        }
    };

    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private boolean released;
    private int preparations;
    private int windowIndex;
    private long durationMs = C.TIME_UNSET;
    private long positionMs;
    private long anchorUptimeMs;

    SimpleExoPlayer(int[] rendererTrackTypes, MappingTrackSelector trackSelector) {
        this.rendererTrackTypes = rendererTrackTypes;
        this.trackSelector = trackSelector;
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void addMetadataOutput(MetadataOutput output) {
        // Nothing is decoded, so there is no metadata to pass on.
    }

    public void addAudioDebugListener(AudioRendererEventListener listener) {
        // Nothing is rendered, so there are no renderer events.
    }

    public void addVideoDebugListener(VideoRendererEventListener listener) {
        // Nothing is rendered, so there are no renderer events.
    }

    /**
     * ExoPlayer uses resetState to clear the timeline, manifest and track selections; this stub
     * ignores it.
     */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        if (released) {
            return;
        }
        final int preparation = ++preparations;
        positionMs = resetPosition ? 0 : currentPositionMs();
        if (resetPosition) {
            windowIndex = 0;
        }
        anchorUptimeMs = SystemClock.uptimeMillis();
        durationMs = C.TIME_UNSET;
        setState(STATE_BUFFERING);
        mediaSource.prepareSource(handler, new MediaSource.Listener() {
            @Override
            public void onSourcePrepared(long durationMs, TrackGroupArray trackGroups) {
                if (!released && preparation == preparations) {
                    onPrepared(durationMs, trackGroups);
                }
            }

            @Override
            public void onSourceError(final IOException error) {
                if (!released && preparation == preparations) {
                    setState(STATE_IDLE);
                    post(new Event() {
                        @Override
                        public void sendTo(Player.EventListener listener) {
                            listener.onPlayerError(ExoPlaybackException.createForSource(error));
                        }
                    });
                }
            }
        });
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        positionMs = currentPositionMs();
        anchorUptimeMs = SystemClock.uptimeMillis();
        this.playWhenReady = playWhenReady;
        scheduleEndCheck();
        postStateChanged();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void seekTo(long positionMs) {
        seekTo(windowIndex, positionMs);
    }

    /**
     * ExoPlayer throws IllegalSeekPositionException for a window index outside a non-empty
     * timeline; this stub accepts any index.
     */
    public void seekTo(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
        positionMs = Math.max(0, positionMs);
        if (durationMs != C.TIME_UNSET) {
            positionMs = Math.min(positionMs, durationMs);
        }
        this.positionMs = positionMs;
        anchorUptimeMs = SystemClock.uptimeMillis();
        if (playbackState == STATE_ENDED && positionMs < durationMs) {
            setState(STATE_READY);
        }
        scheduleEndCheck();
        post(new Event() {
            @Override
            public void sendTo(Player.EventListener listener) {
                listener.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
            }
        });
        checkEnded();
    }

    public long getCurrentPosition() {
        checkEnded();
        return currentPositionMs();
    }

    public long getContentPosition() {
        return getCurrentPosition();
    }

    public long getDuration() {
        return durationMs;
    }

    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    public int getRendererType(int index) {
        return rendererTrackTypes[index];
    }

    public void release() {
        if (released) {
            return;
        }
        positionMs = currentPositionMs();
        anchorUptimeMs = SystemClock.uptimeMillis();
        released = true;
        playbackState = STATE_IDLE;
        handler.removeCallbacks(endCheck);
        listeners.clear();
    }

    private void onPrepared(long durationMs, final TrackGroupArray trackGroups) {
        this.durationMs = durationMs;
        positionMs = Math.min(positionMs, durationMs);
        anchorUptimeMs = SystemClock.uptimeMillis();
        trackSelector.selectTracks(rendererTrackTypes, mapToRenderers(trackGroups));
        // ExoPlayer reports the selections the track selector made; this stub passes a
        // TrackSelectionArray built with no arguments.
        final TrackSelectionArray trackSelections = new TrackSelectionArray();
        post(new Event() {
            @Override
            public void sendTo(Player.EventListener listener) {
                listener.onTracksChanged(trackGroups, trackSelections);
            }
        });
        setState(STATE_READY);
        checkEnded();
    }

    /** Gives each renderer the track groups of its type. */
    private TrackGroupArray[] mapToRenderers(TrackGroupArray trackGroups) {
        TrackGroupArray[] rendererTrackGroups = new TrackGroupArray[rendererTrackTypes.length];
        for (int i = 0; i < rendererTrackTypes.length; i++) {
            List<TrackGroup> groups = new ArrayList<>();
            for (int j = 0; j < trackGroups.length; j++) {
                TrackGroup group = trackGroups.get(j);
                // ExoPlayer's track selector maps groups by each renderer's reported format
                // support; this stub maps by the top-level MIME type of a group's first format, so
                // "video/avc" goes to the video renderer and a group matching no renderer goes
                // nowhere.
                if (trackType(group.getFormat(0).sampleMimeType) == rendererTrackTypes[i]) {
                    groups.add(group);
                }
            }
            rendererTrackGroups[i] = new TrackGroupArray(groups.toArray(new TrackGroup[0]));
        }
        return rendererTrackGroups;
    }

    private static int trackType(String mimeType) {
        if (mimeType == null) {
            return C.INDEX_UNSET;
        } else if (mimeType.startsWith("video/")) {
            return C.TRACK_TYPE_VIDEO;
        } else if (mimeType.startsWith("audio/")) {
            return C.TRACK_TYPE_AUDIO;
        } else if (mimeType.startsWith("text/")) {
            return C.TRACK_TYPE_TEXT;
        }
        return C.INDEX_UNSET;
    }

    private long currentPositionMs() {
        long position = positionMs;
        if (playbackState == STATE_READY && playWhenReady) {
            position += SystemClock.uptimeMillis() - anchorUptimeMs;
        }
        if (durationMs != C.TIME_UNSET) {
            position = Math.min(position, durationMs);
        }
        return position;
    }

    /** Moves to ENDED once the position has reached the duration. */
    private void checkEnded() {
        if (playbackState == STATE_READY && durationMs != C.TIME_UNSET && currentPositionMs() >= durationMs) {
            setState(STATE_ENDED);
        }
    }

    private void setState(int state) {
        if (playbackState == state) {
            return;
        }
        positionMs = currentPositionMs();
        anchorUptimeMs = SystemClock.uptimeMillis();
        playbackState = state;
        scheduleEndCheck();
        postStateChanged();
    }

    /** Posts a check at the time the position will reach the duration. */
    private void scheduleEndCheck() {
        handler.removeCallbacks(endCheck);
        if (!released && playbackState == STATE_READY && playWhenReady && durationMs != C.TIME_UNSET) {
            handler.postAtTime(endCheck, anchorUptimeMs + Math.max(0, durationMs - positionMs));
        }
    }

    private void postStateChanged() {
        final boolean playWhenReady = this.playWhenReady;
        final int playbackState = this.playbackState;
        post(new Event() {
            @Override
            public void sendTo(Player.EventListener listener) {
                listener.onPlayerStateChanged(playWhenReady, playbackState);
            }
        });
    }

    private interface Event {
        void sendTo(Player.EventListener listener);
    }

    /** Sends the event to the listeners on the main thread, unless the player is released by then. */
    private void post(final Event event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!released) {
                    for (Player.EventListener listener : listeners) {
                        event.sendTo(listener);
                    }
                }
            }
        });
    }
}
