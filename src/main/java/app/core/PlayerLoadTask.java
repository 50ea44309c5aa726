/*
 * Resolves the stream for one play request off the UI thread and hands every outcome to the UI
 * thread. No playable stream gives PlayerTask5 kind 6, and an exception gives kind 3. A request
 * that has been replaced gives PlayerTask3 kind 10. A usable stream is applied to the activity,
 * then followed by the quality banner task. After that comes either the DASH path (the manifest
 * goes into LocalProxy, then AiDubBannerTask) or the direct-URL path (VfBuilder).
 */
package app.core;

import com.elvetix.bt.NativePlayerActivity;

import java.util.Iterator;

public final class PlayerLoadTask implements Runnable {
    public final String sourceUrl;
    public final boolean preferDub;
    public final NativePlayerActivity activity;
    /**
     * Compared against activity.playRequestId to tell whether this request is still the current
     * one.
     */
    public final long requestId;
    public final int quality;
    public final Integer fnval;
    /**
     * Playback start position, passed on unchanged to AiDubBannerTask or VfBuilder.
     */
    public final long position;

    public PlayerLoadTask(String sourceUrl, boolean preferDub, NativePlayerActivity activity, long requestId, int quality, Integer fnval, long position) {
        this.sourceUrl = sourceUrl;
        this.preferDub = preferDub;
        this.activity = activity;
        this.requestId = requestId;
        this.quality = quality;
        this.fnval = fnval;
        this.position = position;
    }

    @Override
    public final void run() {
        String sourceUrl = this.sourceUrl;
        boolean preferDub = this.preferDub;
        final NativePlayerActivity activity = this.activity;
        final long requestId = this.requestId;
        int quality = this.quality;
        Integer fnval = this.fnval;
        final long position = this.position;
        try {
            StreamInfo firstTry = NativePlayerActivity.fetchStreamInfo(activity, quality, fnval, sourceUrl);
            // Fall back to a lookup without the source URL when the first one finds nothing
            final StreamInfo streamInfo = (firstTry != null || sourceUrl == null) ? firstTry : NativePlayerActivity.fetchStreamInfo(activity, quality, fnval, null);
            if (streamInfo == null) {
                activity.runOnUiThread(new PlayerTask5(activity, requestId, 6));
                return;
            }
            // A result without a DASH body must at least carry a non-empty direct url.
            if (streamInfo.dash == null) {
                String url = streamInfo.url;
                if (url == null || url.length() == 0) {
                    activity.runOnUiThread(new PlayerTask5(activity, requestId, 6));
                    return;
                }
            }
            DubAudioTrack dubAudioTrack = null;
            // A dub is looked up only when it was asked for, the stream offers dub tracks and the
            // stream is DASH with a DASH body.
            if (preferDub && !streamInfo.dubTracks.isEmpty() && streamInfo.isDash && streamInfo.dash != null) {
                DubAudioTrack currentDub = activity.dubTrack;
                String currentLanguage = currentDub != null ? currentDub.language : null;
                AudioTrack2 matchedTrack = null;
                // Tracks are matched by the language of the dub already on the activity; with no
                // current dub, nothing matches and nothing is fetched.
                if (currentLanguage != null) {
                    Iterator<AudioTrack2> it = streamInfo.dubTracks.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        AudioTrack2 next = it.next();
                        if (UtilsKt.areEqual(next.language, currentLanguage)) {
                            matchedTrack = next;
                            break;
                        }
                    }
                }
                if (matchedTrack != null) {
                    try {
                        VideoMeta video = activity.currentVideo;
                        // A failed or empty fetch leaves dubAudioTrack null; on the DASH path
                        // AiDubBannerTask then shows its unavailable banner.
                        AiDubResult dubResult = DrawableUtil.fetchDubAudio((CodecSource) activity.codecSourceLazy.getValue(), activity.aid, activity.bvid, activity.currentCid, streamInfo.quality, matchedTrack.language, 0);
                        if (dubResult != null) {
                            dubAudioTrack = dubResult.selectedTrack;
                        }
                    } catch (Exception ignored) {
                        dubAudioTrack = null;
                    }
                }
            }
            // Skips posting the apply step for a request already replaced; the UI-thread runnable
            // checks again because the id can change in between.
            if (requestId != activity.playRequestId) {
                activity.runOnUiThread(new PlayerTask3(activity, 10));
                return;
            }
            final int appliedQuality = quality;
            final boolean appliedPreferDub = preferDub;
            final DubAudioTrack appliedDub = dubAudioTrack;
            // Applied on the UI thread so the request id check and the writes run as one step.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (requestId != activity.playRequestId) {
                        new PlayerTask3(activity, 10).run();
                        return;
                    }
                    activity.streamInfo = streamInfo;
                    activity.currentQuality = appliedQuality;
                    activity.hasStream = true;
                    activity.streamFailed = false;
                    activity.fallbackTried = false;
                    activity.retryCount = 0;
                    activity.liveMode = activity.forceLive;
                    activity.dubTrack = appliedDub;
                    // ON only when a dub was both asked for and obtained; every other case is OFF.
                    activity.dubState = (!appliedPreferDub || appliedDub == null) ? LoadState.OFF : LoadState.ON;
                }
            });
            // A stream below the quality asked for: TaskRunnable 11 shows the banner (the quality asked for, the one the stream came at).
            QualityDesc asked = CodecFactory.getProfile(quality);
            // With no profile for the requested quality, the label becomes the number plus P, so
            // 80 gives "80P".
            activity.runOnUiThread(new TaskRunnable(activity, asked != null ? asked.label : quality + "P", requestId, BiliUtil.formatQualityLabel(streamInfo), 11));
            if (streamInfo.isDash && streamInfo.dash != null) {
                // This static field is written on this thread before the banner task is posted.
                LocalProxy.mpdContent = activity.buildDashUrl(streamInfo);
                activity.runOnUiThread(new AiDubBannerTask(requestId, activity, preferDub, dubAudioTrack, position));
                return;
            }
            String streamUrl = streamInfo.url;
            // Reached when the stream isn't played as DASH (isDash false or no DASH body), so the
            // direct url is required here.
            if (streamUrl == null || streamUrl.length() == 0) {
                activity.runOnUiThread(new PlayerTask5(activity, requestId, 6));
                return;
            }
            final VfBuilder vfBuilder;
            try {
                // A failure while building the direct-URL step is reported as kind 3, like any
                // other exception.
                vfBuilder = new VfBuilder(requestId, activity, streamInfo, position, streamInfo.backupUrls, 0);
            } catch (Exception ignored) {
                activity.runOnUiThread(new PlayerTask5(activity, requestId, 3));
                return;
            }
            activity.runOnUiThread(vfBuilder);
        } catch (Exception ignored) {
            activity.runOnUiThread(new PlayerTask5(activity, requestId, 3));
        }
    }
}
