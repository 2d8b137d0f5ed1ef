/*
 * Drives a button that opens a dialog for choosing among the video tracks of renderer 0. The
 * player listener enables the button when the player reaches STATE_READY and shows it only when
 * renderer 0 has more than one track in total. A click builds a TrackSelectionView from the track
 * selector's current mapped info, relabels its rows by video height and marks the chosen row; each
 * pick in the view calls onTrackSelectionChanged(), which writes the choice into the selector's
 * parameters. setPlayer() must supply the track selector before the player becomes ready, since
 * the ready handler reads it.
 */
package gttv.views.show.player.controller;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.TrackSelectionView;

import gttv.views.show.R;

import java.util.Collections;
import java.util.List;

public class VideoTrackController implements View.OnClickListener, TrackSelectionView.TrackSelectionListener {

    private static final String TAG = VideoTrackController.class.getSimpleName();

    /**
     * Every lookup, override and renderer disable in this class uses this index.
     */
    private static final int VIDEO_RENDERER_INDEX = 0;
    private TrackSelectionView trackView;

    private TrackGroupArray trackGroups;

    private Context context;
    private ImageView button;
    private ExoPlayer player;
    private Player.EventListener playerListener;

    private DefaultTrackSelector trackSelector;
    private MappingTrackSelector.MappedTrackInfo mappedTrackInfo;
    /**
     * Read from the selector's parameters on the first dialog and then kept for later dialogs,
     * since it is only fetched while null.
     */
    private DefaultTrackSelector.SelectionOverride selectionOverride;
    /**
     * Passed to the track view as its starting selection and replaced by each
     * onTrackSelectionChanged().
     */
    private List<DefaultTrackSelector.SelectionOverride> selectionOverrides;

    public VideoTrackController(Context context, ImageView button) {
        this.context = context;
        this.button = button;
        this.button.setOnClickListener(this);
        this.button.setEnabled(false);

        this.playerListener = new AbstractPlayerListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if (playbackState == Player.STATE_READY) {
                    button.setEnabled(true);
                    button.setVisibility(hasMultipleVideoTracks() ? View.VISIBLE : View.GONE);
                }
            }
        };
    }

    private static String formatResolution(Format format) {
        // Example: width 1280 and height 720 give "1280x720"; a missing width or height gives an
        // empty string.
        return format.width != Format.NO_VALUE && format.height != Format.NO_VALUE
                ? format.width + "x" + format.height
                : "";
    }

    @SuppressLint("InflateParams")
    private View buildDialogView(LayoutInflater inflater, DefaultTrackSelector trackSelector) {
        View dialogView = inflater.inflate(R.layout.exo_track_selection_dialog, null);
        trackView = dialogView.findViewById(R.id.exo_track_selection_view);
        trackView.setShowDisableOption(true);
        trackView.setAllowMultipleOverrides(true);
        trackView.setAllowAdaptiveSelections(false);
        // Overrides start from selectionOverrides, disabled is false, the comparator is null, and
        // picks are reported back to this controller.
        trackView.init(mappedTrackInfo, VIDEO_RENDERER_INDEX, false, selectionOverrides, null, this);
        // Drops the first four children, so the rows start with track 0 of group 0; each further
        // group starts after a divider.
        trackView.removeViews(0, 4);
        int group = 0, track = 0;
        // Example: rows [g0t0, g0t1, divider, g1t0] map to group 0 track 0 and group 0 track 1,
        // then the divider sets group 1 and track -1, which the loop's increment turns into 0 for
        // the next row.
        for (int pos = 0; pos < trackView.getChildCount(); pos++, track++) {
            if (!(trackView.getChildAt(pos) instanceof CheckedTextView)) {
                group++;
                track = -1;
                continue;
            }
            if (selectionOverrides.size() > 0) {
                // Only the row matching the first override's group and first track is checked;
                // every other row is unchecked.
                if (group == selectionOverrides.get(0).groupIndex && track == selectionOverrides.get(0).tracks[0]) {
                    ((CheckedTextView) trackView.getChildAt(pos)).setChecked(true);
                } else {
                    ((CheckedTextView) trackView.getChildAt(pos)).setChecked(false);
                }
            } else {
                // With no override, the first row is checked and the rest keep the state the view
                // gave them.
                if (pos == 0) {
                    ((CheckedTextView) trackView.getChildAt(pos)).setChecked(true);
                }
            }
            // Example: 1280x720 gives "720P"; a format of unknown size keeps the view's own name.
            Format videoFormat = trackGroups.get(group).getFormat(track);
            String[] widthHeight = formatResolution(videoFormat).split("x");
            if (widthHeight.length == 2) {
                String videoName = widthHeight[1] + "P";

                ((CheckedTextView) trackView.getChildAt(pos)).setText(videoName);
            }
        }

        return dialogView;
    }

    private boolean hasMultipleVideoTracks() {
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();

        // Counts tracks over all groups: one group of three tracks gives true, a single track
        // gives false.
        if (mappedTrackInfo.getTrackGroups(VIDEO_RENDERER_INDEX) != null) {
            TrackGroupArray trackGroups = trackSelector.getCurrentMappedTrackInfo().getTrackGroups(VIDEO_RENDERER_INDEX);
            int trackCount = 0;
            for (int i = 0; i < trackGroups.length; i++) {
                for (int j = 0; j < trackGroups.get(i).length; j++) {
                    trackCount++;
                }
            }
            return trackCount > 1;
        }
        return false;
    }

    private void showDialog(DefaultTrackSelector trackSelector) {
        mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        trackGroups = mappedTrackInfo.getTrackGroups(VIDEO_RENDERER_INDEX);
        mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        DefaultTrackSelector.Parameters parameters = trackSelector.getParameters();
        if (selectionOverride == null) {
            selectionOverride = parameters.getSelectionOverride(VIDEO_RENDERER_INDEX, trackGroups);
        }

        // With no override, the dialog starts with an empty list; otherwise selectionOverrides
        // keeps the list from the last onTrackSelectionChanged().
        if (selectionOverride == null) {
            selectionOverrides = Collections.emptyList();
        }

        // OK has no listener and only closes the dialog; choices are applied as soon as they are
        // made in the view.
        new AlertDialog.Builder(context)
                .setView(buildDialogView(LayoutInflater.from(context), trackSelector))
                .setPositiveButton(android.R.string.ok, null)
                .create()
                .show();
    }

    public void setPlayer(ExoPlayer player, DefaultTrackSelector trackSelector) {
        this.player = player;
        if (this.player != null && this.playerListener != null) {
            // Removing before adding keeps a repeat call with the same player from registering the
            // listener twice; trackSelector is stored only when a player is given.
            this.player.removeListener(this.playerListener);
            this.player.addListener(this.playerListener);
            this.trackSelector = trackSelector;
        }
    }

    @Override
    public void onClick(View button) {
        // Nothing happens until setPlayer() has stored a track selector.
        if (trackSelector != null && button instanceof ImageView) {
            showDialog(trackSelector);
        }
    }

    @Override
    public void onTrackSelectionChanged(boolean isDisabled, List<DefaultTrackSelector.SelectionOverride> overrides) {
        selectionOverrides = overrides;
        DefaultTrackSelector.ParametersBuilder builder = trackSelector.getParameters().buildUpon();
        // Clearing the renderer's override first drops any earlier choice; only overrides.get(0)
        // is then applied, even though the view allows several.
        builder.clearSelectionOverride(VIDEO_RENDERER_INDEX, mappedTrackInfo.getTrackGroups(VIDEO_RENDERER_INDEX))
                .setRendererDisabled(VIDEO_RENDERER_INDEX, isDisabled);
        // No override left (all tracks cleared) keeps the default selection.
        if (!overrides.isEmpty())
            builder.setSelectionOverride(VIDEO_RENDERER_INDEX, mappedTrackInfo.getTrackGroups(VIDEO_RENDERER_INDEX), overrides.get(0));
        trackSelector.setParameters(builder);
    }
}
