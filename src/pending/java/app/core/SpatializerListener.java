/*
 * Forwards both spatializer state callbacks from the platform to the track selector given at
 * construction, making the same single call from each while ignoring the spatializer and flag
 * arguments.
 */
package app.core;

import android.media.Spatializer;

/**
 * Either spatializer change, availability or enablement, makes the track selector reconsider its
 * choice.
 */
public final class SpatializerListener implements Spatializer.OnSpatializerStateChangedListener {
    /**
     * Set once in the constructor, so every callback reaches this same selector.
     */
    public final TrackSelector owner;

    public SpatializerListener(TrackSelector defaultTrackSelector) {
        this.owner = defaultTrackSelector;
    }

    @Override // android.media.Spatializer.OnSpatializerStateChangedListener
    public final void onSpatializerAvailableChanged(Spatializer spatializer, boolean z) {
        TrackSelector defaultTrackSelector = this.owner;
        ReversibleComparator reversibleComparator = VideoFormatSupport.DEFAULT_FACTORY;
        // The boolean argument is not passed on, so the selector gets no hint which way
        // availability changed.
        defaultTrackSelector.maybeRenegotiate();
    }

    @Override // android.media.Spatializer.OnSpatializerStateChangedListener
    public final void onSpatializerEnabledChanged(Spatializer spatializer, boolean z) {
        TrackSelector defaultTrackSelector = this.owner;
        ReversibleComparator reversibleComparator = VideoFormatSupport.DEFAULT_FACTORY;
        defaultTrackSelector.maybeRenegotiate();
    }
}
