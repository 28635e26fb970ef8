/*
 * Lets the user pick one track of one renderer from a single-choice dialog and applies the pick to
 * a MappingTrackSelector. The list starts with a default entry, followed by every track of every
 * group, and the track of the current override is pre-checked. OK clears the renderer's overrides
 * for the default entry, or sets an override for the chosen group and track; Cancel changes
 * nothing. Labels are built from each track's format by buildTrackName.
 */
package af.hamzayusuf.app.exoplayer;

import af.hamzayusuf.app.R;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows the tracks of one renderer in a dialog and passes the choice to the track selector.
 */
public class TrackSelectionHelper {

    private final MappingTrackSelector selector;
    /**
     * Passed into every override the dialog creates.
     */
    private final TrackSelection.Factory adaptiveTrackSelectionFactory;

    public TrackSelectionHelper(MappingTrackSelector selector,
                                TrackSelection.Factory adaptiveTrackSelectionFactory) {
        this.selector = selector;
        this.adaptiveTrackSelectionFactory = adaptiveTrackSelectionFactory;
    }

    public void showSelectionDialog(Activity activity, CharSequence title,
                                    MappingTrackSelector.MappedTrackInfo mappedTrackInfo,
                                    final int rendererIndex) {
        final TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
        // Null when the renderer has no override for these groups, which leaves the default entry
        // checked.
        MappingTrackSelector.SelectionOverride override =
                selector.getSelectionOverride(rendererIndex, trackGroups);

        // Item 0 is the default choice; the others are {group index, track index}.
        final List<int[]> choices = new ArrayList<>();
        List<CharSequence> labels = new ArrayList<>();
        choices.add(null);
        labels.add(activity.getString(R.string.selection_default));
        int checked = 0;
        for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
            TrackGroup group = trackGroups.get(groupIndex);
            for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
                // If the override holds several tracks of this group, the last of them ends up
                // checked.
                if (override != null && override.groupIndex == groupIndex && override.containsTrack(trackIndex)) {
                    // choices.size() before the add is the index this track is about to get. For
                    // example, after the default entry, group 0 track 0 is 1 and group 0 track 1
                    // is 2.
                    checked = choices.size();
                }
                choices.add(new int[] {groupIndex, trackIndex});
                labels.add(buildTrackName(group.getFormat(trackIndex), trackIndex));
            }
        }

        // An array, so the anonymous click listener can change it. It starts at the pre-checked
        // entry, so pressing OK without a tap keeps that entry.
        final int[] selected = {checked};
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setSingleChoiceItems(labels.toArray(new CharSequence[0]), checked,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                selected[0] = which;
                            }
                        })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog's item index matches the index into choices, because labels
                        // and choices were filled in step.
                        int[] choice = choices.get(selected[0]);
                        if (choice == null) {
                            selector.clearSelectionOverrides(rendererIndex);
                        } else {
                            // The new override holds only the chosen track, with the adaptive
                            // factory from the constructor.
                            selector.setSelectionOverride(rendererIndex, trackGroups,
                                    new MappingTrackSelector.SelectionOverride(
                                            adaptiveTrackSelectionFactory, choice[0], choice[1]));
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Joins whichever audio details are known. For example, 2 channels, 44100 Hz and 128000 bit/s
     * give "2ch, 44100Hz, 0.13Mbit".
     */
    private static String buildTrackName(Format format, int trackIndex) {
        List<String> parts = new ArrayList<>();
        if (format.channelCount != Format.NO_VALUE) {
            parts.add(format.channelCount + "ch");
        }
        if (format.sampleRate != Format.NO_VALUE) {
            parts.add(format.sampleRate + "Hz");
        }
        if (format.bitrate != Format.NO_VALUE) {
            // Locale.US keeps a dot as the decimal separator on every device locale.
            parts.add(String.format(Locale.US, "%.2fMbit", format.bitrate / 1000000f));
        }
        // The MIME type is used only when none of the three numbers is known.
        if (parts.isEmpty() && format.sampleMimeType != null) {
            parts.add(format.sampleMimeType);
        }
        // The last fallback is the one-based track number, for example "3" for track index 2.
        return parts.isEmpty() ? String.valueOf(trackIndex + 1) : TextUtils.join(", ", parts);
    }
}
