/*
 * Runs one of two background results for the player, chosen by mode, which each constructor fixes.
 * Mode 0 applies the outcome of an AI dub track switch to the activity and its subtitle view. Mode
 * 1 posts a danmaku command vote to the Bilibili API and passes the outcome to the main thread.
 * Both modes reuse the four Object fields and cast them back in run, so each constructor and its
 * branch must agree on their types.
 */
package app.core;

import android.view.View;
import android.widget.LinearLayout;

import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.R;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public final class AiSubtitleTask implements Runnable {
    /**
     * 0 selects the dub-switch branch and any other value the vote branch; only the two
     * constructors set it, to 0 or 1.
     */
    public final int mode;
    public final NativePlayerActivity activity;
    /**
     * In mode 0 this holds the dub request id and cid holds the resume position; in mode 1 both
     * are the video ids sent in the vote form.
     */
    public final long aid;
    public final long cid;
    /**
     * Holds an AudioTrack2 in mode 0 and the anchor LinearLayout in mode 1.
     */
    public final Object extra;
    public final Object primary;
    public final Object secondary;
    public final Object tertiary;

    /**
     * A null dubAudioTrack makes run fall back to previousDubTrack, or turn dubbing off if that is
     * also null.
     */
    public AiSubtitleTask(long requestId, NativePlayerActivity activity, DubAudioTrack dubAudioTrack, DubAudioTrack previousDubTrack, StreamInfo streamInfo, AudioTrack2 audioTrack, long resumePosition) {
        this.mode = 0;
        this.aid = requestId;
        this.activity = activity;
        this.primary = dubAudioTrack;
        this.secondary = previousDubTrack;
        this.tertiary = streamInfo;
        this.extra = audioTrack;
        this.cid = resumePosition;
    }

    /**
     * run takes the command's progress and id, the vote's id and the option's index from these
     * objects to build the request body.
     */
    public AiSubtitleTask(long aid, long cid, DanmakuCommand danmakuCommand, VoteInfo voteInfo, VoteOption voteOption, NativePlayerActivity activity, LinearLayout linearLayout) {
        this.mode = 1;
        this.aid = aid;
        this.cid = cid;
        this.primary = danmakuCommand;
        this.secondary = voteInfo;
        this.tertiary = voteOption;
        this.activity = activity;
        this.extra = linearLayout;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int mode = this.mode;
        Object extra = this.extra;
        Object tertiary = this.tertiary;
        Object secondary = this.secondary;
        Object primary = this.primary;
        long cid = this.cid;
        long aid = this.aid;
        switch (mode) {
            case 0: {
                DubAudioTrack switchedTrack = (DubAudioTrack) primary;
                DubAudioTrack previousTrack = (DubAudioTrack) secondary;
                StreamInfo streamInfo = (StreamInfo) tertiary;
                AudioTrack2 requestedTrack = (AudioTrack2) extra;
                NativePlayerActivity activity = this.activity;
                // Ignore results of an outdated switch request
                if (aid == activity.dubRequestId) {
                    LoadState stateOn = LoadState.ON;
                    // Failure path: with a previous track the dub stays on that track, otherwise
                    // dubbing is switched off; either way pendingDub is cleared and the dub, audio
                    // and control views refresh.
                    if (switchedTrack == null) {
                        if (previousTrack != null) {
                            String langCode = previousTrack.language;
                            activity.dubTrack = previousTrack;
                            activity.dubState = stateOn;
                            activity.pendingDub = null;
                            activity.refreshDubState();
                            activity.refreshAudioTracks();
                            activity.refreshControls();
                            // Looks up the display name of the kept language: the do-while stops
                            // at the first dub track whose language equals langCode, or leaves
                            // found null once the iterator is exhausted, and the toast then shows
                            // the raw code instead.
                            Iterator iterator = streamInfo.dubTracks.iterator();
                            Object found;
                            do {
                                if (!iterator.hasNext()) {
                                    found = null;
                                    break;
                                }
                                found = iterator.next();
                            } while (!UtilsKt.areEqual(((AudioTrack2) found).language, langCode));
                            AudioTrack2 keptTrack = (AudioTrack2) found;
                            String message = activity.getString(R.string.player_ai_switch_failed_kept,
                                    keptTrack != null ? keptTrack.displayName : langCode);
                            UtilsKt.checkNotNullParam("getString(...)", message);
                            activity.showToast(message);
                            return;
                        }
                        // With no track to keep, dubbing is set to OFF and the not-available
                        // message is shown.
                        activity.dubState = LoadState.OFF;
                        activity.dubTrack = null;
                        activity.pendingDub = null;
                        activity.refreshDubState();
                        activity.refreshAudioTracks();
                        activity.refreshControls();
                        String message = activity.getString(R.string.player_ai_not_available);
                        UtilsKt.checkNotNullParam("getString(...)", message);
                        activity.showToast(message);
                    } else {
                        // Success path: the new track becomes current before the matching subtitle
                        // is looked up, and refreshControls waits until after the reload and the
                        // toast.
                        activity.dubTrack = switchedTrack;
                        activity.dubState = stateOn;
                        activity.pendingDub = null;
                        activity.refreshDubState();
                        activity.refreshAudioTracks();
                        // The language comes from the requested AudioTrack2, not from
                        // switchedTrack.
                        String langCode = requestedTrack.language;
                        SubtitleView sync = activity.subtitleSync;
                        // subtitleSync is re-read and null-checked before each use; a null value
                        // throws instead of skipping the subtitle step.
                        if (sync == null) {
                            UtilsKt.throwUninitialized("subtitleSync");
                            throw null;
                        }
                        selectSubtitle: {
                            if (!((List) sync.tracks).isEmpty()) {
                                SubtitleView tracksSync = activity.subtitleSync;
                                if (tracksSync == null) {
                                    UtilsKt.throwUninitialized("subtitleSync");
                                    throw null;
                                }
                                // Find the subtitle track matching the dub language
                                Iterator iterator = ((List) tracksSync.tracks).iterator();
                                int index = 0;
                                while (true) {
                                    if (!iterator.hasNext()) {
                                        index = -1;
                                        break;
                                    }
                                    SubtitleTrack track = (SubtitleTrack) iterator.next();
                                    // A track matches when StringUtils.startsWith accepts its lang
                                    // against langCode, or when its lang is exactly ai- plus
                                    // langCode; for langCode en, a track with lang ai-en matches
                                    // by the second test. The first match wins, and index becomes
                                    // -1 when none matches, which skips the subtitle change.
                                    if (StringUtils.startsWith(track.lang, langCode, false) || track.lang.equals("ai-".concat(langCode))) {
                                        break;
                                    }
                                    index++;
                                }
                                if (index >= 0) {
                                    // Remember the previous subtitle choice once (-2 = subtitles disabled)
                                    if (activity.savedSubtitleIndex == -1) {
                                        AppPrefs prefs = AppPrefs.INSTANCE;
                                        int previousIndex;
                                        if (AppPrefs.isSubtitleEnabled()) {
                                            SubtitleView currentSync = activity.subtitleSync;
                                            if (currentSync == null) {
                                                UtilsKt.throwUninitialized("subtitleSync");
                                                throw null;
                                            }
                                            previousIndex = currentSync.selectedIndex;
                                        } else {
                                            previousIndex = -2;
                                        }
                                        // The save happens only while the field is -1, so repeated
                                        // dub switches keep the choice made before the first one.
                                        activity.savedSubtitleIndex = previousIndex;
                                    }
                                    AppPrefs prefs = AppPrefs.INSTANCE;
                                    if (AppPrefs.isSubtitleEnabled()) {
                                        SubtitleView currentSync = activity.subtitleSync;
                                        if (currentSync == null) {
                                            UtilsKt.throwUninitialized("subtitleSync");
                                            throw null;
                                        }
                                        // When subtitles are on and already showing this track,
                                        // nothing is fetched; a disabled preference always forces
                                        // the fetch below.
                                        if (index == currentSync.selectedIndex) {
                                            break selectSubtitle;
                                        }
                                    }
                                    // Subtitles are enabled in preferences before fetchLyrics
                                    // loads the matching track by index, using the activity's
                                    // source key and request token.
                                    AppPrefs.putBoolPref("subtitle_enabled", true);
                                    SubtitleView currentSync = activity.subtitleSync;
                                    if (currentSync == null) {
                                        UtilsKt.throwUninitialized("subtitleSync");
                                        throw null;
                                    }
                                    currentSync.fetchLyrics(index, activity.sourceKey, activity.requestToken, new PlayerCommand(activity, 25), new PlayerCommand(activity, 26));
                                }
                            }
                        }
                        // Runs whether or not a subtitle track matched; cid here is the resume
                        // position given to the constructor.
                        activity.reloadDubAt(cid);
                        String message = activity.getString(R.string.player_ai_switched_dub, requestedTrack.displayName);
                        UtilsKt.checkNotNullParam("getString(...)", message);
                        activity.showToast(message);
                        activity.refreshControls();
                    }
                }
                return;
            }
            default: {
                // Vote branch: the HTTP post runs on whatever thread calls run, and only its
                // outcome reaches the UI, through mainHandler.
                DanmakuCommand command = (DanmakuCommand) primary;
                VoteInfo voteInfo = (VoteInfo) secondary;
                VoteOption voteOption = (VoteOption) tertiary;
                View anchor = (View) extra;
                WeakReference instanceRef = NativePlayerActivity.instanceRef;
                BilibiliApi client = BilibiliApi.Companion;
                int progress = command.progressMs;
                long voteId = voteInfo.voteId;
                String cmdIdStr = String.valueOf(command.commandId);
                int optionId = voteOption.index;
                UtilsKt.checkNotNullArg("cmdIdStr", cmdIdStr);
                String error;
                try {
                    // Without a csrf token from getBiliJct, no request is sent and error becomes
                    // no csrf.
                    String csrf = BilibiliApi.getBiliJct();
                    if (csrf == null) {
                        error = "no csrf";
                    } else {
                        String response = BilibiliApi.postForm("https://api.bilibili.com/x/v2/dm/command/vote/post",
                                "aid=" + aid + "&cid=" + cid + "&progress=" + progress + "&vote_id=" + voteId
                                + "&vote_type=0&cmd_id_str=" + cmdIdStr + "&option_id=" + optionId + "&has_self_def=0&csrf="
                                + csrf, HttpHeaders.build(true, false));
                        // A null response maps to an HTTP error; otherwise the JSON code decides,
                        // and a missing code is read as -1. For example
                        // {"code":-101,"message":"x"} gives the error code=-101 x, while code 0
                        // leaves error null.
                        if (response == null) {
                            error = "http error (non-200)";
                        } else {
                            JSONObject object = new JSONObject(response);
                            int code = object.optInt("code", -1);
                            error = code == 0 ? null : "code=" + code + " " + object.optString("message", "");
                        }
                    }
                } catch (Exception e) {
                    String message = e.getMessage();
                    error = message == null ? "exception" : message;
                }
                NativePlayerActivity activity = this.activity;
                // TaskRunnable3 gets error as null on success or as text describing the failure,
                // along with the anchor view and the vote objects.
                activity.mainHandler.post(new TaskRunnable3(activity, anchor, error, voteInfo, voteOption, command));
                return;
            }
        }
    }
}
