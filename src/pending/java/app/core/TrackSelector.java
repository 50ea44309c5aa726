/*
 * Picks tracks for renderers and holds the selection parameters and audio attributes under lock. A
 * new parameters or attributes value is compared with the stored one inside the lock. Only a real
 * change posts 10 on hub's dispatcher, and that post happens outside the lock. On SDK 32 and
 * later, unless spatial audio is disabled, a SpatializerHelper wraps the device spatializer, and
 * execute() unregisters its listener before clearing hub and bandwidthMeter. collectOverrides and
 * selectTracks are static helpers that turn parameters and candidate tracks into a per-renderer
 * choice.
 */
package app.core;

import androidx.media3.exoplayer.source.TrackGroupArray;

import androidx.media3.common.TrackGroup;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.Pair;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public final class TrackSelector extends BaseTask2 {
    public final RendererFactory owner;
    /**
     * Guards parameters, audioAttributes and the spatializer helper's listener and handler.
     */
    public final Object lock = new Object();
    /**
     * The application context is kept so that no Activity passed in stays reachable.
     */
    public final Context appContext;
    public ConfigOptions parameters;
    public IntKey audioAttributes;

    public final boolean isSpatialDisabled;

    /**
     * Null below SDK 32, when spatial audio is disabled, or when no AudioManager is returned.
     */
    public SpatializerHelper spatializerHelper;

    @Override
    public final void execute() {
        // Unregisters only when both listener and handler are set, then nulls both, so a repeated
        // call does nothing.
        synchronized (lock) {
            if (Util.SDK_INT >= 32) {
                SpatializerHelper helper = spatializerHelper;
                if (helper != null) {
                    SpatializerStateListener listener = helper.listener;
                    if (listener != null && helper.handler != null) {
                        helper.spatializer.removeOnSpatializerStateChangedListener(listener);
                        helper.handler.removeCallbacksAndMessages(null);
                        helper.handler = null;
                        helper.listener = null;
                    }
                }
            }
        }
        // Cleared outside the lock, so a later parameter change finds no hub and posts nothing.
        hub = null;
        bandwidthMeter = null;
    }


    public TrackSelector(Context context, RendererFactory rendererFactory) {
        // Starts from defaults built from the context; audio attributes start at IntKey.DEFAULT.
        ConfigOptions config = new ConfigOptions(new ConfigOptionsBuilder(context));
        this.appContext = context.getApplicationContext();
        this.owner = rendererFactory;
        this.parameters = config;
        this.audioAttributes = IntKey.DEFAULT;
        this.isSpatialDisabled = Util.isSpatialDisabledOn(context);
        if (!isSpatialDisabled && Util.SDK_INT >= 32) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            spatializerHelper = audioManager == null ? null : new SpatializerHelper(audioManager.getSpatializer());
        }
    }

    /**
     * Stores each override found in parameters for the groups in trackGroupArray, keyed by the
     * override's group id. An existing entry is replaced only when it selects no tracks and the
     * new one does: an empty entry followed by {0,1} keeps {0,1}, while {0} followed by {2} keeps
     * {0}.
     */
    public static void collectOverrides(
            TrackGroupArray trackGroupArray,
            ConfigOptions parameters,
            HashMap overrides) {
        for (int i = 0; i < trackGroupArray.length; ++i) {
            final TrackGroup trackGroup = trackGroupArray.get(i);
            final TrackGroupSelection override = (TrackGroupSelection) parameters.overrides.get(trackGroup);
            if (override != null) {
                TrackGroupSelection previousOverride = (TrackGroupSelection) overrides.get(override.trackGroup.id);
                if (previousOverride == null || (previousOverride.tracks.isEmpty() && !override.tracks.isEmpty())) {
                    overrides.put(override.trackGroup.id, override);
                }
            }
        }
    }

    /**
     * Builds candidate selections from every mapped group whose entry equals rendererType. It
     * returns the selection that selectionComparator ranks highest, paired with its first
     * candidate's renderer index, or null when no track is supported.
     */
    public static Pair<TrackDefinition, Object> selectTracks(
            int rendererType,
            TrackInfo trackInfo,
            int[][][] formatSupport,
            CandidateFactory candidateFactory,
            Comparator<List<TrackCandidate2>> selectionComparator) {
        ArrayList possibleSelections = new ArrayList<>();
        final int mappedGroupCount = trackInfo.count;
        for (int mappedGroupIndex = 0; mappedGroupIndex < mappedGroupCount; mappedGroupIndex++) {
            if (rendererType == trackInfo.lengths[mappedGroupIndex]) {
                TrackGroupArray trackGroups = trackInfo.formats[mappedGroupIndex];
                for (int trackGroupIndex = 0; trackGroupIndex < trackGroups.length; trackGroupIndex++) {
                    TrackGroup trackGroup = trackGroups.get(trackGroupIndex);
                    final ImmutableObjectArray candidates = candidateFactory.createCandidates(mappedGroupIndex, trackGroup, formatSupport[mappedGroupIndex][trackGroupIndex]);
                    boolean[] usedTrackInSelection = new boolean[trackGroup.length];
                    for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                        TrackCandidate2 candidate = (TrackCandidate2) candidates.get(trackIndex);
                        int adaptiveSupport = candidate.getSupportLevel();
                        // Support 0 excludes a track. A track already absorbed into an earlier
                        // adaptive selection doesn't start a duplicate one.
                        if (usedTrackInSelection[trackIndex] || adaptiveSupport == 0) {
                            continue;
                        }
                        AbstractCollection selection;
                        // Level 1 gives a single-track selection. Any other level starts an
                        // adaptive selection that takes in later compatible level-2 tracks.
                        // Example: levels [2,2,1], all compatible, give {0,1} and {2}.
                        if (adaptiveSupport == 1) {
                            selection = ImmutableSeq.of(candidate);
                        } else {
                            selection = new ArrayList<>();
                            selection.add(candidate);
                            for (int i = trackIndex + 1; i < trackGroup.length; i++) {
                                TrackCandidate2 otherCandidate = (TrackCandidate2) candidates.get(i);
                                if (otherCandidate.getSupportLevel() == 2 && candidate.isCompatibleWith(otherCandidate)) {
                                    selection.add(otherCandidate);
                                    usedTrackInSelection[i] = true;
                                }
                            }
                        }
                        possibleSelections.add(selection);
                    }
                }
            }
        }
        if (possibleSelections.isEmpty()) {
            return null;
        }
        // Every selection holds at least one candidate, so get(0) below is defined.
        List<TrackCandidate2> bestSelection = (List<TrackCandidate2>) Collections.max(possibleSelections, selectionComparator);
        int[] trackIndices = new int[bestSelection.size()];
        for (int i = 0; i < bestSelection.size(); i++) {

            trackIndices[i] = bestSelection.get(i).trackIndex;
        }
        TrackCandidate2 firstCandidate = bestSelection.get(0);
        return Pair.create(new TrackDefinition(0, firstCandidate.trackGroup, trackIndices), firstCandidate.rendererIndex);
    }
    public final void setParametersInternal(ConfigOptions parameters) {
        // Rejects null with NullPointerException before taking the lock.
        parameters.getClass();
        boolean changed;
        synchronized (lock) {
            // Comparing and storing inside one lock means each distinct value is reported as
            // changed once, even with concurrent callers.
            changed = !this.parameters.equals(parameters);
            this.parameters = parameters;
        }
        if (changed) {
            if (parameters.audioChannelCountConstraints && appContext == null) {
                CommonUtils.logWarning(
                        "DefaultTrackSelector",
                        "Audio channel count constraints cannot be applied without reference to Context. Build the track selector instance with one of the non-deprecated constructors that take a Context argument.");
            }
            // hub is read once into a local, so an execute() that clears it can't null it between
            // the check and the post.
            ViewHolderBase invalidationListener = hub;
            if (invalidationListener != null) {
                invalidationListener.dispatcher.post(10);
            }
        }
    }

    @Override
    public final void handle(IntKey audioAttributes) {
        boolean attributesChanged;
        synchronized (lock) {
            attributesChanged = !this.audioAttributes.equals(audioAttributes);
            this.audioAttributes = audioAttributes;
        }
        if (attributesChanged) {
            maybeRenegotiate();
        }
    }

    @Override
    public final void onEvent(VideoConfig parameters) {
        if (parameters instanceof ConfigOptions) {
            setParametersInternal((ConfigOptions) parameters);
        }
        // Seeds a builder from the stored parameters, merges the incoming values and applies the
        // result; if the result equals the stored parameters, nothing is posted.
        ConfigOptionsBuilder builder = new ConfigOptionsBuilder(getParameters());
        builder.merge(parameters);
        setParametersInternal(new ConfigOptions(builder));
    }

    public final ConfigOptions getParameters() {
        synchronized (lock) {
            return parameters;
        }
    }

    /**
     * Posts 10 only when channel-count constraints are on, spatial audio isn't disabled, the SDK
     * is 32 or later, and the helper exists and is available. The flags are read under the lock,
     * and the post happens outside it.
     */
    public final void maybeRenegotiate() {
        boolean renegotiating;
        synchronized (lock) {
            SpatializerHelper helper;
            renegotiating = parameters.audioChannelCountConstraints && !isSpatialDisabled && Util.SDK_INT >= 32
                    && (helper = spatializerHelper) != null && helper.available;
        }
        if (renegotiating) {
            ViewHolderBase invalidationListener = hub;
            if (invalidationListener != null) {
                invalidationListener.dispatcher.post(10);
            }
        }
    }


    public final void checkParameters() {
        synchronized (lock) {
            // Throws NullPointerException if parameters is null, reading it under the lock.
            parameters.getClass();
        }
    }

}
