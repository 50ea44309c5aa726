/*
 * Runs one of the native player's menu or control actions. The action is picked by kind at
 * construction and executed on each invoke. Most kinds open a CommentPanel page titled from a
 * string resource and filled with CommentItem rows, toggle the speed or quality popup, or delegate
 * to one NativePlayerActivity method, returning MediaHelper.UNIT. Kinds 12 to 18 instead return a
 * value read from the activity, some mapped to null when unset. Every branch works on the single
 * activity passed in, reading and writing its panel, popups, player and stream fields.
 */
package app.core;

import androidx.media3.exoplayer.ExoPlayer;

import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvetix.bt.BTApp;
import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class PlayerMenuCallable implements ItemSource {
    /**
     * Selects the branch in invoke. Values 0 to 28 each have a case, and anything else, negative
     * values included, opens the more panel.
     */
    public final int kind;

    public final NativePlayerActivity activity;

    public PlayerMenuCallable(NativePlayerActivity nativePlayerActivity, int kind) {
        this.kind = kind;
        this.activity = nativePlayerActivity;
    }

    @Override
    public final Object invoke() {
        int i = this.kind;
        Object selectedCodec = null;
        NativePlayerActivity nativePlayerActivity = this.activity;
        // -1 marks "not found" for the speed and quality lookups below, which then preselect row
        // 0.
        int foundIndex = -1;
        // Kind 17 reports this 0 when no player exists.
        long position = 0;
        switch (i) {
            case 0: {
                // Pre-increment, so this opening passes probeCdnLines a serial that differs from
                // every earlier opening. The probe runs even when no panel exists.
                int serial = ++nativePlayerActivity.cdnMenuSerial;
                CommentPanel panel = nativePlayerActivity.commentPanel;
                if (panel != null) {
                    String title = nativePlayerActivity.getString(R.string.player_cdn_settings);
                    UtilsKt.checkNotNullParam("getString(...)", title);
                    // Rows come from buildCdnLineItems(null, true). The page is keyed cdn_lines,
                    // while the generic pages below pass null.
                    CommentPanel.showPage(panel, title, nativePlayerActivity.buildCdnLineItems(null, true), 0, "cdn_lines", 4);
                }
                nativePlayerActivity.probeCdnLines(serial);
                return MediaHelper.UNIT;
            }
            case 1: {
                CommentPanel panel = nativePlayerActivity.commentPanel;
                if (panel != null) {
                    String title = nativePlayerActivity.getString(R.string.player_codec_label);
                    UtilsKt.checkNotNullParam("getString(...)", title);
                    StreamInfo streamInfo = nativePlayerActivity.streamInfo;
                    if (streamInfo != null) {
                        String codec = streamInfo.codec;
                        if (codec != null) {
                            // Picks the row to tick by prefix of the stream's codec string. hev or
                            // hvc gives HEVC, otherwise avc gives AVC, otherwise av01 gives AV1.
                            // For example, hvc1.1.6 selects HEVC. Any other string, or a missing
                            // stream or codec, leaves selectedCodec null, so no row is ticked.
                            if (!StringUtils3.hasPrefix(codec, "hev", false) && !StringUtils3.hasPrefix(codec, "hvc", false)) {
                                if (StringUtils3.hasPrefix(codec, "avc", false)) {
                                    selectedCodec = Page.AVC;
                                } else if (StringUtils3.hasPrefix(codec, "av01", false)) {
                                    selectedCodec = Page.AV1;
                                }
                            } else {
                                selectedCodec = Page.HEVC;
                            }
                        }
                    }
                    ReadOnlyList allCodecs = Page.all;
                    ArrayList candidates = new ArrayList();
                    Iterator iterator = allCodecs.iterator();
                    while (true) {
                        // The cast assumes Page.all hands out a MultiIterator and fails with
                        // ClassCastException otherwise. AUTO is filtered out, so it never becomes
                        // a row.
                        MultiIterator codecIterator = (MultiIterator) iterator;
                        if (!codecIterator.hasNext()) {
                            break;
                        }
                        Object entry = codecIterator.next();
                        if (((Page) entry) != Page.AUTO) {
                            candidates.add(entry);
                        }
                    }
                    // Only a capacity hint; the loop adds exactly one row per remaining codec.
                    ArrayList items = new ArrayList(CollectionUtils.sizeHint(candidates, 10));
                    int size = candidates.size();
                    int index = 0;
                    while (index < size) {
                        Object candidate = candidates.get(index);
                        index++;
                        Page page = (Page) candidate;
                        // Each row's id is codec_ plus the page id, and the row is ticked only
                        // when it is the codec detected above. Selecting it runs an ActionTask
                        // given both the chosen page and the detected codec.
                        items.add(new CommentItem(StringUtil.concatInt("codec_", page.id), page.label, null, 0, page == selectedCodec, null, null, 0, 0, null, new ActionTask(page, selectedCodec, nativePlayerActivity, 4), 4060));
                    }
                    // The trailing 0, null and 12 are shared by every generic page in this method.
                    CommentPanel.showPage(panel, title, items, 0, null, 12);
                }
                return MediaHelper.UNIT;
            }
            // Kinds 2, 3, 6 and 7 differ only in the title resource and the build method that
            // supplies the rows.
            case 2: {
                CommentPanel panel = nativePlayerActivity.commentPanel;
                if (panel != null) {
                    String title = nativePlayerActivity.getString(R.string.player_danmaku_settings_global);
                    UtilsKt.checkNotNullParam("getString(...)", title);
                    CommentPanel.showPage(panel, title, nativePlayerActivity.buildDanmakuSettingsItems(), 0, null, 12);
                }
                return MediaHelper.UNIT;
            }
            case 3: {
                CommentPanel panel = nativePlayerActivity.commentPanel;
                if (panel != null) {
                    String title = nativePlayerActivity.getString(R.string.player_subtitle_settings);
                    UtilsKt.checkNotNullParam("getString(...)", title);
                    CommentPanel.showPage(panel, title, nativePlayerActivity.buildSubtitleItems(), 0, null, 12);
                }
                return MediaHelper.UNIT;
            }
            case 4: {
                CommentPanel panel = nativePlayerActivity.commentPanel;
                if (panel != null) {
                    String title = nativePlayerActivity.getString(R.string.player_playback_speed);
                    UtilsKt.checkNotNullParam("getString(...)", title);
                    // One row per PLAYBACK_SPEEDS entry. The id and label use Java's double text,
                    // so 1.0 becomes speed_1.0 and 1.0x.
                    Iterable speeds = NativePlayerActivity.PLAYBACK_SPEEDS;
                    ArrayList items = new ArrayList(CollectionUtils.sizeHint(speeds, 10));
                    Iterator it = speeds.iterator();
                    while (it.hasNext()) {
                        double speed = ((Number) it.next()).doubleValue();
                        // A row is ticked only on exact double equality with playbackSpeed.
                        // Selecting it runs a DanmakuAreaTask given the activity and that speed.
                        items.add(new CommentItem("speed_" + speed, speed + "x", null, 0, nativePlayerActivity.playbackSpeed == speed, null, null, 0, 0, null, new DanmakuAreaTask(nativePlayerActivity, speed), 4060));
                    }
                    CommentPanel.showPage(panel, title, items, 0, null, 12);
                }
                return MediaHelper.UNIT;
            }
            case 5: {
                CommentPanel panel = nativePlayerActivity.commentPanel;
                if (panel != null) {
                    String title = nativePlayerActivity.getString(R.string.player_audio_quality);
                    UtilsKt.checkNotNullParam("getString(...)", title);
                    StreamInfo streamInfo = nativePlayerActivity.streamInfo;
                    // Without stream info, currentId is 0, which ticks only an option whose
                    // qualityId is 0.
                    int currentId = streamInfo != null ? streamInfo.audioQualityId : 0;
                    Iterable options;
                    List items;
                    // A missing stream or null audioQualities shows an empty page instead of
                    // failing.
                    if (streamInfo != null && (options = streamInfo.audioQualities) != null) {
                        ArrayList result = new ArrayList();
                        items = result;
                        ArrayList mapped = new ArrayList(CollectionUtils.sizeHint(options, 10));
                        for (AudioQualityOption option : (Iterable<AudioQualityOption>) options) {
                            boolean unavailable = option.unavailable;
                            int qualityId = option.qualityId;
                            // Options flagged unavailable carry the player_vip_label string as
                            // their badge; the others have none.
                            String badge = unavailable ? nativePlayerActivity.getString(R.string.player_vip_label) : null;
                            mapped.add(new CommentItem(StringUtil.concatInt("aq_", qualityId), option.label, null, 0, qualityId == currentId, null, badge, 0, 0, null, new QualityTask(option, nativePlayerActivity, currentId, 1), 3932));
                        }
                        // Rows are built in mapped and then copied into result, which is the list
                        // handed to the panel.
                        CollectionUtilsKt.addAllTo(mapped, result);
                    } else {
                        items = EmptyList.INSTANCE;
                    }
                    CommentPanel.showPage(panel, title, items, 0, null, 12);
                }
                return MediaHelper.UNIT;
            }
            case 6: {
                CommentPanel panel = nativePlayerActivity.commentPanel;
                if (panel != null) {
                    String title = nativePlayerActivity.getString(R.string.player_volume_norm);
                    UtilsKt.checkNotNullParam("getString(...)", title);
                    CommentPanel.showPage(panel, title, nativePlayerActivity.buildVolumeNormItems(), 0, null, 12);
                }
                return MediaHelper.UNIT;
            }
            case 7: {
                CommentPanel panel = nativePlayerActivity.commentPanel;
                if (panel != null) {
                    String title = nativePlayerActivity.getString(R.string.player_dpad_action_settings);
                    UtilsKt.checkNotNullParam("getString(...)", title);
                    CommentPanel.showPage(panel, title, nativePlayerActivity.buildKeyActionItems(), 0, null, 12);
                }
                return MediaHelper.UNIT;
            }
            case 8: {
                CommentPanel panel = nativePlayerActivity.commentPanel;
                if (panel != null) {
                    String title = nativePlayerActivity.getString(R.string.player_ai_dub_settings);
                    UtilsKt.checkNotNullParam("getString(...)", title);
                    // Uses the ai_dub key and the same trailing argument as the CDN page.
                    CommentPanel.showPage(panel, title, nativePlayerActivity.buildAiDubItems(), 0, "ai_dub", 4);
                }
                return MediaHelper.UNIT;
            }
            case 9: {
                WeakReference reference = NativePlayerActivity.instanceRef;
                nativePlayerActivity.closeMenu(false);
                return MediaHelper.UNIT;
            }
            case 10: {
                WeakReference reference = NativePlayerActivity.instanceRef;
                BTApp bTApp = BTApp.instance;
                MediaUtils.releaseActivityHelper(nativePlayerActivity);
                return MediaHelper.UNIT;
            }
            case 11: {
                WeakReference reference = NativePlayerActivity.instanceRef;
                // Kinds 11 and 28 both open the episode panel.
                nativePlayerActivity.openEpisodePanel();
                return MediaHelper.UNIT;
            }
            case 12: {
                // Boxed start position, or null when negative. A stored -1 reads as no position,
                // while 0 is returned as 0.
                Long startPosition = Long.valueOf(nativePlayerActivity.startPositionMs);
                if (startPosition.longValue() < 0) {
                    startPosition = null;
                }
                return startPosition;
            }
            case 13: {
                // Null for a zero or negative ratio, so only a positive aspectRatio is reported.
                Double aspectRatio = Double.valueOf(nativePlayerActivity.aspectRatio);
                if (aspectRatio.doubleValue() <= 0.0d) {
                    aspectRatio = null;
                }
                return aspectRatio;
            }
            case 14:
                // Kinds 14 to 16 return the activity's fields as they stand, null included.
                return nativePlayerActivity.videoTitle;
            case 15:
                return nativePlayerActivity.pageTitle;
            case 16:
                return nativePlayerActivity.coverUrl;
            case 17: {
                // Current position from the ExoPlayer, or 0 when player is null.
                ExoPlayer exoPlayer2 = nativePlayerActivity.player;
                if (exoPlayer2 != null) {
                    position = exoPlayer2.getCurrentPosition();
                }
                return Long.valueOf(position);
            }
            case 18: {
                WeakReference reference = NativePlayerActivity.instanceRef;
                AppPrefs appPrefs = AppPrefs.INSTANCE;
                // A nonzero volume normalization preference gives the activity's computed gain,
                // narrowed to float; otherwise a fixed 1.0f. Either way the result is boxed as a
                // Float.
                return AppPrefs.getIntPref(AppPrefs.volumeNormalizationKey, 0) != 0 ? (float) nativePlayerActivity.volumeNormGain() : 1.0f;
            }
            case 19: {
                int serial = ++nativePlayerActivity.cdnMenuSerial;
                CommentPanel panel = nativePlayerActivity.commentPanel;
                if (panel != null) {
                    // Same as kind 0, except that setItems refreshes the rows of the panel already
                    // shown instead of pushing a new page. A fresh serial again goes to the probe.
                    panel.setItems(nativePlayerActivity.buildCdnLineItems(null, true));
                }
                nativePlayerActivity.probeCdnLines(serial);
                return MediaHelper.UNIT;
            }
            case 20: {
                WeakReference reference = NativePlayerActivity.instanceRef;
                // Kinds 20 to 25 each delegate to one activity action with no further logic.
                nativePlayerActivity.togglePlayPause();
                return MediaHelper.UNIT;
            }
            case 21: {
                WeakReference reference = NativePlayerActivity.instanceRef;
                nativePlayerActivity.playPrevious();
                return MediaHelper.UNIT;
            }
            case 22: {
                WeakReference reference = NativePlayerActivity.instanceRef;
                nativePlayerActivity.playNext();
                return MediaHelper.UNIT;
            }
            case 23: {
                WeakReference reference = NativePlayerActivity.instanceRef;
                nativePlayerActivity.toggleDanmaku();
                return MediaHelper.UNIT;
            }
            case 24: {
                WeakReference reference = NativePlayerActivity.instanceRef;
                nativePlayerActivity.openSettingsMenu();
                return MediaHelper.UNIT;
            }
            case 25: {
                WeakReference reference = NativePlayerActivity.instanceRef;
                nativePlayerActivity.toggleSubtitles();
                return MediaHelper.UNIT;
            }
            case 26: {
                List speeds = NativePlayerActivity.PLAYBACK_SPEEDS;
                PopupWindow popupWindow = nativePlayerActivity.speedPopup;
                // Works as a toggle. It opens the speed popup when none exists or the stored one
                // is hidden, and otherwise dismisses the one showing.
                if (popupWindow == null || !popupWindow.isShowing()) {
                    nativePlayerActivity.cancelHideTimer();
                    ArrayList labels = new ArrayList(CollectionUtils.sizeHint(speeds, 10));
                    Iterator it = speeds.iterator();
                    while (it.hasNext()) {
                        double speed = ((Number) it.next()).doubleValue();
                        // Whole speeds are detected by a round trip through long: 2.0 equals 2,
                        // but 1.5 does not equal 1. They are formatted by DrawableUtils.formatInt
                        // from the int value. Other speeds print as Java doubles, so 1.25 becomes
                        // 1.25x.
                        labels.add(speed == ((double) ((long) speed)) ? DrawableUtils.formatInt(".0x", (int) speed) : speed + "x");
                    }
                    // Finds the row of the current speed by exact double equality; if none
                    // matches, row 0 is preselected.
                    Iterator speedIterator = speeds.iterator();
                    int index = 0;
                    while (true) {
                        if (!speedIterator.hasNext()) {
                            break;
                        } else if (((Number) speedIterator.next()).doubleValue() == nativePlayerActivity.playbackSpeed) {
                            foundIndex = index;
                            break;
                        } else {
                            index++;
                        }
                    }
                    int selected = foundIndex >= 0 ? foundIndex : 0;
                    // createListPopup returns the window and its row views as a pair. The window
                    // is stored in speedPopup so a later invocation can dismiss it. Focus goes to
                    // the preselected view, which requires views to line up with labels.
                    SaveResult popup = nativePlayerActivity.createListPopup(labels, selected, new PlayerCallback2(nativePlayerActivity, 6));
                    PopupWindow window = (PopupWindow) popup.first;
                    List views = (List) popup.second;
                    nativePlayerActivity.speedPopup = window;
                    window.setOnDismissListener(new PlayerDismissListener(nativePlayerActivity, 1));
                    String title = nativePlayerActivity.getString(R.string.player_control_speed);
                    UtilsKt.checkNotNullParam("getString(...)", title);
                    nativePlayerActivity.showPopup(window, title);
                    ((TextView) views.get(selected)).requestFocus();
                } else {
                    PopupWindow shownPopup = nativePlayerActivity.speedPopup;
                    if (shownPopup != null) {
                        // Dismissing triggers the listener attached when the popup was opened.
                        shownPopup.dismiss();
                    }
                }
                return MediaHelper.UNIT;
            }
            case 27: {
                PopupWindow popupWindow = nativePlayerActivity.qualityPopup;
                // Same toggle as the speed popup, but it opens only when the stream lists at least
                // one video quality; otherwise the call does nothing.
                if (popupWindow == null || !popupWindow.isShowing()) {
                    StreamInfo streamInfo = nativePlayerActivity.streamInfo;
                    if (streamInfo != null) {
                        List<VideoQuality> qualities = streamInfo.qualities;
                        if (qualities != null && (!qualities.isEmpty())) {
                            nativePlayerActivity.cancelHideTimer();
                            StreamInfo currentInfo = nativePlayerActivity.streamInfo;
                            // The current quality id, 0 without stream info, is matched against
                            // each quality's qn to preselect a row, falling back to row 0.
                            int currentId = currentInfo != null ? currentInfo.qualityId : 0;
                            ArrayList labels = new ArrayList(CollectionUtils.sizeHint(qualities, 10));
                            for (VideoQuality videoQuality : qualities) {
                                labels.add(videoQuality.label);
                            }
                            Iterator qualityIterator = qualities.iterator();
                            int index = 0;
                            while (true) {
                                if (!qualityIterator.hasNext()) {
                                    break;
                                } else if (((VideoQuality) qualityIterator.next()).qn == currentId) {
                                    foundIndex = index;
                                    break;
                                } else {
                                    index++;
                                }
                            }
                            int selected = foundIndex >= 0 ? foundIndex : 0;
                            // The pick handler is built with the quality list and the current id.
                            // The dismiss listener here uses kind 0, while the speed popup's uses
                            // 1.
                            SaveResult popup = nativePlayerActivity.createListPopup(labels, selected, new PlayerActionHandler(qualities, currentId, nativePlayerActivity, 0));
                            PopupWindow window = (PopupWindow) popup.first;
                            List views = (List) popup.second;
                            nativePlayerActivity.qualityPopup = window;
                            window.setOnDismissListener(new PlayerDismissListener(nativePlayerActivity, 0));
                            String title = nativePlayerActivity.getString(R.string.player_control_quality);
                            UtilsKt.checkNotNullParam("getString(...)", title);
                            nativePlayerActivity.showPopup(window, title);
                            ((TextView) views.get(selected)).requestFocus();
                        }
                    }
                } else {
                    PopupWindow shownPopup = nativePlayerActivity.qualityPopup;
                    if (shownPopup != null) {
                        shownPopup.dismiss();
                    }
                }
                return MediaHelper.UNIT;
            }
            case 28: {
                WeakReference reference = NativePlayerActivity.instanceRef;
                nativePlayerActivity.openEpisodePanel();
                return MediaHelper.UNIT;
            }
            default: {
                WeakReference reference = NativePlayerActivity.instanceRef;
                nativePlayerActivity.openMorePanel();
                return MediaHelper.UNIT;
            }
        }
    }
}
