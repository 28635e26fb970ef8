/*
 * Builds the array of view and transition-name pairs for a shared-element transition, putting the
 * window's status bar and navigation bar backgrounds ahead of any pairs the caller passes. Each
 * bar is looked up in the decor view and handed to the private helper, which drops views that are
 * absent, so the result holds only the bars present followed by the extra pairs.
 */
package af.hamzayusuf.app.transition;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TransitionHelper {

    @SuppressWarnings("Recycle")
    @NonNull
    public static Pair<View, String>[] createSafeTransitionParticipants(@NonNull Activity activity,
                                                                        boolean includeStatusBar,
                                                                        @Nullable @SuppressWarnings("unchecked") Pair... otherParticipants) {

        // Include the system bar backgrounds so they take part in the transition
        View decor = activity.getWindow().getDecorView();
        View statusBar = null;
        if (includeStatusBar) {
            statusBar = decor.findViewById(android.R.id.statusBarBackground);
        }
        // The navigation bar is looked up whatever the flag says; on a window without one,
        // findViewById returns null and the helper skips it.
        View navBar = decor.findViewById(android.R.id.navigationBarBackground);

        // Create pair of transition participants.
        List<Pair> participants = new ArrayList<>(3);
        addNonNullViewToTransitionParticipants(statusBar, participants);
        addNonNullViewToTransitionParticipants(navBar, participants);
        // only add transition participants if there's at least one none-null element
        if (otherParticipants != null && !(otherParticipants.length == 1 && otherParticipants[0] == null)) {
            // A call with a single null argument arrives as a one-element array holding null,
            // which the check above excludes; any other array is appended whole, in its given
            // order.
            participants.addAll(Arrays.asList(otherParticipants));
        }
        return participants.toArray(new Pair[participants.size()]);
    }

    private static void addNonNullViewToTransitionParticipants(View view,
                                                               List<Pair> participants) {
        if (view == null) {
            return;
        }
        participants.add(new Pair<>(view, view.getTransitionName()));
    }

}
