/*
 * Searches for a stream to switch to from the requested one, then posts the result to the UI
 * thread through ApplyStreamSwitch, together with the untouched position and requestId; the result
 * is null when nothing fits. With the codec preference on automatic and the current quality not in
 * exhaustedQualities, it first tries the other codecs at the same quality. If that is skipped or
 * finds nothing playable, it tries a single lower quality. Every stream key goes into the
 * activity's attemptedStreams before its lookup, so a combination is not tried again while its key
 * stays in that set.
 */
package app.core;

import com.elvetix.bt.NativePlayerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Background task that looks for a playable alternative stream: another codec at the same
 * quality when the codec preference is automatic, otherwise a lower quality.
 */
public final class TrackSelectionTask implements Runnable {
    public final NativePlayerActivity activity;
    public final StreamInfo request;
    /**
     * Playback rate that isPlayable uses to judge each candidate.
     */
    public final double rate;
    /**
     * Passed to resolveDubTrack for the candidate that is chosen.
     */
    public final boolean forceReselect;
    /**
     * position and requestId pass through unchanged to ApplyStreamSwitch.
     */
    public final long position;
    public final long requestId;

    public TrackSelectionTask(
            NativePlayerActivity activity,
            StreamInfo request,
            double rate,
            boolean forceReselect,
            long position,
            long requestId) {
        this.activity = activity;
        this.request = request;
        this.rate = rate;
        this.forceReselect = forceReselect;
        this.position = position;
        this.requestId = requestId;
    }

    @Override
    public final void run() {
        NativePlayerActivity activity = this.activity;
        Set attempted = activity.attemptedStreams;
        StreamInfo reqInfo = request;
        int quality = reqInfo.quality;
        String reqCodecCanonical = NativePlayerActivity.canonicalCodec(reqInfo.codecName);
        AppPrefs prefs = AppPrefs.INSTANCE;
        // True when a specific codec is preferred; then the same-quality codec swap is skipped and
        // the lower quality is tried only in the requested codec.
        boolean manualCodec = AppPrefs.preferredCodec() != Page.AUTO.value;
        double rate = this.rate;
        boolean forceReselect = this.forceReselect;
        AdaptiveSwitchResult result;
        // The labelled block exits early through break search once result holds a match; falling
        // through to its end sets result to null.
        search:
        {
            if (!manualCodec && !activity.exhaustedQualities.contains(quality)) {
                for (Page codec : (List<Page>) ListUtils.listOf(
                        new Page[]{Page.HEVC, Page.AVC, Page.AV1})) {
                    // The requested codec is skipped, as it is the one being replaced; a codec
                    // name that matches none of the three leaves all three eligible.
                    if (!codec.codecName.equals(reqCodecCanonical)) {
                        String key = NativePlayerActivity.streamKey(codec.codecName, quality);
                        if (!attempted.contains(key)) {
                            // Marking before findStream means a missing or unplayable stream is
                            // recorded too.
                            attempted.add(key);
                            StreamInfo adaptive =
                                    activity.findStream(quality, codec);
                            if (adaptive == null || !activity.isPlayable(adaptive, rate)) {
                                continue;
                            }
                            DubAudioTrack dubInfo = activity.resolveDubTrack(adaptive, forceReselect);
                            result = new AdaptiveSwitchResult(
                                    adaptive,
                                    codec,
                                    adaptive.quality != quality,
                                    dubInfo);
                            break search;
                        }
                    }
                }
            }
            // An empty availableQualities set allows every quality.
            Set allowed = CollectionsKt.toSet(reqInfo.availableQualities);
            ArrayList qualityIds = QualityDesc.qualityIds;
            Integer lowerQuality = null;
            // Takes the first entry of qualityIds, in the list's own order, that is below the
            // current quality, not in dlnaOnlyQualityIds, and allowed. With order [112, 80, 64,
            // 32], quality 80 and allowed {80, 32}, it picks 32. Only this one lower quality is
            // tried per run.
            for (int index = 0; index < qualityIds.size(); index++) {
                int candidate = ((Number) qualityIds.get(index)).intValue();
                if (candidate < quality
                        && !QualityDesc.dlnaOnlyQualityIds.contains(candidate)
                        && (allowed.isEmpty() || allowed.contains(candidate))) {
                    lowerQuality = (Integer) qualityIds.get(index);
                    break;
                }
            }
            if (lowerQuality != null) {
                int targetQuality = lowerQuality;
                List codecOrder;
                // With a manual codec, only the requested codec is tried at the lower quality.
                if (manualCodec) {
                    codecOrder = UtilsKt.listOfNotNull(
                            NativePlayerActivity.codecFromName(reqCodecCanonical));
                } else {
                    Page requestedCodec = NativePlayerActivity.codecFromName(reqCodecCanonical);
                    // The automatic order starts with the requested codec, then the rest of HEVC,
                    // AVC, AV1; a requested AVC gives AVC, HEVC, AV1.
                    ItemListBuilder ordered = new ItemListBuilder();
                    if (requestedCodec != null) {
                        ordered.add(requestedCodec);
                    }
                    for (Page codec : (List<Page>) ListUtils.listOf(
                            new Page[]{Page.HEVC, Page.AVC, Page.AV1})) {
                        if (!ordered.contains(codec)) {
                            ordered.add(codec);
                        }
                    }
                    codecOrder = ordered.build();
                }
                for (Page codec : (List<Page>) codecOrder) {
                    String key = NativePlayerActivity.streamKey(codec.codecName, targetQuality);
                    if (!attempted.contains(key)) {
                        attempted.add(key);
                        StreamInfo alternative =
                                activity.findStream(targetQuality, codec);
                        if (alternative == null || !activity.isPlayable(
                                alternative,
                                rate)) {
                            continue;
                        }
                        DubAudioTrack dubInfo = activity.resolveDubTrack(alternative, forceReselect);
                        result = new AdaptiveSwitchResult(
                                alternative, codec, true, dubInfo);
                        break search;
                    }
                }
            }
            result = null;
        }
        // The activity applies the result on its UI thread; a null result reaches
        // ApplyStreamSwitch as well.
        activity.runOnUiThread(
                new ApplyStreamSwitch(position, activity, result, requestId));
    }
}
