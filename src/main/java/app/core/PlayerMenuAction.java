/*
 * Runs one player menu action picked by a fixed integer id, against the NativePlayerActivity it
 * was built with. Each call to invoke switches on that id. Most branches read or flip AppPrefs
 * flags, call into the activity, and then show, push, reset or refresh a CommentPanel page so the
 * menu reflects the new state. Every branch returns MediaHelper.UNIT except ids 20 and 26, which
 * build and return new objects. Ids 0 to 28 have their own branches, and any other id falls
 * through to the subtitle fade toggle.
 */
package app.core;

import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

/**
 * Holds one id and one activity, so a single class serves every menu entry. The caller decides
 * which action it gets by choosing the id at construction time.
 */
public final class PlayerMenuAction implements ItemSource {
    /**
     * Selects the switch branch in invoke. The value is fixed for the life of the object.
     */
    public final int actionId;
    /**
     * The player screen that every branch reads from and writes to, including its panels,
     * prefs-driven views and counters.
     */
    public final NativePlayerActivity activity;

    /**
     * Stores both values as given. The activity is not checked for null, and every branch
     * dereferences it.
     */
    public PlayerMenuAction(NativePlayerActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    /**
     * Runs the branch for actionId on the caller's thread. Ids with no matching case take the
     * default branch. Ids 20 and 26 return a LogOverlay or a PlaybackReporter, and every other
     * branch returns MediaHelper.UNIT.
     */
    @Override
    public final Object invoke() {
        int actionId = this.actionId;
        final NativePlayerActivity activity = this.activity;
        switch (actionId) {
            case 0: {
                WeakReference instanceRef = NativePlayerActivity.instanceRef;
                // The hide timer is cancelled before the controls are hidden, so the panel opens
                // over a screen whose controls stay hidden.
                activity.cancelHideTimer();
                activity.hideControls();
                CommentPanel panel = activity.commentPanel;
                if (panel != null) {
                    String title = activity.getString(R.string.player_settings_title);
                    // The settings page is shown first, focused on its first item. That makes it
                    // the base page that the dub page is pushed onto next.
                    panel.showPage(PageTab.SETTINGS, title, activity.buildSettingsMenu(), 0);
                }
                CommentPanel dubPanel = activity.commentPanel;
                if (dubPanel != null) {
                    String dubTitle = activity.getString(R.string.player_ai_dub_settings);
                    // Pushes the AI dub page, tagged "ai_dub", after the settings page. The dub
                    // page is the one left visible, and the settings page sits under it. If
                    // commentPanel is null, both pages are skipped.
                    CommentPanel.pushPage$default(dubPanel, dubTitle, activity.buildAiDubItems(), 0, "ai_dub", 4);
                }
                return MediaHelper.UNIT;
            }
            case 1: {
                WeakReference instanceRef = NativePlayerActivity.instanceRef;
                activity.openSettingsMenu();
                return MediaHelper.UNIT;
            }
            // Ids 2 and 3 both open the speed menu.
            case 2: {
                WeakReference instanceRef = NativePlayerActivity.instanceRef;
                activity.showSpeedMenu();
                return MediaHelper.UNIT;
            }
            case 3: {
                WeakReference instanceRef = NativePlayerActivity.instanceRef;
                activity.showSpeedMenu();
                return MediaHelper.UNIT;
            }
            case 4: {
                WeakReference instanceRef = NativePlayerActivity.instanceRef;
                activity.showQualityMenu();
                return MediaHelper.UNIT;
            }
            case 5: {
                WeakReference instanceRef = NativePlayerActivity.instanceRef;
                activity.showSubtitleMenu();
                return MediaHelper.UNIT;
            }
            case 6: {
                WeakReference instanceRef = NativePlayerActivity.instanceRef;
                activity.showAudioMenu();
                return MediaHelper.UNIT;
            }
            case 7: {
                WeakReference instanceRef = NativePlayerActivity.instanceRef;
                activity.showDanmakuMenu();
                return MediaHelper.UNIT;
            }
            case 8: {
                // The stats overlay is turned on only when it is hidden. Calling
                // toggleStatsOverlay while it is visible would hide it.
                if (!activity.statsVisible) {
                    activity.toggleStatsOverlay();
                }
                // A second press while a test is running does nothing, so only one CDN test task
                // is queued at a time.
                if (!activity.cdnTestRunning) {
                    StreamInfo streamInfo = activity.streamInfo;
                    JSONObject streamJson = streamInfo != null ? streamInfo.json : null;
                    // Without a stream JSON, there is nothing to test, so the user only gets a
                    // toast and no flags change.
                    if (streamJson == null) {
                        UiHelper.showToast(activity, R.string.player_stats_cdn_unavailable, activity, 0);
                    } else {
                        // The running flag and the cleared result are set before the overlay
                        // update and before the task is queued, so the overlay already shows the
                        // running state when the background work starts.
                        activity.cdnTestRunning = true;
                        activity.cdnTestResult = null;
                        activity.updateStatsOverlay();
                        int qn = streamInfo.qn;
                        String codec = streamInfo.codec;
                        LinkedHashMap headers = HttpHeaders.build(true, false);
                        // statsGeneration is read now and passed by value. The task gets the
                        // generation at launch time, even if the field changes while it runs.
                        long generation = activity.statsGeneration;
                        activity.executor.execute(new PlaylistUpdateTask(streamJson, qn, codec, headers, activity, generation));
                    }
                }
                return MediaHelper.UNIT;
            }
            case 9: {
                WeakReference instanceRef = NativePlayerActivity.instanceRef;
                activity.toggleStatsOverlay();
                return MediaHelper.UNIT;
            }
            case 10: {
                CommentPanel panel = activity.commentPanel;
                // Works as a toggle. When no panel mode is active, the loop/completion list opens.
                // Otherwise the open panel is reset. If commentPanel is null, the items are still
                // built but nothing is shown.
                if (panel == null || !panel.hasMode()) {
                    activity.cancelHideTimer();
                    activity.hideControls();
                    AppPrefs prefs = AppPrefs.INSTANCE;
                    // The stored completion action is read once and compared with each entry's
                    // mode to mark the selected row.
                    int completionAction = AppPrefs.playbackCompletionAction();
                    List completionActionLabels = AppPrefs.completionActions();
                    // The capacity hint comes from the label list's size, or 10 when the size is
                    // not known up front.
                    ArrayList items = new ArrayList(CollectionUtils.collectionSizeOrDefault(completionActionLabels, 10));
                    Iterator it = completionActionLabels.iterator();
                    while (it.hasNext()) {
                        // Each entry is a SaveResult pair. first is an int mode and second is its
                        // display label.
                        SaveResult pair = (SaveResult) it.next();
                        int mode = ((Number) pair.first).intValue();
                        String label = (String) pair.second;
                        // The key is built from "play_mode_" and the mode. Picking the row runs
                        // PlayerSettingAction with the mode and kind 4.
                        CommentItem item = new CommentItem(StringUtil.concatInt("play_mode_", mode), label, null, 0, mode == completionAction, null, null, 0, 0, null, new PlayerSettingAction(mode, 4, activity), 4060);
                        items.add(item);
                    }
                    CommentPanel loopPanel = activity.commentPanel;
                    if (loopPanel != null) {
                        String title = activity.getString(R.string.player_control_loop);
                        // Focus the entry of the current mode, or the first one if none matches
                        Iterator modes = completionActionLabels.iterator();
                        // The scan counts entries until one matches the current mode. For example,
                        // with modes [0, 1, 2] and current mode 2, focusIndex becomes 2. With
                        // current mode 5, the list runs out, focusIndex becomes -1, and focus
                        // falls back to 0 below.
                        int focusIndex = 0;
                        while (true) {
                            if (modes.hasNext()) {
                                if (((Number) ((SaveResult) modes.next()).first).intValue() != completionAction) {
                                    focusIndex++;
                                } else {
                                    break;
                                }
                            } else {
                                focusIndex = -1;
                                break;
                            }
                        }
                        loopPanel.showPage(PageTab.SETTINGS, title, items, focusIndex < 0 ? 0 : focusIndex);
                    }
                } else {
                    CommentPanel openPanel = activity.commentPanel;
                    if (openPanel != null) {
                        openPanel.reset();
                    }
                }
                return MediaHelper.UNIT;
            }
            case 11: {
                CommentPanel panel = activity.commentPanel;
                // Same toggle rule as id 10. The detail page opens only when no panel mode is
                // active, and otherwise the open panel is reset.
                if (panel == null || !panel.hasMode()) {
                    activity.cancelHideTimer();
                    activity.hideControls();
                    CommentPanel detailPanel = activity.commentPanel;
                    if (detailPanel != null) {
                        String title = activity.getString(R.string.player_detail_title_label);
                        VideoInfo videoInfo = activity.videoInfo;
                        List detailItems;
                        // With no video info loaded, the page shows a single "empty" row instead
                        // of the field list.
                        if (videoInfo == null) {
                            String emptyLabel = activity.getString(R.string.player_detail_empty);
                            detailItems = KtUtil.listOfOne(new CommentItem("empty", emptyLabel, null, 0, false, null, null, 0, 0, null, null, 8188));
                        } else {
                            UgcSeason ugcSeason = videoInfo.ugcSeason;
                            List pages = videoInfo.pages;
                            long pubDate = videoInfo.pubdate;
                            String ownerName = videoInfo.ownerName;
                            StreamInfo streamInfo = activity.streamInfo;
                            ArrayList items = new ArrayList();
                            String openLabel = activity.getString(R.string.player_detail_open_page);
                            // The first row opens the full detail page through PlayerCommand 9.
                            // Every later row is display-only, with no action attached.
                            PlayerCommand openCommand = new PlayerCommand(activity, 9);
                            items.add(new CommentItem("open_detail", openLabel, "", 0, false, null, null, 0, 0, null, openCommand, 4088));
                            String titleLabel = activity.getString(R.string.player_detail_field_title);
                            items.add(new CommentItem("title", titleLabel, videoInfo.title, 0, false, null, null, 0, 0, null, null, 8184));
                            // Optional text fields such as description, bvid, uploader and
                            // category are added only when they are non-empty. Numeric ids are
                            // added only when they are positive. CID is always added.
                            if (videoInfo.desc.length() > 0) {
                                String descLabel = activity.getString(R.string.player_detail_field_desc);
                                items.add(new CommentItem("desc_expand", descLabel, videoInfo.desc, 0, false, null, null, 0, 0, null, null, 8184));
                            }
                            if (activity.currentEpisodeId > 0L) {
                                String epidLabel = activity.getString(R.string.player_detail_field_epid);
                                String epidValue = StringUtils.withPrefix(activity.currentEpisodeId, "ep");
                                items.add(new CommentItem("epid", epidLabel, epidValue, 0, false, null, null, 0, 0, null, null, 8184));
                            }
                            if (videoInfo.bvid.length() > 0) {
                                String bvidLabel = activity.getString(R.string.player_detail_field_bvid);
                                items.add(new CommentItem("bvid", bvidLabel, videoInfo.bvid, 0, false, null, null, 0, 0, null, null, 8184));
                            }
                            long aid = videoInfo.aid;
                            if (aid > 0L) {
                                items.add(new CommentItem("aid", "AID", String.valueOf(aid), 0, false, null, null, 0, 0, null, null, 8184));
                            }
                            items.add(new CommentItem("cid", "CID", String.valueOf(activity.currentCid), 0, false, null, null, 0, 0, null, null, 8184));
                            if (ownerName.length() > 0) {
                                String ownerLabel = activity.getString(R.string.player_detail_field_uploader);
                                // The uploader row joins the name and the mid, for example "Name
                                // (mid: 123)".
                                String ownerValue = ownerName + " (mid: " + videoInfo.ownerMid + ")";
                                items.add(new CommentItem("owner", ownerLabel, ownerValue, 0, false, null, null, 0, 0, null, null, 8184));
                            }
                            if (videoInfo.tname.length() > 0) {
                                String typeLabel = activity.getString(R.string.player_detail_field_category);
                                items.add(new CommentItem("tname", typeLabel, videoInfo.tname, 0, false, null, null, 0, 0, null, null, 8184));
                            }
                            String durationLabel = activity.getString(R.string.player_detail_field_duration);
                            // duration is multiplied by 1000 before formatting. For example, 95
                            // becomes 95000 for formatTime.
                            String durationValue = NativePlayerActivity.formatTime(videoInfo.duration * 1000L);
                            items.add(new CommentItem("duration", durationLabel, durationValue, 0, false, null, null, 0, 0, null, null, 8184));
                            if (pubDate > 0L) {
                                String pubDateLabel = activity.getString(R.string.player_detail_field_pubdate);
                                String pubDateValue = Preconditions.formatDate(pubDate);
                                items.add(new CommentItem("pubdate", pubDateLabel, pubDateValue, 0, false, null, null, 0, 0, null, null, 8184));
                            }
                            String viewsLabel = activity.getString(R.string.player_detail_field_views);
                            // All count rows go through Preconditions.formatCount, and each is
                            // added even when its count is zero.
                            String viewsValue = Preconditions.formatCount(videoInfo.viewCount);
                            items.add(new CommentItem("views", viewsLabel, viewsValue, 0, false, null, null, 0, 0, null, null, 8184));
                            String danmakuLabel = activity.getString(R.string.player_detail_field_danmaku);
                            String danmakuValue = Preconditions.formatCount(videoInfo.danmakuCount);
                            items.add(new CommentItem("danmaku_count", danmakuLabel, danmakuValue, 0, false, null, null, 0, 0, null, null, 8184));
                            String likesLabel = activity.getString(R.string.player_detail_field_likes);
                            String likesValue = Preconditions.formatCount(videoInfo.likeCount);
                            items.add(new CommentItem("likes", likesLabel, likesValue, 0, false, null, null, 0, 0, null, null, 8184));
                            String coinsLabel = activity.getString(R.string.player_detail_field_coins);
                            String coinsValue = Preconditions.formatCount(videoInfo.coinCount);
                            items.add(new CommentItem("coins", coinsLabel, coinsValue, 0, false, null, null, 0, 0, null, null, 8184));
                            String favoritesLabel = activity.getString(R.string.player_detail_field_favorites);
                            String favoritesValue = Preconditions.formatCount(videoInfo.favoriteCount);
                            items.add(new CommentItem("favorites", favoritesLabel, favoritesValue, 0, false, null, null, 0, 0, null, null, 8184));
                            String repliesLabel = activity.getString(R.string.player_detail_field_replies);
                            String repliesValue = Preconditions.formatCount(videoInfo.replyCount);
                            items.add(new CommentItem("replies", repliesLabel, repliesValue, 0, false, null, null, 0, 0, null, null, 8184));
                            // The parts row appears only for multi-part videos. With a single
                            // page, it is left out.
                            if (pages.size() > 1) {
                                String pagesLabel = activity.getString(R.string.player_detail_field_parts);
                                items.add(new CommentItem("pages", pagesLabel, String.valueOf(pages.size()), 0, false, null, null, 0, 0, null, null, 8184));
                            }
                            if (ugcSeason != null) {
                                // Sums the episodes in every section of the collection. For
                                // example, sections of 3 and 5 episodes give 8, which is shown
                                // with the season title.
                                Iterator sections = ugcSeason.sections.iterator();
                                int episodeCount = 0;
                                while (sections.hasNext()) {
                                    episodeCount += ((UgcSection) sections.next()).episodes.size();
                                }
                                String ugcLabel = activity.getString(R.string.player_episode_tab_collection);
                                String ugcValue = activity.getString(R.string.player_detail_ugc_season, ugcSeason.title, Integer.valueOf(episodeCount));
                                items.add(new CommentItem("ugc", ugcLabel, ugcValue, 0, false, null, null, 0, 0, null, null, 8184));
                            }
                            if (streamInfo != null) {
                                String videoCodec = streamInfo.codec;
                                String codecName;
                                // Codec prefixes are checked in a fixed order: the three Dolby
                                // Vision prefixes, then av01, then hev/hvc, then avc. For example,
                                // "avc1.640032" maps to "H.264". Any other non-empty codec is
                                // shown as is, and an empty one uses the quality_unknown string.
                                if (!StringUtils2.startsWith(videoCodec, "dvhe", false) && !StringUtils2.startsWith(videoCodec, "dvh1", false) && !StringUtils2.startsWith(videoCodec, "dvav", false)) {
                                    if (StringUtils2.startsWith(videoCodec, "av01", false)) {
                                        codecName = "AV1";
                                    } else if (!StringUtils2.startsWith(videoCodec, "hev", false) && !StringUtils2.startsWith(videoCodec, "hvc", false)) {
                                        if (StringUtils2.startsWith(videoCodec, "avc", false)) {
                                            codecName = "H.264";
                                        } else if (videoCodec.length() > 0) {
                                            codecName = videoCodec;
                                        } else {
                                            codecName = activity.getString(R.string.quality_unknown);
                                        }
                                    } else {
                                        codecName = "H.265";
                                    }
                                } else {
                                    codecName = activity.getString(R.string.quality_dolby_vision);
                                }
                                String codecLabel = activity.getString(R.string.player_detail_field_codec);
                                // The friendly name is followed by the raw codec string in
                                // parentheses, for example "H.265 (hev1.1.6.L150.90)".
                                String codecValue = codecName + " (" + videoCodec + ")";
                                items.add(new CommentItem("codec", codecLabel, codecValue, 0, false, null, null, 0, 0, null, null, 8184));
                                String resolutionLabel = activity.getString(R.string.player_detail_field_resolution);
                                // Builds width x height @ frame rate, for example "1920x1080@"
                                // followed by the frame rate value as stored.
                                String resolutionValue = streamInfo.width + "x" + streamInfo.height + "@" + streamInfo.frameRate;
                                items.add(new CommentItem("resolution", resolutionLabel, resolutionValue, 0, false, null, null, 0, 0, null, null, 8184));
                                // Integer division by 1000 drops the remainder. For example,
                                // 2500999 gives "2500 Kbps".
                                int videoKbps = streamInfo.videoBandwidth / 1000;
                                String videoBitrateLabel = activity.getString(R.string.player_detail_field_v_bitrate);
                                String videoBitrateValue = videoKbps + " Kbps";
                                items.add(new CommentItem("v_bitrate", videoBitrateLabel, videoBitrateValue, 0, false, null, null, 0, 0, null, null, 8184));
                                String qualityName = BiliUtil.formatQualityLabel(streamInfo);
                                String qualityLabel = activity.getString(R.string.player_detail_field_quality);
                                String qualityValue = qualityName + " (qn=" + streamInfo.qn + ")";
                                items.add(new CommentItem("quality_info", qualityLabel, qualityValue, 0, false, null, null, 0, 0, null, null, 8184));
                                String audioCodec = streamInfo.audioCodec;
                                String audioCodecName;
                                // Audio codec prefixes are checked in order: ec-3/ec3, then
                                // fLaC/flac, then mp4a. For example, "mp4a.40.2" maps to "AAC".
                                // Unmatched non-empty values are shown raw.
                                if (!StringUtils2.startsWith(audioCodec, "ec-3", false) && !StringUtils2.startsWith(audioCodec, "ec3", false)) {
                                    if (!StringUtils2.startsWith(audioCodec, "fLaC", false) && !StringUtils2.startsWith(audioCodec, "flac", false)) {
                                        if (StringUtils2.startsWith(audioCodec, "mp4a", false)) {
                                            audioCodecName = "AAC";
                                        } else if (audioCodec.length() > 0) {
                                            audioCodecName = audioCodec;
                                        } else {
                                            audioCodecName = activity.getString(R.string.quality_unknown);
                                        }
                                    } else {
                                        audioCodecName = "Hi-Res FLAC";
                                    }
                                } else {
                                    audioCodecName = activity.getString(R.string.audio_dolby_atmos);
                                }
                                String audioCodecLabel = activity.getString(R.string.player_detail_field_a_codec);
                                String audioCodecValue = audioCodecName + " (" + audioCodec + ")";
                                items.add(new CommentItem("a_codec", audioCodecLabel, audioCodecValue, 0, false, null, null, 0, 0, null, null, 8184));
                                int audioKbps = streamInfo.audioBandwidth / 1000;
                                String audioBitrateLabel = activity.getString(R.string.player_detail_field_a_bitrate);
                                String audioBitrateValue = audioKbps + " Kbps";
                                items.add(new CommentItem("a_bitrate", audioBitrateLabel, audioBitrateValue, 0, false, null, null, 0, 0, null, null, 8184));
                                int audioId = streamInfo.audioId;
                                String audioQuality;
                                // Five known audio ids map to fixed labels. Any other id is shown
                                // by joining "id=" and the number, so the row is never blank.
                                if (audioId == 30216) {
                                    audioQuality = "64K";
                                } else if (audioId == 30232) {
                                    audioQuality = "132K";
                                } else if (audioId == 30280) {
                                    audioQuality = "192K";
                                } else if (audioId == 30250) {
                                    audioQuality = activity.getString(R.string.audio_dolby_atmos);
                                } else if (audioId == 30251) {
                                    audioQuality = "Hi-Res";
                                } else {
                                    audioQuality = StringUtil.concatInt("id=", audioId);
                                }
                                String audioQualityLabel = activity.getString(R.string.player_detail_field_a_quality);
                                items.add(new CommentItem("a_quality", audioQualityLabel, audioQuality, 0, false, null, null, 0, 0, null, null, 8184));
                            }
                            String honor = videoInfo.honorText;
                            // honorText can be null, so both null and empty skip the row.
                            if (honor != null && honor.length() > 0) {
                                String honorLabel = activity.getString(R.string.player_detail_field_honor);
                                items.add(new CommentItem("honor", honorLabel, videoInfo.honorText, 0, false, null, null, 0, 0, null, null, 8184));
                            }
                            MaskData danmakuMask = activity.danmakuMask;
                            int maskSegments;
                            // Segment count is 0 when no mask is loaded, and the mask row then
                            // reads "no".
                            if (danmakuMask != null) {
                                maskSegments = danmakuMask.segments.size();
                            } else {
                                maskSegments = 0;
                            }
                            SubtitleView subtitleSync = activity.subtitleSync;
                            boolean hasAiSubs = false;
                            // AI subtitles count as present as soon as any track has kind 1. The
                            // loop stops at the first match.
                            for (Object track : (Iterable) subtitleSync.tracks) {
                                if (((SubtitleTrack) track).kind == 1) {
                                    hasAiSubs = true;
                                    break;
                                }
                            }
                            String aiSubsLabel = activity.getString(R.string.player_detail_field_ai_subs);
                            String aiSubsValue = hasAiSubs ? activity.getString(R.string.player_yes) : activity.getString(R.string.player_no);
                            items.add(new CommentItem("ai_subs", aiSubsLabel, aiSubsValue, 0, false, null, null, 0, 0, null, null, 8184));
                            Collection dubTracks;
                            // With no stream info, dubTracks stays null and the AI dub row reads
                            // "no".
                            if (streamInfo != null) {
                                dubTracks = streamInfo.dubTracks;
                            } else {
                                dubTracks = null;
                            }
                            boolean hasAiDub = dubTracks != null && !dubTracks.isEmpty();
                            String aiDubLabel = activity.getString(R.string.player_detail_field_ai_dub);
                            String aiDubValue = hasAiDub ? activity.getString(R.string.player_yes) : activity.getString(R.string.player_no);
                            items.add(new CommentItem("ai_dub", aiDubLabel, aiDubValue, 0, false, null, null, 0, 0, null, null, 8184));
                            String maskLabel = activity.getString(R.string.player_detail_field_danmaku_mask);
                            String maskValue;
                            if (maskSegments > 0) {
                                // For example, 120 segments and maskFps 30 give "120 segments @
                                // 30fps".
                                maskValue = maskSegments + " segments @ " + activity.maskFps + "fps";
                            } else {
                                maskValue = activity.getString(R.string.player_no);
                            }
                            items.add(new CommentItem("danmaku_mask", maskLabel, maskValue, 0, false, null, null, 0, 0, null, null, 8184));
                            if (!((Collection) activity.commandDanmaku).isEmpty()) {
                                String sectionLabel = activity.getString(R.string.player_detail_cmd_section);
                                // The section row shows the size of the whole command list,
                                // including commands that match none of the branches below and get
                                // no row.
                                String sectionValue = String.valueOf(activity.commandDanmaku.size());
                                items.add(new CommentItem("cmd_section", sectionLabel, sectionValue, 0, false, null, null, 0, 0, null, null, 8184));
                                for (Iterator commands = activity.commandDanmaku.iterator(); commands.hasNext();) {
                                    DanmakuCommand command = (DanmakuCommand) commands.next();
                                    int timeMs = command.progressMs;
                                    long commandId = command.commandId;
                                    String timeText = NativePlayerActivity.formatTime(timeMs);
                                    JSONObject extra = command.extra;
                                    // Branch order matters: grade, then "#LINK#", then attention,
                                    // then vote. A command that matches none of these adds no row.
                                    if (command.isGrade()) {
                                        String message = extra.optString("msg", "");
                                        int count = extra.optInt("count", 0);
                                        // The stored average score is halved for display. For
                                        // example, avg_score 8.6 becomes 4.3.
                                        double averageScore = extra.optDouble("avg_score", 0.0) / 2.0;
                                        StringBuilder builder = new StringBuilder();
                                        if (message.length() > 0) {
                                            builder.append(message);
                                        }
                                        // The count and average are added only when count is
                                        // positive. For example, msg "Nice", count 12 and score
                                        // 8.6 give "Nice · 12p avg 4.3". With count 0, the average
                                        // is left out even if it is set.
                                        if (count > 0) {
                                            if (builder.length() > 0) {
                                                builder.append(" \u00b7 ");
                                            }
                                            builder.append(count + "p");
                                            if (averageScore > 0.0) {
                                                builder.append(String.format(" avg %.1f", Double.valueOf(averageScore)));
                                            }
                                        }
                                        String gradeValue = builder.toString();
                                        // Each command row key is built from "cmd_" and the
                                        // command id, so rows for different commands get distinct
                                        // keys.
                                        String key = StringUtils.withPrefix(commandId, "cmd_");
                                        String gradeLabel = activity.getString(R.string.player_detail_cmd_grade, timeText);
                                        items.add(new CommentItem(key, gradeLabel, gradeValue, 0, false, null, null, 0, 0, null, null, 8184));
                                    } else if (UtilsKt.areEqual(command.command, "#LINK#")) {
                                        // The link text falls back from title to content, then to
                                        // the bvid when both are empty.
                                        String linkTitle = extra.optString("title", "");
                                        if (linkTitle.length() == 0) {
                                            linkTitle = extra.optString("content", "");
                                        }
                                        String linkValue = extra.optString("bvid", "");
                                        if (linkTitle.length() != 0) {
                                            linkValue = linkTitle;
                                        }
                                        String key = StringUtils.withPrefix(commandId, "cmd_");
                                        String linkLabel = activity.getString(R.string.player_detail_cmd_link, timeText);
                                        items.add(new CommentItem(key, linkLabel, linkValue, 0, false, null, null, 0, 0, null, null, 8184));
                                    } else if (command.isAttention()) {
                                        int attentionType = extra.optInt("type", 0);
                                        // Type 1 shows the triple label and type 2 shows the
                                        // follow-plus-triple label. Any other type, including a
                                        // missing one read as 0, shows the plain follow label.
                                        String attentionValue = attentionType != 1
                                                ? attentionType != 2 ? activity.getString(R.string.cmd_attention_follow)
                                                : activity.getString(R.string.cmd_attention_follow_triple)
                                                : activity.getString(R.string.cmd_attention_triple);
                                        String key = StringUtils.withPrefix(commandId, "cmd_");
                                        String attentionLabel = activity.getString(R.string.player_detail_cmd_attention, timeText);
                                        items.add(new CommentItem(key, attentionLabel, attentionValue, 0, false, null, null, 0, 0, null, null, 8184));
                                    } else if (command.isVote()) {
                                        String question = extra.optString("question", "");
                                        int voteCount = extra.optInt("cnt", 0);
                                        // The vote count is added in parentheses only when
                                        // positive. For example, "Which one? (42)".
                                        if (voteCount > 0) {
                                            question = question + " (" + voteCount + ")";
                                        }
                                        String key = StringUtils.withPrefix(commandId, "cmd_");
                                        String voteLabel = activity.getString(R.string.player_detail_cmd_vote, timeText);
                                        items.add(new CommentItem(key, voteLabel, question, 0, false, null, null, 0, 0, null, null, 8184));
                                    }
                                }
                            }
                            detailItems = items;
                        }
                        // The detail list always opens focused on its first row, which is the
                        // "open detail" entry.
                        detailPanel.showPage(PageTab.SETTINGS, title, detailItems, 0);
                    }
                } else {
                    CommentPanel openPanel = activity.commentPanel;
                    if (openPanel != null) {
                        openPanel.reset();
                    }
                }
                return MediaHelper.UNIT;
            }
            case 12: {
                WeakReference instanceRef = NativePlayerActivity.instanceRef;
                long uptimeMillis = SystemClock.uptimeMillis();
                // Builds a cancel event at the current uptime and feeds it to the gesture
                // detector, so any gesture it is tracking is ended rather than finished.
                MotionEvent cancelEvent = MotionEvent.obtain(uptimeMillis, uptimeMillis, 3, 0.0f, 0.0f, 0);
                GestureDetector gestureDetector = activity.gestureDetector;
                if (gestureDetector != null) {
                    gestureDetector.onTouchEvent(cancelEvent);
                }
                // The event comes from MotionEvent.obtain, so it is recycled once the detector has
                // seen it. The event must not be used after this.
                cancelEvent.recycle();
                TapGestureDetector tapGestureDetector = activity.tapDetector;
                if (tapGestureDetector != null) {
                    tapGestureDetector.reset();
                }
                // The tap detector reset and the active flag cleared here leave all gesture state
                // idle together.
                activity.setGestureActive(false);
                return MediaHelper.UNIT;
            }
            case 13: {
                WeakReference instanceRef = NativePlayerActivity.instanceRef;
                AppPrefs prefs = AppPrefs.INSTANCE;
                // The chapter bar flag defaults to true, so the first toggle on a fresh install
                // turns it off.
                AppPrefs.putBoolPref("show_chapter_bar", !AppPrefs.getBoolPref("show_chapter_bar", true));
                // Markers are refreshed before the chapter bar is redrawn with the new pref value.
                activity.refreshProgressMarkers();
                activity.updateChapterBar(true);
                return MediaHelper.UNIT;
            }
            case 14: {
                WeakReference instanceRef = NativePlayerActivity.instanceRef;
                activity.toggleDanmaku();
                return MediaHelper.UNIT;
            }
            case 15: {
                WeakReference instanceRef = NativePlayerActivity.instanceRef;
                AppPrefs prefs = AppPrefs.INSTANCE;
                // The duplicate filter defaults to off. After flipping it, the filters are
                // reapplied, and then the open page is rebuilt so its check marks match the new
                // value.
                AppPrefs.putBoolPref("hide_duplicate_danmaku", !AppPrefs.getBoolPref("hide_duplicate_danmaku", false));
                activity.refreshDanmakuFilters();
                CommentPanel panel = activity.commentPanel;
                if (panel != null) {
                    panel.setItems(activity.buildDanmakuSettingsItems());
                }
                return MediaHelper.UNIT;
            }
            case 16: {
                WeakReference instanceRef = NativePlayerActivity.instanceRef;
                AppPrefs prefs = AppPrefs.INSTANCE;
                // Filter levels and their labels are walked in parallel by index. The label list
                // needs at least as many entries as there are levels, or get throws.
                Iterable filterLevels = ArrayUtils.asIterable(AppPrefs.qualityFilterLevels);
                List filterLabels = activity.qualityFilterLabels();
                int danmakuQualityFilter = AppPrefs.danmakuQualityFilterLevel();
                CommentPanel panel = activity.commentPanel;
                if (panel != null) {
                    String title = activity.getString(R.string.player_danmaku_quality_filter);
                    ArrayList items = new ArrayList(CollectionUtils.collectionSizeOrDefault(filterLevels, 10));
                    Iterator it = filterLevels.iterator();
                    int index = 0;
                    while (it.hasNext()) {
                        Object next = it.next();
                        int nextIndex = index + 1;
                        // index only goes negative if it overflows past Integer.MAX_VALUE, in
                        // which case the helper throws.
                        if (index >= 0) {
                            int level = ((Number) next).intValue();
                            String key = StringUtil.concatInt("quality_filter_", level);
                            String label = (String) filterLabels.get(index);
                            boolean selected = level == danmakuQualityFilter;
                            // Choosing a row runs PlayerSettingAction with that level and kind 3.
                            // The row whose level equals the saved level is marked selected.
                            PlayerSettingAction settingAction = new PlayerSettingAction(level, 3, activity);
                            CommentItem item = new CommentItem(key, label, null, 0, selected, null, null, 0, 0, null, settingAction, 4060);
                            items.add(item);
                            index = nextIndex;
                        } else {
                            UtilsKt.throwIndexOverflow();
                            throw null;
                        }
                    }
                    // Pushed over the current page rather than replacing it, with focus on the
                    // first row.
                    CommentPanel.pushPage$default(panel, title, items, 0, null, 12);
                }
                return MediaHelper.UNIT;
            }
            case 17: {
                WeakReference instanceRef = NativePlayerActivity.instanceRef;
                AppPrefs prefs = AppPrefs.INSTANCE;
                AppPrefs.putBoolPref("show_interactive_danmaku", !AppPrefs.getBoolPref("show_interactive_danmaku", true));
                // The pref is read again after the write. Interactive danmaku is cleared only when
                // the new value is off, and nothing is cleared when it is turned back on.
                if (!AppPrefs.getBoolPref("show_interactive_danmaku", true)) {
                    activity.clearInteractiveDanmaku();
                }
                CommentPanel panel = activity.commentPanel;
                if (panel != null) {
                    panel.setItems(activity.buildDanmakuSettingsItems());
                }
                return MediaHelper.UNIT;
            }
            case 18: {
                WeakReference instanceRef = NativePlayerActivity.instanceRef;
                AppPrefs prefs = AppPrefs.INSTANCE;
                Iterable areaSteps = ArrayUtil.doublesAsIterable(AppPrefs.alphaSteps);
                // Area steps and labels are paired by index, so the label list needs at least as
                // many entries as alphaSteps.
                List areaLabels = ArrayUtils.asList(AppPrefs.fractionLabels());
                double danmakuArea = AppPrefs.danmakuArea();
                CommentPanel panel = activity.commentPanel;
                if (panel != null) {
                    String title = activity.getString(R.string.player_danmaku_area);
                    ArrayList items = new ArrayList(CollectionUtils.collectionSizeOrDefault(areaSteps, 10));
                    Iterator it = areaSteps.iterator();
                    int index = 0;
                    while (it.hasNext()) {
                        Object next = it.next();
                        int nextIndex = index + 1;
                        if (index >= 0) {
                            double area = ((Number) next).doubleValue();
                            // Keys use the step's index, not its value. For example, the third
                            // step gets "area_2".
                            String key = StringUtil.concatInt("area_", index);
                            String label = (String) areaLabels.get(index);
                            // Doubles are matched with a 0.01 tolerance instead of ==. For
                            // example, a saved 0.499 still selects the 0.5 step, while 0.48 does
                            // not.
                            boolean selected = Math.abs(area - danmakuArea) < 0.01d;
                            DanmakuAreaTask danmakuAreaTask = new DanmakuAreaTask(area, activity);
                            CommentItem item = new CommentItem(key, label, null, 0, selected, null, null, 0, 0, null, danmakuAreaTask, 4060);
                            items.add(item);
                            index = nextIndex;
                        } else {
                            UtilsKt.throwIndexOverflow();
                            throw null;
                        }
                    }
                    CommentPanel.pushPage$default(panel, title, items, 0, null, 12);
                }
                return MediaHelper.UNIT;
            }
            case 19: {
                WeakReference instanceRef = NativePlayerActivity.instanceRef;
                AppPrefs prefs = AppPrefs.INSTANCE;
                String syncSpeedKey = AppPrefs.danmakuSyncSpeedKey;
                // The sync-speed flag defaults to off, and its pref key comes from AppPrefs rather
                // than a literal.
                AppPrefs.putBoolPref(syncSpeedKey, !AppPrefs.getBoolPref(syncSpeedKey, false));
                CommentPanel panel = activity.commentPanel;
                if (panel != null) {
                    panel.setItems(activity.buildDanmakuSettingsItems());
                }
                return MediaHelper.UNIT;
            }
            case 20: {
                WeakReference instanceRef = NativePlayerActivity.instanceRef;
                // Unlike most branches, this returns a new LogOverlay bound to the activity, so
                // the caller gets the object itself rather than a side effect.
                return new LogOverlay(activity);
            }
            case 21: {
                WeakReference instanceRef = NativePlayerActivity.instanceRef;
                AppPrefs prefs = AppPrefs.INSTANCE;
                AppPrefs.putBoolPref("hide_top_danmaku", !AppPrefs.getBoolPref("hide_top_danmaku", false));
                // Top and bottom toggles both use applyDanmakuTypeFilters. The colorful and
                // advanced toggles instead go through refreshDanmakuFilters.
                activity.applyDanmakuTypeFilters();
                CommentPanel panel = activity.commentPanel;
                if (panel != null) {
                    panel.setItems(activity.buildDanmakuSettingsItems());
                }
                return MediaHelper.UNIT;
            }
            case 22: {
                WeakReference instanceRef = NativePlayerActivity.instanceRef;
                AppPrefs prefs = AppPrefs.INSTANCE;
                AppPrefs.putBoolPref("hide_bottom_danmaku", !AppPrefs.getBoolPref("hide_bottom_danmaku", false));
                activity.applyDanmakuTypeFilters();
                CommentPanel panel = activity.commentPanel;
                if (panel != null) {
                    panel.setItems(activity.buildDanmakuSettingsItems());
                }
                return MediaHelper.UNIT;
            }
            case 23: {
                WeakReference instanceRef = NativePlayerActivity.instanceRef;
                AppPrefs prefs = AppPrefs.INSTANCE;
                AppPrefs.putBoolPref("hide_colorful_danmaku", !AppPrefs.getBoolPref("hide_colorful_danmaku", false));
                activity.refreshDanmakuFilters();
                CommentPanel panel = activity.commentPanel;
                if (panel != null) {
                    panel.setItems(activity.buildDanmakuSettingsItems());
                }
                return MediaHelper.UNIT;
            }
            case 24: {
                WeakReference instanceRef = NativePlayerActivity.instanceRef;
                AppPrefs prefs = AppPrefs.INSTANCE;
                AppPrefs.putBoolPref("hide_advanced_danmaku", !AppPrefs.getBoolPref("hide_advanced_danmaku", false));
                activity.refreshDanmakuFilters();
                CommentPanel panel = activity.commentPanel;
                if (panel != null) {
                    panel.setItems(activity.buildDanmakuSettingsItems());
                }
                return MediaHelper.UNIT;
            }
            case 25: {
                WeakReference instanceRef = NativePlayerActivity.instanceRef;
                AppPrefs prefs = AppPrefs.INSTANCE;
                // The highlight bar flag defaults to true. Markers are refreshed before the bar is
                // redrawn.
                AppPrefs.putBoolPref("show_highlight_bar", !AppPrefs.getBoolPref("show_highlight_bar", true));
                activity.refreshProgressMarkers();
                activity.updateHighlightBar(true);
                return MediaHelper.UNIT;
            }
            case 26: {
                ExecutorService bgExecutor = activity.executor;
                // Returns a new reporter that runs on the activity's executor, wired to
                // PlayerCommand 29 and to PlayerCallback ids 1 through 9 and then 0, in that
                // argument order.
                return new PlaybackReporter(bgExecutor, new PlayerCommand(activity, 29), new PlayerCallback(activity, 1), new PlayerCallback(activity, 2), new PlayerCallback(activity, 3), new PlayerCallback(activity, 4), new PlayerCallback(activity, 5), new PlayerCallback(activity, 6), new PlayerCallback(activity, 7), new PlayerCallback(activity, 8), new PlayerCallback(activity, 9), new PlayerCallback(activity, 0));
            }
            case 27: {
                WeakReference instanceRef = NativePlayerActivity.instanceRef;
                ItemListBuilder itemListBuilder = new ItemListBuilder();
                String autoLabel = activity.getString(R.string.repress_debounce_auto);
                AppPrefs prefs = AppPrefs.INSTANCE;
                // The auto row is selected whenever the manual flag is off, whatever millisecond
                // value is stored.
                boolean autoSelected = !AppPrefs.getBoolPref("dpad_repress_debounce_manual", false);
                PlayerCommand playerCommand = new PlayerCommand(activity, 8);
                CommentItem autoItem = new CommentItem("rdb_auto", autoLabel, null, 0, autoSelected, null, null, 0, 0, null, playerCommand, 4060);
                itemListBuilder.add(autoItem);
                int debounceMs = 100;
                // The last element of 100 to 600 in steps of 50 is 600. That makes 11 manual rows
                // (100, 150, … 600) after the auto row.
                int lastDebounceMs = UtilsKt.progressionLastElement(100, 600, 50);
                if (100 <= lastDebounceMs) {
                    while (true) {
                        String key = StringUtil.concatInt("rdb_", debounceMs);
                        String label = activity.getString(R.string.key_test_window_value, Integer.valueOf(debounceMs));
                        AppPrefs loopPrefs = AppPrefs.INSTANCE;
                        // A manual row is selected only when the manual flag is on and the stored
                        // debounce equals that row's value, so at most the auto row or one manual
                        // row is marked.
                        boolean selected = AppPrefs.getBoolPref("dpad_repress_debounce_manual", false) && AppPrefs.dpadRepressDebounceMs() == debounceMs;
                        // Choosing a row runs PlayerSettingAction with the millisecond value and
                        // kind 7.
                        PlayerSettingAction settingAction = new PlayerSettingAction(debounceMs, 7, activity);
                        CommentItem item = new CommentItem(key, label, null, 0, selected, null, null, 0, 0, null, settingAction, 4060);
                        itemListBuilder.add(item);
                        // The loop ends after the row equal to the last element, so 600 is
                        // included.
                        if (debounceMs == lastDebounceMs) {
                            break;
                        }
                        debounceMs += 50;
                    }
                }
                ItemListBuilder items = itemListBuilder.build();
                CommentPanel panel = activity.commentPanel;
                if (panel != null) {
                    String title = activity.getString(R.string.repress_debounce_title);
                    CommentPanel.pushPage$default(panel, title, items, 0, null, 12);
                }
                return MediaHelper.UNIT;
            }
            case 28: {
                CommentPanel panel = activity.commentPanel;
                if (panel != null) {
                    // Any open panel is reset so the key test starts with no menu on screen.
                    panel.reset();
                }
                // Every key test counter and timestamp goes back to zero before a run, so the new
                // run's figures are not mixed with a previous one.
                activity.keyTestDownCount = 0;
                activity.keyTestUpCount = 0;
                activity.keyTestRepeatCount = 0;
                activity.keyTestAcceptedCount = 0;
                activity.keyTestIgnoredCount = 0;
                activity.keyTestDoubleCount = 0;
                activity.keyTestFirstDownAt = 0;
                activity.keyTestLastDownAt = 0;
                activity.keyTestLastUpAt = 0;
                activity.keyTestLastAcceptedAt = 0;
                activity.keyTestLastKeyCode = 0;
                activity.keyTestHolding = false;
                // The counts the judge (PlayerTask3 15) reads, as its retry zeroes them.
                activity.dpadPressCount = 0;
                activity.dpadReleaseCount = 0;
                activity.dpadRepeatCount = 0;
                activity.dpadRepressCount = 0;
                activity.dpadDoubleCount = 0;
                activity.dpadMissCount = 0;
                activity.keyTestStartMs = 0L;
                activity.keyTestLastMs = 0L;
                activity.lastKeyTimeMs = 0L;
                activity.avgRepressIntervalMs = 0L;
                activity.autoRepeatCount = 0;
                activity.longPressSeen = false;
                // Removing the pending finish runnable stops a finish scheduled by an earlier run
                // from firing during this one.
                activity.mainHandler.removeCallbacks(activity.keyTestFinishRunnable);
                if (activity.keyTestOverlay == null) {
                    // The overlay is attached to the first child of the content view only when
                    // that child is a FrameLayout. Otherwise the method returns before
                    // keyTestRunning is set, so no key test starts.
                    FrameLayout contentView = (FrameLayout) activity.findViewById(android.R.id.content);
                    View childAt = contentView != null ? contentView.getChildAt(0) : null;
                    FrameLayout rootLayout = childAt instanceof FrameLayout ? (FrameLayout) childAt : null;
                    if (rootLayout == null) {
                        return MediaHelper.UNIT;
                    }
                    // Padding and margin are in density-independent units. For example, at density
                    // 2.0, the padding is 16 px and the margin is 32 px.
                    float density = activity.getResources().getDisplayMetrics().density;
                    TextView textView = new TextView(activity);
                    // The overlay is kept out of focus and click handling, so it only displays
                    // text while keys are being tested.
                    textView.setFocusable(false);
                    textView.setFocusableInTouchMode(false);
                    textView.setClickable(false);
                    textView.setBackgroundColor(-872415232);
                    textView.setTextColor(-16711834);
                    textView.setTextSize(14.0f);
                    int padding = (int) (8 * density);
                    textView.setPadding(padding, padding, padding, padding);
                    // The text view wraps its content and is placed by gravity, with the top and
                    // left margins set next.
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2, 8388659);
                    int margin = (int) (density * 16);
                    layoutParams.topMargin = margin;
                    layoutParams.leftMargin = margin;
                    rootLayout.addView(textView, layoutParams);
                    // The view is stored on the activity, so later runs skip this block and reuse
                    // the same overlay.
                    activity.keyTestOverlay = textView;
                }
                // The overlay text is refreshed from the zeroed counters before the running flag
                // is set.
                activity.updateKeyTestOverlay();
                activity.keyTestRunning = true;
                String prompt = activity.getString(R.string.key_test_prompt);
                // Other overlays are dismissed before the hint banner is made sure to exist. The
                // prompt then stays shown until something else replaces it.
                activity.dismissOverlays();
                activity.ensureHintBanner();
                BannerView toastBar = activity.hintBanner;
                if (toastBar != null) {
                    toastBar.showPersistent(prompt);
                }
                return MediaHelper.UNIT;
            }
            default: {
                WeakReference instanceRef = NativePlayerActivity.instanceRef;
                AppPrefs prefs = AppPrefs.INSTANCE;
                // The new value is the inverse of the current setting, and it is written back
                // under the shared subtitle fade key.
                boolean fadeEnabled = !AppPrefs.isSubtitleFadeEnabled();
                AppPrefs.putBoolPref(AppPrefs.subtitleFadeKey, fadeEnabled);
                // After the fade setting flips, every subtitle view drops its running fade and takes
                // its visibility at once.
                Iterator it = activity.getSubtitleViews().iterator();
                while (it.hasNext()) {
                    ((SubtitleView) it.next()).applyVisibility();
                }
                CommentPanel panel = activity.commentPanel;
                if (panel != null) {
                    // Rebuilding the subtitle settings items makes the open page show the flipped
                    // fade state.
                    panel.setItems(activity.buildSubtitleSettingsItems());
                }
                return MediaHelper.UNIT;
            }
        }
    }
}
