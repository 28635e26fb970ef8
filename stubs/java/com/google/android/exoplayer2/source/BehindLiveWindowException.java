/* Stand-in for ExoPlayer 2 (not served by any registry): only the members this app calls. */
package com.google.android.exoplayer2.source;

import java.io.IOException;

/** A live stream's position fell behind its window. */
public final class BehindLiveWindowException extends IOException {
}
