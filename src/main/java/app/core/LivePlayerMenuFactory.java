/*
 * Maps a small integer kind to one callback of LivePlayerActivity, so one class can be passed
 * wherever an ItemSource is expected. Case 2 shows the pattern: it builds the DanmakuInputPanel
 * and gives it further instances of this class as getters (kinds 24, 25) and an action (kind 26).
 * Most menu kinds read current state from the activity and AppPrefs and fill activity.sidePanel
 * with CommentItem rows. Each row carries a task (QualityTask, LivePlayerSettingTask,
 * DanmakuSettingApplier or another instance of this class) to run when it is picked. Toggle kinds
 * flip a stored preference and call refreshItems so the open panel's check marks follow; every
 * panel step is skipped while sidePanel is null.
 */
package app.core;

import android.os.Handler;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.elvetix.bt.BTApp;
import com.elvetix.bt.LivePlayerActivity;
import com.elvetix.bt.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

/**
 * One class serving as many callbacks. kind picks the branch in invoke(). Kinds 0–3, 24 and 25
 * return a value. The others perform an action and return MediaHelper.UNIT. Any kind not listed falls
 * to default.
 */
public final class LivePlayerMenuFactory implements ItemSource {
    /**
     * Fixed at construction; values outside 0–27 run the default branch, which schedules hiding
     * the controls.
     */
    public final int kind;
    /**
     * The activity whose fields and methods every branch reads or changes.
     */
    public final LivePlayerActivity activity;

    public LivePlayerMenuFactory(int kind, LivePlayerActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    /**
     * Nothing is cached between calls; each menu is rebuilt from the activity's state at the
     * moment of the call.
     */
    @Override
    public final Object invoke() {
        Object num;
        switch (this.kind) {
            case 0: {
                LivePlayerActivity activity = this.activity;
                int defaultMode = LivePlayerActivity.DEFAULT_MODE;
                // The banner is added on top of the activity's content FrameLayout before it is
                // returned, so the caller gets a view that is already attached.
                BannerView curtainView = new BannerView(activity);
                ((FrameLayout) activity.findViewById(android.R.id.content)).addView(curtainView, LayoutParamsFactory.createLayoutParams(activity));
                return curtainView;
            }
            case 1: {
                LivePlayerActivity activity = this.activity;
                int defaultMode2 = LivePlayerActivity.DEFAULT_MODE;
                // A new overlay is made on every call and is not attached here.
                return new LogOverlay(activity);
            }
            case 2: {
                LivePlayerActivity dependencies = this.activity;
                ExecutorService instance = dependencies.executor;
                // Throws before anything is built if the activity has no executor.
                UtilsKt.checkNotNullParam("bgExecutor", instance);
                // Kinds 24 and 25 read accentColor and danmakuView when they are invoked, not now,
                // so the panel sees the values current at that time.
                LivePlayerMenuFactory accentSource = new LivePlayerMenuFactory(24, dependencies);
                LivePlayerMenuFactory danmakuViewSource = new LivePlayerMenuFactory(25, dependencies);
                LivePlayerListener listener = new LivePlayerListener(dependencies);
                LivePlayerMenuFactory showControlsAction = new LivePlayerMenuFactory(26, dependencies);
                return new DanmakuInputPanel(dependencies, instance, accentSource, danmakuViewSource, listener, showControlsAction);
            }
            case 3: {
                LivePlayerActivity activity = this.activity;
                int defaultMode4 = LivePlayerActivity.DEFAULT_MODE;
                // Display density, boxed as a Float for the Object return type.
                return Float.valueOf(activity.getResources().getDisplayMetrics().density);
            }
            case 4: {
                LivePlayerActivity activity = this.activity;
                // Finds the position of currentQn among the quality options, with -1 when absent;
                // e.g. options with qn [10000, 400, 250] and currentQn 400 give 1.
                int bitrateKey = activity.currentQn;
                ArrayList opts = activity.qualities;
                int inx = 0;
                Iterator it = opts.iterator();
                while (true) {
                    if (it.hasNext()) {
                        if (((LiveQuality) it.next()).qualityNumber == bitrateKey) {
                            num = Integer.valueOf(inx);
                            break;
                        }
                        inx++;
                    } else {
                        num = -1;
                        break;
                    }
                }
                int selectedIndex = ((Integer) num).intValue();
                // A missing current quality (-1) is clamped to 0, so the index passed to the panel
                // is never negative.
                if (selectedIndex < 0) {
                    selectedIndex = 0;
                }
                CommentPanel qualityPanel = activity.sidePanel;
                if (qualityPanel != null) {
                    String title = activity.getString(R.string.live_player_quality_title);
                    UtilsKt.checkNotNullParam("getString(...)", title);
                    ArrayList<LiveQuality> availableOpts = opts;
                    ArrayList qualityItems = new ArrayList(CollectionUtils.collectionSizeOrDefault(availableOpts, 10));
                    Iterator it2 = ((Iterable) opts).iterator();
                    while (it2.hasNext()) {
                        LiveQuality bitrateDef = (LiveQuality) it2.next();
                        // Each row's id is "q_" plus its quality number, and the row is checked
                        // when that number equals the current one. QualityTask also receives the
                        // current number.
                        qualityItems.add(new CommentItem("q_" + bitrateDef.qualityNumber, bitrateDef.description, null, 0, bitrateDef.qualityNumber == bitrateKey, null, null, 0, 0, null, new QualityTask(activity, bitrateDef, bitrateKey, 0), 4060));
                    }
                    CommentPanel.setItems(qualityPanel, title, qualityItems, selectedIndex, null, 8);
                }
                return MediaHelper.UNIT;
            }
            case 5: {
                LivePlayerActivity activity = this.activity;
                CommentPanel codecPanel = activity.sidePanel;
                if (codecPanel != null) {
                    String title2 = activity.getString(R.string.live_player_codec_title);
                    UtilsKt.checkNotNullParam("getString(...)", title2);
                    AppPrefs instance2 = AppPrefs.INSTANCE;
                    // A missing or null preference is treated as "", which means automatic codec
                    // choice; the lowercasing lets "AVC" match "avc".
                    String p = AppPrefs.getStringPref("live_preferred_codec", "");
                    if (p == null) {
                        p = "";
                    }
                    String preferred = p.toLowerCase(Locale.ROOT);
                    UtilsKt.checkNotNullParam("toLowerCase(...)", preferred);
                    String autoLabel = activity.getString(R.string.live_player_codec_auto);
                    UtilsKt.checkNotNullParam("getString(...)", autoLabel);
                    LivePlayerMenuFactory autoAction = new LivePlayerMenuFactory(21, activity);
                    LivePlayerMenuFactory hevcAction = new LivePlayerMenuFactory(23, activity);
                    List items2 = ListUtils.listOf(
                            new CommentItem("codec_auto", autoLabel, null, 0, preferred.length() == 0, null, null, 0, 0, null, autoAction, 4060),
                            new CommentItem("codec_avc", "H.264", null, 0, preferred.equals("avc"), null, null, 0, 0, null, new LivePlayerMenuFactory(22, activity), 4060),
                            new CommentItem("codec_hevc", "H.265", null, 0, preferred.equals("hevc"), null, null, 0, 0, null, hevcAction, 4060)
                    );
                    // The preference is read again to choose the index given to setItems: "avc"
                    // maps to 1, "hevc" to 2, and any other value to 0. A value such as "vp9"
                    // therefore checks no row but still passes 0.
                    String codecPref = AppPrefs.getStringPref("live_preferred_codec", "");
                    String lowerCase = (codecPref != null ? codecPref : "").toLowerCase(Locale.ROOT);
                    UtilsKt.checkNotNullParam("toLowerCase(...)", lowerCase);
                    CommentPanel.setItems(codecPanel, title2, items2, lowerCase.equals("avc") ? 1 : lowerCase.equals("hevc") ? 2 : 0, null, 8);
                }
                return MediaHelper.UNIT;
            }
            case 6: {
                LivePlayerActivity activity = this.activity;
                ArrayList lines = activity.lines;
                // With zero or one line there is nothing to switch to, so only a toast is shown.
                if (lines.size() <= 1) {
                    Toast.makeText(activity, activity.getString(R.string.live_player_single_line), Toast.LENGTH_SHORT).show();
                } else {
                    CommentPanel linePanel = activity.sidePanel;
                    if (linePanel != null) {
                        String title3 = activity.getString(R.string.live_player_line_title);
                        UtilsKt.checkNotNullParam("getString(...)", title3);
                        ArrayList<LiveLine> availableLines = lines;
                        ArrayList lineItems = new ArrayList(CollectionUtils.collectionSizeOrDefault(availableLines, 10));
                        int itemInx2 = 0;
                        for (Object obj : (Iterable) lines) {
                            int inx3 = itemInx2 + 1;
                            // The counter goes negative only after int overflow, and then the
                            // helper throws.
                            if (itemInx2 < 0) {
                                UtilsKt.throwIndexOverflow();
                                throw null;
                            }
                            LiveLine liveLine = (LiveLine) obj;
                            // Row ids are "line_" plus the position, and the row at
                            // currentLineIndex is checked. LivePlayerSettingTask mode 0 receives
                            // that position.
                            lineItems.add(new CommentItem("line_" + itemInx2, liveLine.name, null, 0, itemInx2 == activity.currentLineIndex, null, null, 0, 0, null, new LivePlayerSettingTask(activity, itemInx2, 0), 4060));
                            itemInx2 = inx3;
                        }
                        CommentPanel.setItems(linePanel, title3, lineItems, activity.currentLineIndex, null, 8);
                    }
                }
                return MediaHelper.UNIT;
            }
            case 7: {
                LivePlayerActivity activity = this.activity;
                CommentPanel settingsPanel = activity.sidePanel;
                if (settingsPanel != null) {
                    String title4 = activity.getString(R.string.live_player_danmaku_settings);
                    UtilsKt.checkNotNullParam("getString(...)", title4);
                    // The danmaku settings menu comes from buildDanmakuMenu, and its toggles
                    // (kinds 10, 11, 17–20) refresh the same panel.
                    CommentPanel.setItems(settingsPanel, title4, activity.buildDanmakuMenu(), 0, null, 12);
                }
                return MediaHelper.UNIT;
            }
            case 8: {
                LivePlayerActivity activity = this.activity;
                int defaultMode5 = LivePlayerActivity.DEFAULT_MODE;
                AppPrefs instance3 = AppPrefs.INSTANCE;
                // Default false, so the first toggle on a fresh install turns high bitrate on.
                boolean highBitrate = AppPrefs.getBoolPref("live_high_bitrate", false);
                AppPrefs.putBoolPref("live_high_bitrate", !highBitrate);
                CommentPanel liveSettingsPanel = activity.sidePanel;
                if (liveSettingsPanel != null) {
                    liveSettingsPanel.refreshItems(activity.buildSettingsMenu());
                }
                Toast.makeText(activity, activity.getString(R.string.live_player_refreshing), Toast.LENGTH_SHORT).show();
                // The stream is reloaded after the preference is written and the settings panel
                // refreshed.
                LivePlayerActivity.loadStream(activity, null, null, 3);
                return MediaHelper.UNIT;
            }
            case 9: {
                LivePlayerActivity activity = this.activity;
                int defaultMode6 = LivePlayerActivity.DEFAULT_MODE;
                AppPrefs instance4 = AppPrefs.INSTANCE;
                boolean showStats = AppPrefs.getBoolPref("live_show_stats", false);
                AppPrefs.putBoolPref("live_show_stats", !showStats);
                CommentPanel statsPanel = activity.sidePanel;
                if (statsPanel != null) {
                    statsPanel.refreshItems(activity.buildSettingsMenu());
                }
                activity.updateStatsDisplay();
                // Besides the panel refresh, the stats display is updated and the info ticker
                // rescheduled at once.
                activity.scheduleInfoTicker();
                return MediaHelper.UNIT;
            }
            case 10: {
                LivePlayerActivity activity = this.activity;
                // The in-memory flag is flipped first, then persisted and applied, so
                // applyDanmakuSettings sees the new value.
                activity.danmakuEnabled = !activity.danmakuEnabled;
                AppPrefs instance5 = AppPrefs.INSTANCE;
                AppPrefs.putBoolPref("danmaku_enabled", activity.danmakuEnabled);
                activity.applyDanmakuSettings();
                CommentPanel danmakuPanel = activity.sidePanel;
                if (danmakuPanel != null) {
                    danmakuPanel.refreshItems(activity.buildDanmakuMenu());
                }
                return MediaHelper.UNIT;
            }
            case 11: {
                LivePlayerActivity activity = this.activity;
                int defaultMode7 = LivePlayerActivity.DEFAULT_MODE;
                AppPrefs instance6 = AppPrefs.INSTANCE;
                // Default true, so an unset preference becomes false on the first toggle.
                boolean showGuard = AppPrefs.getBoolPref("live_show_guard", true);
                AppPrefs.putBoolPref("live_show_guard", !showGuard);
                CommentPanel guardPanel = activity.sidePanel;
                if (guardPanel != null) {
                    guardPanel.refreshItems(activity.buildDanmakuMenu());
                }
                return MediaHelper.UNIT;
            }
            case 12: {
                LivePlayerActivity activity = this.activity;
                CommentPanel opacityPanel = activity.sidePanel;
                if (opacityPanel != null) {
                    String opacityTitle = activity.getString(R.string.live_player_danmaku_opacity);
                    UtilsKt.checkNotNullParam("getString(...)", opacityTitle);
                    ArrayList opacitySteps = new ArrayList(AppPrefs.opacitySteps.length);
                    for (double v : AppPrefs.opacitySteps) {
                        // Each step becomes a whole percent, e.g. 0.25 becomes 25.
                        opacitySteps.add(Integer.valueOf((int) Math.round(100 * v)));
                    }
                    List percents = (List) opacitySteps;
                    // Truncated, not rounded, e.g. 0.72 becomes 72.
                    int currentPercent = (int) (activity.danmakuOpacity * 100);
                    ArrayList opacityItems = new ArrayList(CollectionUtils.collectionSizeOrDefault(percents, 10));
                    Iterator it3 = ((Iterable) percents).iterator();
                    while (it3.hasNext()) {
                        int percent = ((Number) it3.next()).intValue();
                        // Any step within 5 points of the current percent is checked; e.g. 72
                        // checks 70. With steps closer than 10 apart, two rows can be checked at
                        // once. LivePlayerSettingTask mode 1 receives the percent.
                        opacityItems.add(new CommentItem("opacity_" + percent, percent + "%", null, 0, Math.abs(percent - currentPercent) < 5, null, null, 0, 0, null, new LivePlayerSettingTask(activity, percent, 1), 4060));
                    }
                    CommentPanel.setItems(opacityPanel, opacityTitle, opacityItems, 0, null, 12);
                }
                return MediaHelper.UNIT;
            }
            case 13: {
                LivePlayerActivity activity = this.activity;
                CommentPanel fontSizePanel = activity.sidePanel;
                if (fontSizePanel != null) {
                    String fontTitle = activity.getString(R.string.live_player_danmaku_font_size);
                    UtilsKt.checkNotNullParam("getString(...)", fontTitle);
                    List sizes = ArrayUtils.asList(AppPrefs.fontSizeSteps);
                    Object emptyRange = IntRange.EMPTY;
                    // Labels are just positions counted from 1, "1" through the number of sizes.
                    IntSequence labelRange = new IntRange(1, sizes.size());
                    ArrayList labelList = new ArrayList(CollectionUtils.collectionSizeOrDefault(labelRange, 10));
                    Iterator labels = labelRange.iterator();
                    while (((IntIterator) labels).hasNext) {
                        labelList.add(String.valueOf(((IntIterator) labels).nextInt()));
                    }
                    // Index of the size closest to the current font size
                    Object targetIdxValue = null;
                    IntIterator indexIterator = (IntIterator) UiHelper.indices(sizes).iterator();
                    // An empty list leaves the index null, and a single entry is chosen with no
                    // comparison.
                    if (indexIterator.hasNext) {
                        targetIdxValue = indexIterator.next();
                        if (indexIterator.hasNext) {
                            double targetValue = Math.abs(((Number) sizes.get(((Number) targetIdxValue).intValue())).doubleValue() - activity.danmakuFontSize);
                            do {
                                Object candidate = indexIterator.next();
                                double diff = Math.abs(((Number) sizes.get(((Number) candidate).intValue())).doubleValue() - activity.danmakuFontSize);
                                // The strict comparison keeps the earlier index when two distances
                                // are equal; e.g. sizes [0.8, 1.0, 1.2] with current 1.05 give
                                // distances 0.25, 0.05, 0.15 and pick 1.
                                if (Double.compare(targetValue, diff) > 0) {
                                    targetIdxValue = candidate;
                                    targetValue = diff;
                                }
                            } while (indexIterator.hasNext);
                        }
                    }
                    Integer targetIdx = (Integer) targetIdxValue;
                    int defaultIdx = targetIdx != null ? targetIdx.intValue() : 2;
                    IntSequence sizeIndices = UiHelper.indices(sizes);
                    ArrayList fontItems = new ArrayList(CollectionUtils.collectionSizeOrDefault(sizeIndices, 10));
                    Iterator it4 = sizeIndices.iterator();
                    while (((IntIterator) it4).hasNext) {
                        int index2 = ((Number) ((IntIterator) it4).next()).intValue();
                        // The checked row is the nearest size, but setItems below is given 0
                        // either way. DanmakuSettingApplier mode 0 gets the whole list plus the
                        // row's index.
                        fontItems.add(new CommentItem("fontsize_" + index2, (String) labelList.get(index2), null, 0, index2 == defaultIdx, null, null, 0, 0, null, new DanmakuSettingApplier(activity, sizes, index2, 0), 4060));
                    }
                    CommentPanel.setItems(fontSizePanel, fontTitle, fontItems, 0, null, 12);
                }
                return MediaHelper.UNIT;
            }
            case 14: {
                LivePlayerActivity activity = this.activity;
                CommentPanel areaPanel = activity.sidePanel;
                if (areaPanel != null) {
                    String areaTitle = activity.getString(R.string.live_player_danmaku_screen_area);
                    UtilsKt.checkNotNullParam("getString(...)", areaTitle);
                    AppPrefs instance7 = AppPrefs.INSTANCE;
                    List areas = ArrayUtils.asList(AppPrefs.alphaSteps);
                    // Labels are matched to steps by position, so fractionLabels must return at
                    // least as many entries as alphaSteps has, or the lookup below throws
                    // ArrayIndexOutOfBoundsException.
                    String[] areaLabels = AppPrefs.fractionLabels();
                    // Index of the area closest to the current screen area
                    Object targetIdxValue2 = null;
                    IntIterator areaIndexIterator = (IntIterator) UiHelper.indices(areas).iterator();
                    if (areaIndexIterator.hasNext) {
                        targetIdxValue2 = areaIndexIterator.next();
                        if (areaIndexIterator.hasNext) {
                            // The same nearest-value search as the font sizes, measured against
                            // danmakuArea; ties keep the earlier index, and the fallback is 1.
                            double targetValue2 = Math.abs(((Number) areas.get(((Number) targetIdxValue2).intValue())).doubleValue() - activity.danmakuArea);
                            do {
                                Object candidate = areaIndexIterator.next();
                                double diff2 = Math.abs(((Number) areas.get(((Number) candidate).intValue())).doubleValue() - activity.danmakuArea);
                                if (Double.compare(targetValue2, diff2) > 0) {
                                    targetIdxValue2 = candidate;
                                    targetValue2 = diff2;
                                }
                            } while (areaIndexIterator.hasNext);
                        }
                    }
                    Integer targetIdx2 = (Integer) targetIdxValue2;
                    int defaultIdx2 = targetIdx2 != null ? targetIdx2.intValue() : 1;
                    IntSequence areaIndices = UiHelper.indices(areas);
                    ArrayList areaItems = new ArrayList(CollectionUtils.collectionSizeOrDefault(areaIndices, 10));
                    Iterator it5 = areaIndices.iterator();
                    while (((IntIterator) it5).hasNext) {
                        int index4 = ((Number) ((IntIterator) it5).next()).intValue();
                        String areaLabel = areaLabels[index4];
                        UtilsKt.checkNotNullParam("get(...)", areaLabel);
                        // DanmakuSettingApplier mode 1 gets the area list and the row's index.
                        areaItems.add(new CommentItem("area_" + index4, areaLabel, null, 0, index4 == defaultIdx2, null, null, 0, 0, null, new DanmakuSettingApplier(activity, areas, index4, 1), 4060));
                    }
                    CommentPanel.setItems(areaPanel, areaTitle, areaItems, 0, null, 12);
                }
                return MediaHelper.UNIT;
            }
            case 15: {
                LivePlayerActivity activity = this.activity;
                CommentPanel speedPanel = activity.sidePanel;
                if (speedPanel != null) {
                    String speedTitle = activity.getString(R.string.live_player_danmaku_speed);
                    UtilsKt.checkNotNullParam("getString(...)", speedTitle);
                    List speeds = ArrayUtils.asList(AppPrefs.danmakuSpeedSteps);
                    // There are five labels indexed by position, so danmakuSpeedSteps must have at
                    // most five entries or the lookup below throws IndexOutOfBoundsException.
                    List speedLabels = ListUtils.listOf(
                            activity.getString(R.string.live_player_danmaku_speed_very_slow),
                            activity.getString(R.string.live_player_danmaku_speed_slow),
                            activity.getString(R.string.live_player_danmaku_speed_normal),
                            activity.getString(R.string.live_player_danmaku_speed_fast),
                            activity.getString(R.string.live_player_danmaku_speed_very_fast)
                    );
                    // Index of the speed closest to the current danmaku speed
                    Object speedIdxValue = null;
                    IntIterator speedIndexIterator = (IntIterator) UiHelper.indices(speeds).iterator();
                    if (speedIndexIterator.hasNext) {
                        speedIdxValue = speedIndexIterator.next();
                        if (speedIndexIterator.hasNext) {
                            // The nearest step is measured against danmakuDuration, so the steps
                            // are in the same unit as that field; ties keep the earlier index.
                            double speedDiff = Math.abs(((Number) speeds.get(((Number) speedIdxValue).intValue())).doubleValue() - activity.danmakuDuration);
                            do {
                                Object candidate = speedIndexIterator.next();
                                double diff3 = Math.abs(((Number) speeds.get(((Number) candidate).intValue())).doubleValue() - activity.danmakuDuration);
                                if (Double.compare(speedDiff, diff3) > 0) {
                                    speedDiff = diff3;
                                    speedIdxValue = candidate;
                                }
                            } while (speedIndexIterator.hasNext);
                        }
                    }
                    Integer speedIdxNullable = (Integer) speedIdxValue;
                    int speedIdx = speedIdxNullable != null ? speedIdxNullable.intValue() : 2;
                    IntSequence speedIndices = UiHelper.indices(speeds);
                    ArrayList speedItems = new ArrayList(CollectionUtils.collectionSizeOrDefault(speedIndices, 10));
                    Iterator it6 = speedIndices.iterator();
                    while (((IntIterator) it6).hasNext) {
                        int index6 = ((Number) ((IntIterator) it6).next()).intValue();
                        // DanmakuSettingApplier mode 2 gets the speed list and the row's index.
                        speedItems.add(new CommentItem("speed_" + index6, (String) speedLabels.get(index6), null, 0, index6 == speedIdx, null, null, 0, 0, null, new DanmakuSettingApplier(activity, speeds, index6, 2), 4060));
                    }
                    CommentPanel.setItems(speedPanel, speedTitle, speedItems, 0, null, 12);
                }
                return MediaHelper.UNIT;
            }
            case 16: {
                LivePlayerActivity activity = this.activity;
                int defaultMode8 = LivePlayerActivity.DEFAULT_MODE;
                Iterable qualityLevels = ArrayUtils.asIterable(AppPrefs.qualityFilterLevels);
                List filterLabels = activity.getQualityFilterLabels();
                int activeFilterIdx = activity.qualityFilterLevel;
                CommentPanel filterPanel = activity.sidePanel;
                if (filterPanel != null) {
                    String filterTitle = activity.getString(R.string.live_player_danmaku_quality_filter);
                    UtilsKt.checkNotNullParam("getString(...)", filterTitle);
                    ArrayList filterItems = new ArrayList(CollectionUtils.collectionSizeOrDefault(qualityLevels, 10));
                    int filterInx = 0;
                    Iterator it7 = qualityLevels.iterator();
                    while (it7.hasNext()) {
                        Object next5 = it7.next();
                        int inx3 = filterInx + 1;
                        if (filterInx < 0) {
                            UtilsKt.throwIndexOverflow();
                            throw null;
                        }
                        // The label is taken by position, but the check mark and the task use the
                        // level value itself, compared with qualityFilterLevel.
                        int levelIdx = ((Number) next5).intValue();
                        // LivePlayerSettingTask mode 2 gets the level value, and the row id embeds
                        // that value too.
                        filterItems.add(new CommentItem("quality_filter_" + levelIdx, (String) filterLabels.get(filterInx), null, 0, levelIdx == activeFilterIdx, null, null, 0, 0, null, new LivePlayerSettingTask(activity, levelIdx, 2), 4060));
                        filterInx = inx3;
                    }
                    CommentPanel.setItems(filterPanel, filterTitle, filterItems, 0, null, 12);
                }
                return MediaHelper.UNIT;
            }
            case 17: {
                LivePlayerActivity activity = this.activity;
                LivePlayerTicker dmcTask = activity.syncTicker;
                Handler mainHandler = activity.mainHandler;
                activity.danmakuSync = !activity.danmakuSync;
                AppPrefs instance8 = AppPrefs.INSTANCE;
                // The flag is persisted under the shared danmakuSyncEnabledKey before the ticker
                // is started or stopped.
                AppPrefs.putBoolPref(AppPrefs.danmakuSyncEnabledKey, activity.danmakuSync);
                if (activity.danmakuSync) {
                    // Removing before posting keeps the ticker from being queued twice when sync
                    // is turned on repeatedly.
                    mainHandler.removeCallbacks(dmcTask);
                    if (activity.danmakuSync) {
                        mainHandler.post(dmcTask);
                    }
                } else {
                    mainHandler.removeCallbacks(dmcTask);
                    // When sync is turned off, queued danmaku are dropped along with the ticker
                    // callback.
                    activity.pendingDanmaku.clear();
                }
                CommentPanel stopSyncPanel = activity.sidePanel;
                if (stopSyncPanel != null) {
                    stopSyncPanel.refreshItems(activity.buildDanmakuMenu());
                }
                return MediaHelper.UNIT;
            }
            case 18: {
                LivePlayerActivity activity = this.activity;
                int defaultMode9 = LivePlayerActivity.DEFAULT_MODE;
                AppPrefs instance9 = AppPrefs.INSTANCE;
                // Default true, so the first toggle turns emotes off.
                boolean emotesEnabled = AppPrefs.getBoolPref("live_danmaku_emotes", true);
                AppPrefs.putBoolPref("live_danmaku_emotes", !emotesEnabled);
                CommentPanel emotesPanel = activity.sidePanel;
                if (emotesPanel != null) {
                    emotesPanel.refreshItems(activity.buildDanmakuMenu());
                }
                return MediaHelper.UNIT;
            }
            case 19: {
                LivePlayerActivity activity = this.activity;
                int defaultMode10 = LivePlayerActivity.DEFAULT_MODE;
                AppPrefs instance10 = AppPrefs.INSTANCE;
                // Default false, so the first toggle turns gift display on.
                boolean showGift = AppPrefs.getBoolPref("live_show_gift", false);
                AppPrefs.putBoolPref("live_show_gift", !showGift);
                CommentPanel giftPanel = activity.sidePanel;
                if (giftPanel != null) {
                    giftPanel.refreshItems(activity.buildDanmakuMenu());
                }
                return MediaHelper.UNIT;
            }
            case 20: {
                LivePlayerActivity activity = this.activity;
                int defaultMode11 = LivePlayerActivity.DEFAULT_MODE;
                AppPrefs instance11 = AppPrefs.INSTANCE;
                // Default true, so the first toggle turns super chat display off.
                boolean showSuperChat = AppPrefs.getBoolPref("live_show_super_chat", true);
                AppPrefs.putBoolPref("live_show_super_chat", !showSuperChat);
                CommentPanel superChatPanel = activity.sidePanel;
                if (superChatPanel != null) {
                    superChatPanel.refreshItems(activity.buildDanmakuMenu());
                }
                return MediaHelper.UNIT;
            }
            case 21: {
                LivePlayerActivity activity = this.activity;
                // The empty string stores the automatic choice; the codec menu (kind 5) treats ""
                // as Auto.
                LivePlayerActivity.setPreferredCodec(activity, "");
                return MediaHelper.UNIT;
            }
            case 22: {
                LivePlayerActivity activity = this.activity;
                LivePlayerActivity.setPreferredCodec(activity, "avc");
                return MediaHelper.UNIT;
            }
            case 23: {
                LivePlayerActivity activity = this.activity;
                LivePlayerActivity.setPreferredCodec(activity, "hevc");
                return MediaHelper.UNIT;
            }
            case 24: {
                // Read at call time, which lets the input panel from case 2 get the current accent
                // color.
                return this.activity.accentColor;
            }
            case 25: {
                // Returns whatever danmakuView the activity holds at the moment of the call.
                return this.activity.danmakuView;
            }
            case 26: {
                LivePlayerActivity activity = this.activity;
                int defaultMode12 = LivePlayerActivity.DEFAULT_MODE;
                // The input panel from case 2 uses this kind as its action for showing the
                // controls.
                activity.showControls();
                return MediaHelper.UNIT;
            }
            case 27: {
                LivePlayerActivity activity = this.activity;
                int defaultMode13 = LivePlayerActivity.DEFAULT_MODE;
                BTApp app = BTApp.instance;
                // Hands the activity to MediaUtils.releaseActivityHelper.
                MediaUtils.releaseActivityHelper(activity);
                return MediaHelper.UNIT;
            }
            default: {
                LivePlayerActivity activity = this.activity;
                int defaultMode14 = LivePlayerActivity.DEFAULT_MODE;
                // Covers every kind not matched above.
                activity.scheduleHideControls();
                return MediaHelper.UNIT;
            }
        }
    }
}
