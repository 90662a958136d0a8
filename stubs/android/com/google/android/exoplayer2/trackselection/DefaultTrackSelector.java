/*
 * Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2), the classes JZMediaExo uses; playback goes through android.media.MediaPlayer: the default track selector (kept; MediaPlayer selects tracks itself).
 */
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {
    private final TrackSelection.Factory adaptiveTrackSelectionFactory;

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
        this.adaptiveTrackSelectionFactory = adaptiveTrackSelectionFactory;
    }

    public TrackSelection.Factory getAdaptiveTrackSelectionFactory() {
        return adaptiveTrackSelectionFactory;
    }
}
