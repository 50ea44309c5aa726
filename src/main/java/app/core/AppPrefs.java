/*
 * Keeps the app's settings in one SharedPreferences file and exposes them as typed static getters
 * and setters, together with the id lists, option arrays and key groups that settings screens and
 * backup export use. init must run first. Until it sets prefs, reads fall back to their defaults
 * (string reads return null) and writes are dropped. putIntPref, putLongPref and putDoublePref all
 * write longs, lists are written as a prefixed JSON array and maps as a JSON object string, so
 * each key must be read with the matching getter. Many getters clamp, snap or filter stored values
 * against the arrays built in the static block, and several migrate an older key the first time
 * they are read.
 */
package app.core;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most members are static. The instance methods are reached through INSTANCE, which also serves as
 * the monitor for rewriting local history.
 */
public final class AppPrefs {

    /**
     * Assigned once by init and null before that. Every accessor checks it, so calls made earlier
     * return defaults or do nothing instead of throwing.
     */
    public static SharedPreferences prefs;

    public static volatile Set<Long> seenAidsCache;

    /**
     * Singleton used to call the history instance methods. recordHistory and removeHistory also
     * hold its monitor while they rewrite a local_history_v1_ key.
     */
    public static final AppPrefs INSTANCE;

    /**
     * Allowed seek steps in seconds. seekStepSeconds returns 10 for any stored value not in this
     * array.
     */
    public static final int[] seekStepOptions;

    /**
     * Maps each PrefCategory to the insertion-ordered set of keys passed to registerKey.
     * withCategoryKeys appends these sets to the group lists when exportableKeys builds the export
     * set.
     */
    public static final LinkedHashMap categoryKeys;

    /**
     * Pairs each theme color value with its darker variant. darkenColor looks a color up here
     * first and computes a darker shade only for colors that are not listed. The ten keys are the
     * same values that themeColorLabels names.
     */
    public static final Object themeColors;

    /**
     * Built in the static block from 0.7 to 1.3 in tenths, each multiplied by 0.9, so the array
     * runs from 0.63 to 1.1700000000000002. appFontScale clamps to these same two ends.
     */
    public static final double[] speedSteps;

    public static final String portraitQualityKey;

    public static final String liveLastQnKey;

    public static final String audioQualityKey;

    public static final String volumeNormalizationKey;

    public static final String touchTapActionsKey;

    public static final String playerKeyLocksKey;

    public static final String touchGestureLocksKey;

    public static final String customKeyBindingsKey;

    public static final String customKeyNamesKey;

    public static final String seekStepSecondsKey;

    public static final String showPauseIndicatorKey;

    /**
     * Three fractions that sidePanelWidth uses as the allowed panel widths. speedPresetLabels
     * holds the matching text at the same index.
     */
    public static final double[] speedPresets;

    public static final String[] speedPresetLabels;

    /**
     * Tenths from 0.1 to 1.0. danmakuOpacity clamps to the same two ends.
     */
    public static final double[] opacitySteps;

    public static final double[] fontSizeSteps;

    /**
     * Eighths from 0.125 to 1.0. danmakuArea snaps the stored area to the closest of these, and
     * fractionLabels gives the matching 1/8 to 8/8 text by index.
     */
    public static final double[] alphaSteps;

    /**
     * Listed from 20 down to 4. danmakuSpeed clamps stored values to the same 4 to 20 range.
     */
    public static final double[] danmakuSpeedSteps;

    public static final String danmakuSyncSpeedKey;

    public static final String danmakuQualityFilterKey;

    /**
     * Levels 0 to 5, the same range that danmakuQualityFilterLevel clamps to.
     */
    public static final int[] qualityFilterLevels;

    public static final String danmakuQualityDumpKey;

    public static final String danmakuSyncEnabledKey;

    public static final double[] danmakuFontSizeOptions;

    public static final String subtitleColorKey;

    public static final String subtitleColor2Key;

    public static final String subtitlePositionKey;

    public static final String subtitlePosition2Key;

    public static final String subtitleBgOpacityKey;

    public static final String subtitleBgOpacity2Key;

    /**
     * Eight color values, one for each entry of subtitleColorLabels, in the same order.
     */
    public static final int[] subtitleColorValues;

    /**
     * Used as the upper bound of subtitlePosition's clamp, so positions run from 0 to 6. This
     * matches the seven entries of subtitlePositionLabels, where index 6 is the custom position.
     */
    public static final int subtitlePositionCount;

    public static final String subtitleCustomXKey;

    public static final String subtitleCustomYKey;

    public static final String subtitleCustomX2Key;

    public static final String subtitleCustomY2Key;

    /**
     * Assigned the very same array object as opacitySteps, so a write into either array is seen
     * through both fields.
     */
    public static final double[] subtitleOpacitySteps;

    public static final String subtitleFadeKey;

    /**
     * Destinations that shouldAutoRefresh has already allowed. It is static and nothing in this
     * class removes from it, so each destination is allowed once per process.
     */
    public static final LinkedHashSet refreshedDestinations;

    public static final List categoryIds;

    /**
     * Home categories enabled when no enabled_categories list is saved. Every entry is also in
     * categoryIds.
     */
    public static final Set defaultCategories;

    public static final List videoTabIds;

    public static final List galleryTabIds;

    public static final List columnTabIds;

    public static final List miscTabIds;

    public static final List timelineIds;

    public static final List profileTabIds;

    /**
     * Profile tabs enabled when enabled_profile_tabs is not saved; only likes.
     */
    public static final Set defaultProfileTabs;

    public static final List sidebarIds;

    /**
     * Sidebar ids that enabledSidebar always adds back, whatever list is saved.
     */
    public static final Set fixedSidebarIds;

    public static final List videoDetailActionIds;

    public static final List cardOptionIds;

    public static final Set defaultCardOptions;

    /**
     * Maps each live tab id to a number. liveTabIdMap adds following as -1 and recommended as 0 to
     * these entries.
     */
    public static final Object themeEntries;

    public static final List liveTabIds;

    /**
     * Live tabs enabled when neither enabled_live_tabs nor the older enabled_live_categories is
     * saved, together with following and recommended. help_play and shopping are not in this set.
     */
    public static final Set liveCategoryIds;

    /**
     * following and recommended followed by the 13 liveTabIds. These 15 ids are the ones
     * enabledLiveTabs and liveTabOrder accept from a saved list.
     */
    public static final ArrayList liveTabDefaults;

    /**
     * Default bar order of the 20 control ids 0 to 19. getPlayerControlOrder reinserts each
     * missing id at its index in this list.
     */
    public static final List defaultPlayerControlOrder;

    /**
     * Controls that are on by default. enabledPlayerControls flips membership for every id in the
     * saved toggle list.
     */
    public static final Set playerControlIds;

    /**
     * Every id of defaultPlayerControlOrder as a set. Saved order and toggle lists are filtered
     * against it, so unknown ids are dropped.
     */
    public static final Set playerControlSet;

    /**
     * Allowed image cache caps in MB. imageCacheCapMb returns 40 for any stored value not listed.
     */
    public static final int[] imageCacheCapOptions;

    public static final double[] playbackRateOptions;

    public static final int[] bitrateOptions;

    public static final String trackHeightMultiplierKey;

    public static final double[] strokeWidthOptions;

    public static final int[] offsetSteps;

    /**
     * episodeMinUsableHeightDp clamps to the smallest and largest of these values, 160 and 300,
     * rather than snapping to a listed value.
     */
    public static final int[] episodeHeightOptions;

    public static final double[] contrastSteps;

    /**
     * One of five key groups for backup. exportableKeys unions the five groups and hiddenKeys,
     * then removes nonExportKeys.
     */
    public static final List playerSettingKeys;

    public static final List danmakuSettingKeys;

    public static final List interfaceSettingKeys;

    public static final List otherSettingKeys;

    public static final List developerSettingKeys;

    /**
     * Keys that are exported even though none of the five groups lists them.
     */
    public static final List hiddenKeys;

    /**
     * Key prefixes that isPluginKey tests with startsWith.
     */
    public static final List pluginPrefixes;

    /**
     * Removed from exportableKeys even when a group lists them, for example hint-shown flags,
     * app-lock and kids-mode values, webdav_pass and recommend_seen_aids.
     */
    public static final Set nonExportKeys;

    static {
        INSTANCE = new AppPrefs();
        seekStepOptions = new int[]{5, 10, 15, 20, 25, 30, 60};
        // Static initializers run top to bottom, so this map must exist before the first
        // registerKey call below, which reads and fills it.
        categoryKeys = new LinkedHashMap<>();
        themeColors = MapHelpers.mapOf(new SaveResult(-8271996, -13009092), new SaveResult(-298343, -2095548),
                new SaveResult(-10177034, -15960889), new SaveResult(-4560696, -5552196),
                new SaveResult(-18611, -6070016), new SaveResult(-11677471, -15238007),
                new SaveResult(-1739917, -2609875), new SaveResult(-11684180, -13402762),
                new SaveResult(-10929, -7574784), new SaveResult(-6190977, -8033438));
        // Each base speed is multiplied by 0.9 in double arithmetic. 0.7 gives 0.63, and 1.3 gives
        // 1.1700000000000002, which is exactly the literal upper bound in appFontScale.
        double[] baseSpeeds = {0.7, 0.8, 0.9, 1.0, 1.1, 1.2, 1.3};
        ArrayList scaledSpeeds = new ArrayList<>(7);
        for (int index = 0; index < 7; index++) {
            scaledSpeeds.add(Double.valueOf(baseSpeeds[index] * 0.9));
        }
        // Unboxes the scaled list into a primitive array of the same length, in the same order.
        double[] speeds = new double[scaledSpeeds.size()];
        int size = scaledSpeeds.size();
        int index = 0;
        int target = 0;
        while (index < size) {
            Object value = scaledSpeeds.get(index);
            index++;
            speeds[target] = ((Number) value).doubleValue();
            target++;
        }
        speedSteps = speeds;
        PrefCategory playback = PrefCategory.PLAYBACK;
        // Each key is registered under PLAYBACK before its constant is assigned. This places it in
        // categoryKeys, so exportableKeys includes it even though playerSettingKeys does not list
        // it.
        registerKey("preferred_portrait_quality", playback);
        portraitQualityKey = "preferred_portrait_quality";
        registerKey("live_last_qn", playback);
        liveLastQnKey = "live_last_qn";
        registerKey("preferred_audio_quality", playback);
        audioQualityKey = "preferred_audio_quality";
        registerKey("volume_normalization_mode", playback);
        volumeNormalizationKey = "volume_normalization_mode";
        registerKey("touch_tap_actions", playback);
        touchTapActionsKey = "touch_tap_actions";
        registerKey("player_key_locks", playback);
        playerKeyLocksKey = "player_key_locks";
        registerKey("touch_gesture_locks", playback);
        touchGestureLocksKey = "touch_gesture_locks";
        registerKey("custom_key_bindings", playback);
        customKeyBindingsKey = "custom_key_bindings";
        registerKey("custom_key_names", playback);
        customKeyNamesKey = "custom_key_names";
        registerKey("seek_step_seconds", playback);
        seekStepSecondsKey = "seek_step_seconds";
        registerKey("show_pause_indicator", playback);
        showPauseIndicatorKey = "show_pause_indicator";
        speedPresets = new double[]{0.25, 0.33, 0.5};
        speedPresetLabels = new String[]{"1/4", "1/3", "1/2"};
        opacitySteps = new double[]{0.1, 0.2, 0.3, 0.4, 0.5, 0.6, 0.7, 0.8, 0.9, 1.0};
        fontSizeSteps = new double[]{12.0, 16.0, 20.0, 24.0, 28.0, 32.0, 36.0, 40.0};
        alphaSteps = new double[]{0.125, 0.25, 0.375, 0.5, 0.625, 0.75, 0.875, 1.0};
        danmakuSpeedSteps = new double[]{20.0, 15.0, 10.0, 7.0, 4.0};
        PrefCategory danmaku = PrefCategory.DANMAKU;
        // The danmaku and subtitle keys below are registered under DANMAKU, so they are exported
        // with the danmaku group.
        registerKey("danmaku_sync_playback_speed", danmaku);
        danmakuSyncSpeedKey = "danmaku_sync_playback_speed";
        registerKey("danmaku_quality_filter_level", danmaku);
        danmakuQualityFilterKey = "danmaku_quality_filter_level";
        qualityFilterLevels = new int[]{0, 1, 2, 3, 4, 5};
        registerKey("danmaku_quality_dump_enabled", danmaku);
        danmakuQualityDumpKey = "danmaku_quality_dump_enabled";
        registerKey("danmaku_sync_enabled", danmaku);
        danmakuSyncEnabledKey = "danmaku_sync_enabled";
        danmakuFontSizeOptions = new double[]{20.0, 24.0, 28.0, 34.0, 40.0};
        registerKey("subtitle_color", danmaku);
        subtitleColorKey = "subtitle_color";
        registerKey("subtitle_color_2", danmaku);
        subtitleColor2Key = "subtitle_color_2";
        registerKey("subtitle_position", danmaku);
        subtitlePositionKey = "subtitle_position";
        registerKey("subtitle_position_2", danmaku);
        subtitlePosition2Key = "subtitle_position_2";
        registerKey("subtitle_bg_opacity", danmaku);
        subtitleBgOpacityKey = "subtitle_bg_opacity";
        registerKey("subtitle_bg_opacity_2", danmaku);
        subtitleBgOpacity2Key = "subtitle_bg_opacity_2";
        subtitleColorValues = new int[]{-1, -44462, -22746, -5317, -10044566, -14235942, -12409355, -5552196};
        subtitlePositionCount = 6;
        registerKey("subtitle_custom_x", danmaku);
        subtitleCustomXKey = "subtitle_custom_x";
        registerKey("subtitle_custom_y", danmaku);
        subtitleCustomYKey = "subtitle_custom_y";
        registerKey("subtitle_custom_x_2", danmaku);
        subtitleCustomX2Key = "subtitle_custom_x_2";
        registerKey("subtitle_custom_y_2", danmaku);
        subtitleCustomY2Key = "subtitle_custom_y_2";
        // Shares the opacitySteps array rather than holding its own tenths.
        subtitleOpacitySteps = opacitySteps;
        registerKey("subtitle_fade_enabled", danmaku);
        subtitleFadeKey = "subtitle_fade_enabled";
        refreshedDestinations = new LinkedHashSet<>();
        // Every home category id in default display order. homeCategoryOrder appends any of these
        // that a saved order lacks.
        categoryIds = ListUtils.listOf(new String[]{"recommend", "popular", "weekly", "precious", "ranking",
                "music_toplist", "movie", "auto", "knowledge", "tech", "game", "douga", "dance", "food", "life", "music",
                "entertainment", "kichiku", "fashion", "information", "animal", "sports"});
        defaultCategories = AppContextHolder.setOf(new String[]{"recommend", "popular", "weekly", "movie", "auto",
                "knowledge", "tech", "game", "douga", "dance", "food", "life"});
        videoTabIds = ListUtils.listOf(new String[]{"video", "gallery", "column", "misc"});
        galleryTabIds = ListUtils.listOf(new String[]{"following", "bangumi", "drama", "favorites",
                "fav_collections", "watch_later", "local_fav", "offline_cache"});
        columnTabIds = ListUtils.listOf(new String[]{"watch", "live", "stats", "usage"});
        miscTabIds = ListUtils.listOf(new String[]{"bangumi", "guochuang", "movie", "tv", "documentary", "variety"});
        timelineIds = ListUtils.listOf(new String[]{"timeline", "recommend", "hot", "rank", "filter"});
        profileTabIds = ListUtils.listOf(new String[]{"likes", "watch_history", "live_history", "bangumi", "drama",
                "watch_later", "favorites", "fav_collections", "local_fav", "offline_cache"});
        defaultProfileTabs = AppContextHolder.singletonSet("likes");
        sidebarIds = ListUtils.listOf(new String[]{"home", "dynamic", "following", "history", "live", "pgc",
                "profile", "search", "settings"});
        fixedSidebarIds = AppContextHolder.singletonSet("settings");
        videoDetailActionIds = ListUtils.listOf(new String[]{"like", "coin", "favorite", "share", "comment",
                "download", "watch_later"});
        cardOptionIds = ListUtils.listOf(new String[]{"watch_later", "detail", "favorite", "space", "dislike"});
        defaultCardOptions = AppContextHolder.setOf(new String[]{"watch_later", "detail", "dislike"});
        themeEntries = MapHelpers.mapOf(new SaveResult("online_games", 2), new SaveResult("mobile_games", 3),
                new SaveResult("console_games", 6), new SaveResult("virtual", 9), new SaveResult("entertainment", 1),
                new SaveResult("radio", 5), new SaveResult("match", 13), new SaveResult("chat", 14),
                new SaveResult("lifestyle", 10), new SaveResult("knowledge", 11), new SaveResult("interactive", 15),
                new SaveResult("help_play", 301), new SaveResult("shopping", 300));
        liveTabIds = ListUtils.listOf(new String[]{"online_games", "mobile_games", "console_games", "virtual",
                "entertainment", "radio", "match", "chat", "lifestyle", "knowledge", "interactive", "help_play",
                "shopping"});
        liveCategoryIds = AppContextHolder.setOf(new String[]{"online_games", "mobile_games", "console_games", "virtual",
                "entertainment", "radio", "match", "chat", "lifestyle", "knowledge", "interactive"});
        // The fixed following and recommended tabs come first, then every live category.
        liveTabDefaults = CollectionUtils.plus(ListUtils.listOf(new String[]{"following", "recommended"}),
                liveTabIds);
        SetHelpers.plus(AppContextHolder.setOf(new String[]{"following", "recommended"}), liveCategoryIds);
        defaultPlayerControlOrder = ListUtils.listOf(new Integer[]{0, 16, 11, 13, 15, 14, 19, 2, 1, 4, 9, 5, 12, 3, 7, 17, 18,
                10, 6, 8});
        playerControlIds = AppContextHolder.setOf(new Integer[]{0, 1, 2, 4, 5, 9, 11, 13, 14, 7, 17, 18});
        // Gives a constant-time lookup for filtering saved control ids against all known ids.
        playerControlSet = CollectionUtils.toSet(defaultPlayerControlOrder);
        imageCacheCapOptions = new int[]{20, 40, 80, 160};
        playbackRateOptions = new double[]{1.2, 1.6, 2.0, 2.4, 3.0, 3.6, 4.2, 5.0};
        bitrateOptions = new int[]{120, 130, 140, 150, 160, 165, 170, 180, 190, 200, 210, 220};
        // Registered later than the other danmaku keys, so it comes last in the insertion-ordered
        // DANMAKU set.
        registerKey("native_danmaku_track_height_multiplier", danmaku);
        trackHeightMultiplierKey = "native_danmaku_track_height_multiplier";
        strokeWidthOptions = new double[]{1.0, 1.2, 1.4, 1.6, 1.8, 2.0, 2.2};
        offsetSteps = new int[]{0, 20, 40, 60};
        episodeHeightOptions = new int[]{160, 180, 200, 220, 240, 260, 300};
        contrastSteps = new double[]{0.3, 0.35, 0.4, 0.45, 0.5, 0.55};
        // Keys exported with the playback group. The registered PLAYBACK keys are appended to it
        // in exportableKeys.
        playerSettingKeys = ListUtils.listOf(new String[]{"playback_performance_mode", "playback_completion_action",
                "long_press_action", "long_press_action_v2", "loop_playback_enabled", "show_video_detail_before_play",
                "video_detail_hint_shown", "return_to_detail_after_play", "single_back_exit",
                "offline_cache_storage_hint_shown", "show_mini_progress", "show_pbp_curve", "show_chapter_bar",
                "show_highlight_bar", "hide_controls_on_start", "show_player_progress_time", "seek_preview_mode",
                "skip_intro_outro", "show_resume_hint", "playback_speed", "playback_speed_last",
                "per_channel_speed_map", "preferred_codec", "tunnel_mode_enabled", "tunnel_mode_hint_shown",
                "player_render_view_type", "preferred_quality", "auto_downgrade_on_stutter", "player_control_order",
                "enabled_player_controls", "player_control_toggles", "player_control_bar_size", "dpad_up_action",
                "dpad_down_action", "dpad_left_action", "dpad_right_action", "long_press_up_action",
                "long_press_down_action", "left_zone_vertical_action", "right_zone_vertical_action",
                "player_menu_key_action", "player_menu_key_action_v2", "screenshot_include_subtitle",
                "screenshot_include_danmaku", "screenshot_include_debug_overlay", "screenshot_format_quality",
                "use_hardware_decode", "buffer_max_sec", "hide_live_controls_on_start", "show_live_time_display",
                "force_software_video_decode_enabled", "software_video_decoder_url", "key_action_speed_boost"});
        danmakuSettingKeys = ListUtils.listOf(new String[]{"prefer_native_danmaku", "danmaku_enabled",
                "danmaku_pause_on_input", "danmaku_opacity", "danmaku_font_size", "danmaku_area", "danmaku_speed",
                "hide_top_danmaku", "hide_bottom_danmaku", "hide_colorful_danmaku", "hide_advanced_danmaku",
                "hide_duplicate_danmaku", "show_interactive_danmaku", "danmaku_mask_enabled",
                "native_danmaku_stroke_width", "native_danmaku_stroke_alpha_min", "animate_comment_emotes",
                "subtitle_enabled", "subtitle_font_size", "subtitle_font_size_2", "live_danmaku_emotes",
                "live_show_gift", "live_show_super_chat", "live_show_guard"});
        interfaceSettingKeys = ListUtils.listOf(new String[]{"tab_switch_policy", "auto_refresh_on_launch",
                "default_start_page", "local_history_enabled", "history_business_filter", "history_range_filter",
                "startup_focus_target", "video_grid_columns", "video_detail_episode_grid_columns",
                "pgc_episode_show_thumbnails", "video_detail_episode_show_thumbnails", "dynamic_up_rail_enabled",
                "following_sort_order", "side_panel_width", "show_time_display", "right_enter_card", "app_font_scale",
                "app_theme_mode", "theme_color", "main_background_color", "custom_background_mode",
                "custom_background_user_path", "home_category_order", "enabled_categories", "live_category_order",
                "enabled_live_categories", "dynamic_tab_order", "enabled_dynamic_tabs", "following_tab_order",
                "enabled_following_tabs", "profile_tab_order", "enabled_profile_tabs", "live_tab_order",
                "enabled_live_tabs", "pgc_category_order", "enabled_pgc_categories", "pgc_entry_order",
                "enabled_pgc_entries", "sidebar_order", "enabled_sidebar", "video_detail_action_order",
                "enabled_video_detail_actions", "video_detail_layout", "video_detail_layout_hint_shown",
                "video_detail_layout_back_hint_shown", "video_detail_show_description", "video_detail_show_tags",
                "pgc_episodes_expanded", "video_detail_episodes_expanded", "video_detail_related_expanded",
                "card_options_order", "enabled_card_options", "fading_edge_enabled", "scrollbar_enabled",
                "video_card_rollback_enabled", "rollback_tooltip_shown", "transition_animation_mode",
                "history_tab_order", "enabled_history_tabs", "menu_key_action", "hot_search_enabled",
                "search_history_enabled", "search_title_only_enabled"});
        otherSettingKeys = ListUtils.listOf(new String[]{"recommend_api_source", "personalized_recommend_enabled",
                "app_api_enabled"});
        developerSettingKeys = ListUtils.listOf(new String[]{"transition_fade_in_ms", "transition_fade_out_ms",
                "mouring_enabled", "show_memory_info", "show_app_cpu", "show_core_freq", "show_net_speed", "marquee_fps",
                "blana_discovery_enabled", "show_battery_level", "hide_clock_during_playback", "clock_show_seconds",
                "clock_show_date", "clock_show_weekday", "clock_show_lunar", "clock_color", "show_pbp_watched",
                "show_playback_flow_log", "comment_focus_alpha", "video_card_overlay_alpha", "video_card_theme_alpha",
                "popup_barrier_alpha", "banner_bg_alpha", "banner_position_ratio", "banner_opacity", "banner_white_bg",
                "panel_background_color", "panel_background_alpha", "popup_background_color", "popup_background_alpha",
                "popup_text_brightness", "popup_selected_bold", "fading_edge_length", "grid_bottom_padding",
                "directional_up_edge_inset_dp", "directional_down_edge_inset_dp", "scrollbar_always_visible",
                "scroll_decelerate_factor", "show_completion_action_hint", "card_title_max_lines",
                "card_title_line_spacing", "card_title_marquee", "desc_line_spacing", "comment_line_spacing",
                "video_detail_episode_min_usable_height_dp", "recommend_api_source", "personalized_recommend_enabled",
                "video_detail_episode_grid_ratio", "gamepad_enabled", "gamepad_deadzone", "gamepad_repeat_delay_ms",
                "gamepad_button_a", "gamepad_button_b", "gamepad_button_x", "gamepad_button_y", "gamepad_button_l1",
                "gamepad_button_r1", "gamepad_button_l2", "gamepad_button_r2", "following_red_dot_ttl_min",
                "badge_hints_enabled", "screen_orientation_mode", "keep_system_bars", "developer_mode"});
        // Search histories, usage-stat settings, login mode and webdav addresses and user. Only
        // webdav_pass is held back, through nonExportKeys.
        hiddenKeys = ListUtils.listOf(new String[]{"search_history", "settings_search_history",
                "usage_stats_detailed_metrics", "usage_stats_idle_threshold_sec", "login_qr_mode", "webdav_url",
                "webdav_user", "webdav_play_url"});
        pluginPrefixes = ListUtils.listOf(new String[]{"plugin_enabled_", "plugin_config_"});
        // Any key listed here is left out of the export set, even if a group or hiddenKeys
        // includes it.
        nonExportKeys = AppContextHolder.setOf(new String[]{"danmaku_pause_on_input", "playback_speed_last",
                "performance_auto_configured", "use_native_player", "focus_switch_tab", "dynamic_up_rail_enabled",
                "following_sort_order", "history_custom_start_sec", "history_custom_end_exclusive_sec",
                "video_detail_hint_shown", "video_detail_layout_hint_shown", "video_detail_layout_back_hint_shown",
                "tunnel_mode_hint_shown", "rollback_tooltip_shown", "show_completion_action_hint",
                "offline_cache_storage_hint_shown", "startup_agreement_accepted_v1", "per_channel_speed_hint_shown",
                "live_high_bitrate", "live_preferred_codec", "live_show_stats", "dpad_repress_mode",
                "dpad_repress_debounce_ms", "dpad_repress_debounce_manual", "audio_compat_mode",
                "audio_compat_hint_shown", "image_cache_cap_mb", "app_lock_hash", "app_lock_hint", "kids_mode_enabled",
                "kids_mode_hash", "kids_basic_mode", "kids_whitelist_only_followed", "kids_time_limit_enabled",
                "kids_time_limit_mode", "kids_time_start_min", "kids_time_end_min", "kids_time_duration_min",
                "kids_time_duration_end_ms", "kids_last_seen_real_ms", "webdav_pass", "pgc_episodes_expanded",
                "recommend_seen_aids"});
    }

    /**
     * Eight labels, one for each alphaSteps entry at the same index.
     */
    public static String[] fractionLabels() {
        return new String[]{"1/8", "2/8", "3/8", "4/8", "5/8", "6/8", "7/8", "8/8"};
    }

    /**
     * A value of -1 means the v2 key was never written. In that case the legacy key is mapped once
     * and the result saved, so this branch runs only once. A legacy 2 becomes 10, a legacy 1 or no
     * legacy value becomes 2, and 0 or any other number becomes 9.
     */
    public static int playerMenuKeyAction() {
        int action = getIntPref("player_menu_key_action_v2", -1);
        if (action >= 0) {
            return action;
        }
        // Migrate the legacy setting to the v2 action ids
        int legacyAction = getIntPref("player_menu_key_action", 1);
        int migrated = 9;
        if (legacyAction != 0) {
            if (legacyAction != 1) {
                if (legacyAction == 2) {
                    migrated = 10;
                }
            } else {
                migrated = 2;
            }
        }
        // Once this is written, later calls return the v2 value from the first read and never look
        // at the legacy key again.
        putIntPref("player_menu_key_action_v2", migrated);
        return migrated;
    }

    /**
     * Rewrites the whole custom_key_names map. A null or blank name removes the entry for keyCode;
     * otherwise the trimmed name replaces it. The entries are put into a new LinkedHashMap, which
     * keeps key order, and that new map is what gets saved.
     */
    public static void setCustomKeyName(String name, int keyCode) {
        String key = customKeyNamesKey;
        Map names = getStringMap(key);
        LinkedHashMap updated = new LinkedHashMap<>(names);
        if (name != null && !StringUtils2.isBlank(name)) {
            // Entries are keyed by the decimal key code, so keyCode 23 is stored under "23".
            updated.put(String.valueOf(keyCode), StringUtils2.trim(name).toString());
        } else {
            updated.remove(String.valueOf(keyCode));
        }
        saveStringMap(key, updated);
    }

    public static boolean isDanmakuEnabled() {
        return getBoolPref("danmaku_enabled", true);
    }

    /**
     * coerceInDouble pulls an out-of-range value to the nearest bound, so a stored 1.2 reads as
     * 0.9 and a stored 0.1 as 0.3.
     */
    public static double popupBarrierAlpha() {
        return UtilsKt.coerceInDouble(getDoublePref(0.6, "popup_barrier_alpha"), 0.3, 0.9);
    }

    public static int popupColor() {
        return getIntPref("popup_background_color", -13290187);
    }

    public static double popupAlpha() {
        return UtilsKt.coerceInDouble(getDoublePref(0.9, "popup_background_alpha"), 0.3, 1.0);
    }

    // Doubles are stored as their raw long bits
    public static void putDoublePref(double value, String key) {
        SharedPreferences preferences = prefs;
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // doubleToRawLongBits keeps every bit, so getDoublePref's longBitsToDouble gives
                // back exactly the double that was written. Reading this key with getIntPref or
                // getLongPref would return the raw bit pattern instead.
                SharedPreferences.Editor updated = editor.putLong("" + key, Double.doubleToRawLongBits(value));
                if (updated != null) {
                    updated.apply();
                }
            }
        }
    }

    /**
     * Default 20, clamped to 12 to 40, the first and last entries of fontSizeSteps.
     */
    public static double danmakuFontSize() {
        return UtilsKt.coerceInDouble(getDoublePref(20.0, "danmaku_font_size"), 12.0, 40.0);
    }

    public static int preferredCodec() {
        return getIntPref("preferred_codec", 0);
    }

    /**
     * Writes the int as a long so that the getLong path of getIntPref reads it. The "" + key
     * concatenation turns a null key into the literal key "null".
     */
    public static void putIntPref(String key, int value) {
        SharedPreferences preferences = prefs;
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                SharedPreferences.Editor updated = editor.putLong("" + key, value);
                if (updated != null) {
                    updated.apply();
                }
            }
        }
    }

    public static boolean isDanmakuMaskEnabled() {
        return getBoolPref("danmaku_mask_enabled", false);
    }

    /**
     * Reads the account-prefixed cid and progress for bvid and returns them as a (cid, progress)
     * pair. Returns null when prefs is not set, when no cid above 0 is stored, or when the
     * progress, narrowed from long to int, is negative.
     */
    public static SaveResult getPlaybackPosition(String bvid) {
        SharedPreferences preferences = prefs;
        if (preferences != null) {
            long cid = preferences.getLong(DrawableUtils.concat3(accountPrefix(), "playback_cid_v3_", bvid), 0L);
            int progress = (int) preferences.getLong(DrawableUtils.concat3(accountPrefix(), "playback_progress_v3_", bvid),
                    0L);
            if (cid > 0L && progress >= 0) {
                return new SaveResult(cid, progress);
            }
        }
        return null;
    }

    /**
     * Serializes the map as one JSON object of ints and writes it with putStringPref. Keys must be
     * Strings and values Numbers, or the casts throw. Any exception, including the checked
     * JSONException that put declares, is rethrown through rethrowUnchecked without wrapping.
     */
    public static void saveIntMap(String key, LinkedHashMap map) {
        try {
            JSONObject object = new JSONObject();
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                object.put((String) entry.getKey(), ((Number) entry.getValue()).intValue());
            }
            putStringPref(key, object.toString());
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    public static double danmakuOpacity() {
        return UtilsKt.coerceInDouble(getDoublePref(0.7, "danmaku_opacity"), 0.1, 1.0);
    }

    /**
     * A value not in seekStepOptions, such as a restored 7, reads as 10.
     */
    public static int seekStepSeconds() {
        int seconds = getIntPref(seekStepSecondsKey, 10);
        if (ArrayUtils.contains(seconds, seekStepOptions)) {
            return seconds;
        }
        return 10;
    }

    /**
     * Takes the value before the key, the reverse of putIntPref and putStringPref, so arguments
     * are easy to swap at call sites.
     */
    public static void putLongPref(long value, String key) {
        SharedPreferences preferences = prefs;
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                SharedPreferences.Editor updated = editor.putLong("" + key, value);
                if (updated != null) {
                    updated.apply();
                }
            }
        }
    }

    /** Debug switch: the player's stall checks keep polling but never switch lines or rebuild. */
    public static boolean skipStallRecovery() {
        return getBoolPref("skip_stall_recovery", false);
    }

    /**
     * Clamped to 0 to 5, matching qualityFilterLevels.
     */
    public static int danmakuQualityFilterLevel() {
        return UtilsKt.coerceInInt(getIntPref(danmakuQualityFilterKey, 0), 0, 5);
    }

    public static boolean showCompletionActionHint() {
        return getBoolPref("show_completion_action_hint", false);
    }

    /**
     * Keeps only known sidebar ids from order and drops repeats, keeping each id's first position.
     * It then appends every sidebarIds entry not yet present, so the saved list holds all nine ids
     * exactly once. For example, [settings, home, settings, x] saves settings and home, followed
     * by dynamic through search.
     */
    public static void saveSidebarOrder(List order) {
        ArrayList valid = new ArrayList<>();
        Iterator iterator = order.iterator();
        List sidebar;
        while (true) {
            boolean hasNext = iterator.hasNext();
            sidebar = sidebarIds;
            if (!hasNext) {
                break;
            }
            Object id = iterator.next();
            if (sidebar.contains((String) id)) {
                valid.add(id);
            }
        }
        ArrayList ordered = CollectionUtils.toMutableList(CollectionUtils.distinct(valid));
        for (String id : (List<String>) sidebar) {
            if (!ordered.contains(id)) {
                ordered.add(id);
            }
        }
        saveStringList("sidebar_order", ordered);
    }

    /**
     * Default 10, clamped to 4 to 20, the ends of danmakuSpeedSteps.
     */
    public static double danmakuSpeed() {
        return UtilsKt.coerceInDouble(getDoublePref(10.0, "danmaku_speed"), 4.0, 20.0);
    }

    public static boolean showPlaybackFlowLog() {
        return getBoolPref("show_playback_flow_log", false);
    }

    /**
     * A null value removes the key, as SharedPreferences.Editor.putString does.
     */
    public static void putStringPref(String key, String value) {
        SharedPreferences preferences = prefs;
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                SharedPreferences.Editor updated = editor.putString("" + key, value);
                if (updated != null) {
                    updated.apply();
                }
            }
        }
    }

    /**
     * Accepts only the keys of startPageLabels: home, dynamic, following, history, live and pgc.
     * Anything else, including recommend and popular, reads as home, as does a null from
     * getStringPref before init.
     */
    public static String defaultStartPage() {
        String page = getStringPref("default_start_page", "home");
        if (page == null) {
            page = "home";
        }
        if (!page.equals("recommend") && !page.equals("popular") && startPageLabels().keySet().contains(page)) {
            return page;
        }
        return "home";
    }

    public static boolean isVideoDetailBeforePlay() {
        return getBoolPref("show_video_detail_before_play", true);
    }

    /**
     * Whether the user space header comes from the one app-side space answer (x/v2/space) instead
     * of the web card plus a separate IP-location request. No settings row writes this key, so it
     * stays off unless a restored backup holds it.
     */
    public static boolean useCombinedFetch() {
        return getBoolPref("up_space_combined_fetch", false);
    }

    // String lists are stored as a fixed prefix followed by a JSON array
    public static void saveStringList(String key, List values) {
        SharedPreferences preferences = prefs;
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // The prefix literal must stay identical to the one getStringList tests, and its
                // length must stay 44 to match substring(44) there.
                SharedPreferences.Editor updated = editor.putString("" + key,
                        "VGhpcyBpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu" + new JSONArray(values));
                if (updated != null) {
                    updated.apply();
                }
            }
        }
    }

    /**
     * Insertion-ordered map from start page id to its localized label. defaultStartPage uses its
     * keys as the set of valid ids.
     */
    public static LinkedHashMap startPageLabels() {
        return MapHelpers.linkedMapOf(
                new SaveResult("home", AppContextHolder.getString2(com.elvetix.bt.R.string.start_page_home)),
                new SaveResult("dynamic", AppContextHolder.getString2(com.elvetix.bt.R.string.start_page_dynamic)),
                new SaveResult("following", AppContextHolder.getString2(com.elvetix.bt.R.string.sidebar_label_following)),
                new SaveResult("history", AppContextHolder.getString2(com.elvetix.bt.R.string.start_page_history)),
                new SaveResult("live", AppContextHolder.getString2(com.elvetix.bt.R.string.start_page_live)),
                new SaveResult("pgc", AppContextHolder.getString2(com.elvetix.bt.R.string.sidebar_label_pgc)));
    }

    // Snaps the saved width to the closest allowed option
    public static double sidePanelWidth() {
        double fallback = 0.33;
        double saved = getDoublePref(0.33, "side_panel_width");
        // The options are speedPresets: 0.25, 0.33 and 0.5. A saved 0.4 is 0.15, 0.07 and 0.1 away
        // from them, so 0.33 is returned. On a tie the earlier option stays, because only a
        // strictly smaller distance replaces it.
        double[] options = speedPresets;
        Double closest;
        if (options.length == 0) {
            closest = null;
        } else {
            double best = options[0];
            int length = options.length;
            int index = 1;
            int lastIndex = length - 1;
            if (lastIndex == 0) {
                closest = best;
            } else {
                double bestDistance = Math.abs(best - saved);
                if (1 <= lastIndex) {
                    while (true) {
                        double candidate = options[index];
                        double distance = Math.abs(candidate - saved);
                        if (Double.compare(bestDistance, distance) > 0) {
                            best = candidate;
                            bestDistance = distance;
                        }
                        if (index == lastIndex) {
                            break;
                        }
                        index++;
                    }
                }
                closest = best;
            }
        }
        return closest != null ? closest.doubleValue() : fallback;
    }

    /**
     * Works like saveIntMap, but each value is cast to String. A non-String value throws
     * ClassCastException, which is rethrown unchanged.
     */
    public static void saveStringMap(String key, LinkedHashMap map) {
        try {
            JSONObject object = new JSONObject();
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                object.put((String) entry.getKey(), (String) entry.getValue());
            }
            putStringPref(key, object.toString());
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Default 1.0, clamped to 0.8 to 1.5, the same range as cardTitleLineSpacing and
     * commentLineSpacing.
     */
    public static double descLineSpacing() {
        return UtilsKt.coerceInDouble(getDoublePref(1.0, "desc_line_spacing"), 0.8, 1.5);
    }

    public static boolean isStartupAgreementAccepted() {
        return getBoolPref("startup_agreement_accepted_v1", false);
    }

    /**
     * Track 0 reads subtitle_position with default 0 (bottom center). Any other track reads
     * subtitle_position_2 with default 1, the second label, top center. Both are clamped to 0
     * through subtitlePositionCount.
     */
    public static int subtitlePosition(int track) {
        int maxPosition = subtitlePositionCount;
        if (track == 0) {
            return UtilsKt.coerceInInt(getIntPref(subtitlePositionKey, 0), 0, maxPosition);
        }
        return UtilsKt.coerceInInt(getIntPref(subtitlePosition2Key, 1), 0, maxPosition);
    }

    public static int[] getOffsetSteps() {
        return offsetSteps;
    }

    public static LinkedHashMap startupFocusLabels() {
        return MapHelpers.linkedMapOf(
                new SaveResult("sidebar", AppContextHolder.getString2(com.elvetix.bt.R.string.startup_focus_sidebar)),
                new SaveResult("tab", AppContextHolder.getString2(com.elvetix.bt.R.string.startup_focus_tab)),
                new SaveResult("card", AppContextHolder.getString2(com.elvetix.bt.R.string.startup_focus_card)));
    }

    /** The theme color as the screens show it: its darker pair in the light theme. */
    public static int accentColor() {
        return isLightTheme() ? darkenColor(themeColor()) : themeColor();
    }

    /**
     * A listed theme color returns its paired darker value. Any other color keeps its alpha, hue
     * and saturation, and its HSV value is multiplied by 0.6; for example, a value of 1.0 becomes
     * 0.6.
     */
    public static int darkenColor(int color) {
        Integer darker = (Integer) ((Map) themeColors).get(color);
        if (darker != null) {
            return darker;
        }
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.6F;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /**
     * Reads the long written by putDoublePref and reinterprets its bits. The default is passed in
     * as its raw bits, so a missing key returns def exactly. If the key holds another type,
     * getLong throws ClassCastException, which is swallowed, and def is returned.
     */
    public static double getDoublePref(double def, String key) {
        SharedPreferences preferences = prefs;
        if (preferences != null) {
            try {
                def = Double.longBitsToDouble(preferences.getLong("" + key, Double.doubleToRawLongBits(def)));
            } catch (Exception e) {}
        }
        return def;
    }

    /**
     * Returns def when the key is missing, but null rather than def when prefs is not set yet.
     * This is why callers such as defaultStartPage and appLockHash still check for null.
     */
    public static String getStringPref(String key, String def) {
        SharedPreferences preferences = prefs;
        if (preferences != null) {
            return preferences.getString("" + key, def);
        }
        return null;
    }

    /**
     * Key format of the touch_tap_actions map; for example, zone 2 and tap type 1 give "2:1".
     */
    public static String touchActionKey(int zone, int tapType) {
        return zone + ":" + tapType;
    }

    public static int dpadRepressDebounceMs() {
        return getIntPref("dpad_repress_debounce_ms", 600);
    }

    /**
     * Returns null when prefs is not set, the key is missing, or the text is not a JSON array of
     * readable elements. Callers treat null as "not saved" and fall back to defaults.
     */
    public static ArrayList<String> getStringList(String key) {
        SharedPreferences preferences = prefs;
        if (preferences != null) {
            String stored = preferences.getString("" + key, null);
            if (stored != null) {
                // The prefix is removed only when present, so a value stored as a bare JSON array
                // still parses.
                if (StringUtils3.startsWith(stored, "VGhpcyBpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu", false)) {
                    stored = stored.substring(44);
                }
                try {
                    JSONArray array = new JSONArray(stored);
                    // An error on any element ends the whole read through the catch and returns
                    // null, never a partial list.
                    IntRange2 indices = UtilsKt.until(0, array.length());
                    ArrayList<String> list = new ArrayList<>(CollectionUtils.sizeOrDefault(indices, 10));
                    Iterator iterator = indices.iterator();
                    while (((IntIterator) iterator).hasNext()) {
                        list.add(array.getString(((IntIterator) iterator).nextInt()));
                    }
                    return list;
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Adds or refreshes one watch-history entry in the resolved scope's local_history_v1_ key.
     * Nothing is written when local history is off or bvid is blank. Every stored entry sharing
     * item's historyKey is replaced by one merged entry, and the list is then sorted and cut to
     * 300 entries.
     */
    public static void recordHistory(VideoItem item, String scope, int flags) {
        VideoItem latest = item;
        AppPrefs instance = INSTANCE;
        String resolvedScope;
        // Bit 2 of flags replaces scope with u_ plus the account id for a logged-in account whose
        // id is above 0, and with guest otherwise. This is the same scope rule that
        // mergedLocalHistory and removeHistory use. Without the bit, the passed scope is used as
        // it is.
        if ((flags & 2) != 0) {
            long accountId = AccountStore.getActiveAccountId();
            if (AuthManager.isLoggedIn() && accountId > 0L) {
                resolvedScope = DrawableUtils.concat("u_", accountId);
            } else {
                resolvedScope = "guest";
            }
        } else {
            resolvedScope = scope;
        }
        // The scope is resolved before taking the lock. The load, merge and store below run under
        // INSTANCE, so removeHistory cannot write between this method's read and its write.
        synchronized (instance) {
            if (!isLocalHistoryEnabled() || StringUtils2.isBlank(item.bvid)) {
                return;
            }
            ArrayList history = CollectionUtils.toMutableList(instance.loadLocalHistory(resolvedScope));
            String key = historyKey(item);
            // Entries with the same key are collected before they are removed, so their viewAt and
            // duration can still be merged into the new entry.
            ArrayList sameKey = new ArrayList<>();
            int size = history.size();
            int index = 0;
            while (index < size) {
                Object entry = history.get(index);
                index++;
                if (UtilsKt.areEqual(historyKey((VideoItem) entry), key)) {
                    sameKey.add(entry);
                }
            }
            ListMutations.removeAll(history, new HistoryComparator(key, 0));
            // Keep the most recently viewed existing entry if it is newer
            Iterator iterator = sameKey.iterator();
            Object newestEntry;
            if (!iterator.hasNext()) {
                newestEntry = null;
            } else {
                newestEntry = iterator.next();
                if (iterator.hasNext()) {
                    long newestViewAt = ((VideoItem) newestEntry).viewAt;
                    do {
                        Object candidate = iterator.next();
                        long candidateViewAt = ((VideoItem) candidate).viewAt;
                        if (newestViewAt < candidateViewAt) {
                            newestEntry = candidate;
                            newestViewAt = candidateViewAt;
                        }
                    } while (iterator.hasNext());
                }
            }
            VideoItem newest = (VideoItem) newestEntry;
            if (newest != null) {
                // An existing entry replaces item as the base only when its viewAt is strictly
                // greater; on equal viewAt the incoming item wins. For example, a stored viewAt of
                // 200 against an incoming 150 keeps the stored entry.
                if (newest.viewAt <= item.viewAt) {
                    newest = null;
                }
                if (newest != null) {
                    latest = newest;
                }
            }
            int duration = latest.duration;
            // The merged duration is the largest among latest and every same-key entry with
            // latest's cid, so recording a part again never shrinks its known duration. Stored 300
            // and incoming 0 for one cid give 300. Entries for other cids of the same key are not
            // counted.
            ArrayList sameCid = new ArrayList<>();
            int sameKeySize = sameKey.size();
            int keyIndex = 0;
            while (keyIndex < sameKeySize) {
                Object entry = sameKey.get(keyIndex);
                keyIndex++;
                if (((VideoItem) entry).cid == latest.cid) {
                    sameCid.add(entry);
                }
            }
            Iterator cidIterator = sameCid.iterator();
            Integer maxDuration;
            if (cidIterator.hasNext()) {
                maxDuration = ((VideoItem) cidIterator.next()).duration;
                while (cidIterator.hasNext()) {
                    Integer candidate = ((VideoItem) cidIterator.next()).duration;
                    if (((Comparable) maxDuration).compareTo((Object) candidate) < 0) {
                        maxDuration = candidate;
                    }
                }
            } else {
                maxDuration = null;
            }
            history.add(VideoItem.copy(latest, null, Math.max(duration, maxDuration != null ? maxDuration.intValue() : 0),
                    0, 0L, -257));
            // Sorted with HistoryOrder(2), and only the first 300 entries are kept before writing,
            // so the key never holds more than 300 items.
            Iterable trimmed = CollectionUtils.take(300, CollectionUtils.sortedWith(history, new HistoryOrder(2)));
            JSONArray array = new JSONArray();
            for (VideoItem entry : (Iterable<VideoItem>) trimmed) {
                array.put(entry.toJson());
            }
            String historyPrefKey = "local_history_v1_" + resolvedScope;
            putStringPref(historyPrefKey, array.toString());
        }
    }

    /**
     * The saved list is filtered to cardOptionIds. Unlike enabledCategories, an empty result stays
     * empty and turns every card option off. With no saved list, defaultCardOptions is returned.
     */
    public static Set enabledCardOptions() {
        ArrayList saved = getStringList("enabled_card_options");
        if (saved == null) {
            return defaultCardOptions;
        }
        ArrayList valid = new ArrayList<>();
        int size = saved.size();
        int index = 0;
        while (index < size) {
            Object option = saved.get(index);
            index++;
            if (cardOptionIds.contains((String) option)) {
                valid.add(option);
            }
        }
        return CollectionUtils.toSet(valid);
    }

    /**
     * Parses the key as a JSON object and reads each value with optString. A missing key, prefs
     * not yet set, or malformed JSON gives EmptyMaps.INSTANCE.
     */
    public static Map getStringMap(String key) {
        String json = getStringPref(key, null);
        if (json != null) {
            try {
                JSONObject object = new JSONObject(json);
                Map map = new LinkedHashMap<>();
                Iterator<String> iterator = object.keys();
                while (iterator.hasNext()) {
                    String name = iterator.next();
                    map.put(name, object.optString(name, ""));
                }
                return map;
            } catch (Exception e) {}
        }
        return EmptyMaps.INSTANCE;
    }

    /**
     * Appends _ and the account id when the active id is above 0. For account 42,
     * cached_home_videos becomes cached_home_videos_42; for an id of 0 or less the key stays bare.
     */
    public static String accountScopedKey(String key) {
        long accountId = AccountStore.getActiveAccountId();
        return accountId > 0L ? key + "_" + accountId : key;
    }

    /**
     * If filtering leaves nothing, recommend is added so home always has at least one category.
     * This added entry is returned but not saved.
     */
    public static Set enabledCategories() {
        ArrayList saved = getStringList("enabled_categories");
        if (saved == null) {
            return defaultCategories;
        }
        ArrayList valid = new ArrayList<>();
        int size = saved.size();
        int index = 0;
        while (index < size) {
            Object category = saved.get(index);
            index++;
            if (categoryIds.contains((String) category)) {
                valid.add(category);
            }
        }
        Set enabled = CollectionUtils.toMutableSet(valid);
        if (enabled.isEmpty()) {
            enabled.add("recommend");
        }
        return enabled;
    }

    public static List subtitleColorLabels() {
        return ListUtils.listOf(new String[]{AppContextHolder.getString2(com.elvetix.bt.R.string.subtitle_color_white),
                AppContextHolder.getString2(com.elvetix.bt.R.string.subtitle_color_red),
                AppContextHolder.getString2(com.elvetix.bt.R.string.subtitle_color_orange),
                AppContextHolder.getString2(com.elvetix.bt.R.string.subtitle_color_yellow),
                AppContextHolder.getString2(com.elvetix.bt.R.string.subtitle_color_green),
                AppContextHolder.getString2(com.elvetix.bt.R.string.subtitle_color_cyan),
                AppContextHolder.getString2(com.elvetix.bt.R.string.subtitle_color_blue),
                AppContextHolder.getString2(com.elvetix.bt.R.string.subtitle_color_purple)});
    }

    /**
     * With enabled_live_tabs saved, the list is filtered to liveTabDefaults and may be empty.
     * Otherwise following and recommended are always included, plus the older
     * enabled_live_categories list as stored, or liveCategoryIds when that list is absent too.
     */
    public static Set enabledLiveTabs() {
        ArrayList saved = getStringList("enabled_live_tabs");
        if (saved != null) {
            ArrayList valid = new ArrayList<>();
            int size = saved.size();
            int index = 0;
            while (index < size) {
                Object tab = saved.get(index);
                index++;
                if (liveTabDefaults.contains((String) tab)) {
                    valid.add(tab);
                }
            }
            return CollectionUtils.toSet(valid);
        }
        Set fixedTabs = AppContextHolder.setOf(new String[]{"following", "recommended"});
        ArrayList legacyCategories = getStringList("enabled_live_categories");
        return SetHelpers.plus(fixedTabs,
                legacyCategories != null ? CollectionUtils.toSet(legacyCategories) : liveCategoryIds);
    }

    public static boolean isSubtitleEnabled() {
        return getBoolPref("subtitle_enabled", false);
    }

    // Toggles store the controls whose state differs from the defaults
    public static LinkedHashSet enabledPlayerControls() {
        ArrayList saved = getStringList("player_control_toggles");
        Set defaults = playerControlIds;
        Set allControls = playerControlSet;
        int index = 0;
        Set toggles;
        if (saved != null) {
            ArrayList parsed = new ArrayList<>();
            int size = saved.size();
            int parseIndex = 0;
            while (parseIndex < size) {
                Object value = saved.get(parseIndex);
                parseIndex++;
                // Entries that are not integer strings give null and are skipped.
                Integer id = NumberParser.toIntOrNull((String) value);
                if (id != null) {
                    parsed.add(id);
                }
            }
            ArrayList valid = new ArrayList<>();
            int parsedSize = parsed.size();
            while (index < parsedSize) {
                Object id = parsed.get(index);
                index++;
                // Ids that are not in playerControlSet (every id in defaultPlayerControlOrder) are
                // dropped, so removed controls cannot linger in toggles.
                if (allControls.contains(((Number) id).intValue())) {
                    valid.add(id);
                }
            }
            toggles = CollectionUtils.toSet(valid);
        } else {
            // The older key held the full enabled set, and its difference from defaults in both
            // directions is the toggle set. That set is saved under player_control_toggles, so
            // this branch runs only once. For legacy {0, 1, 3}, toggles are every default except 0
            // and 1, plus 3, and the final union gives {0, 1, 3} back. An empty or all-invalid
            // legacy list saves nothing.
            ArrayList legacy = getStringList("enabled_player_controls");
            if (legacy != null) {
                ArrayList parsed = new ArrayList<>();
                int size = legacy.size();
                int parseIndex = 0;
                while (parseIndex < size) {
                    Object value = legacy.get(parseIndex);
                    parseIndex++;
                    Integer id = NumberParser.toIntOrNull((String) value);
                    if (id != null) {
                        parsed.add(id);
                    }
                }
                ArrayList valid = new ArrayList<>();
                int parsedSize = parsed.size();
                while (index < parsedSize) {
                    Object id = parsed.get(index);
                    index++;
                    if (allControls.contains(((Number) id).intValue())) {
                        valid.add(id);
                    }
                }
                Set enabled = CollectionUtils.toSet(valid);
                if (!enabled.isEmpty()) {
                    LinkedHashSet migrated = SetHelpers.plus(SetHelpers.minus(defaults, enabled),
                            SetHelpers.minus(enabled, defaults));
                    ArrayList ids = new ArrayList<>(CollectionUtils.sizeOrDefault(migrated, 10));
                    Iterator iterator = migrated.iterator();
                    while (iterator.hasNext()) {
                        ids.add(String.valueOf(((Number) iterator.next()).intValue()));
                    }
                    saveStringList("player_control_toggles", ids);
                    toggles = migrated;
                } else {
                    toggles = EmptySet.INSTANCE;
                }
            } else {
                toggles = EmptySet.INSTANCE;
            }
        }
        // The result is defaults minus toggles, plus toggles minus defaults. With toggles {1, 3},
        // control 1 is on by default and is switched off, 3 is off by default and is switched on,
        // and every other default stays on.
        return SetHelpers.plus(SetHelpers.minus(defaults, toggles), SetHelpers.minus(toggles, defaults));
    }

    public static boolean isSubtitleFadeEnabled() {
        return getBoolPref(subtitleFadeKey, false);
    }

    /**
     * The saved list is filtered to profileTabIds and may be empty. Without a saved list, only
     * likes is enabled.
     */
    public static Set enabledProfileTabs() {
        ArrayList saved = getStringList("enabled_profile_tabs");
        if (saved != null) {
            ArrayList valid = new ArrayList<>();
            int size = saved.size();
            int index = 0;
            while (index < size) {
                Object tab = saved.get(index);
                index++;
                if (profileTabIds.contains((String) tab)) {
                    valid.add(tab);
                }
            }
            return CollectionUtils.toSet(valid);
        }
        return defaultProfileTabs;
    }

    public static List danmakuSizeLabels() {
        return ListUtils.listOf(new String[]{AppContextHolder.getString2(com.elvetix.bt.R.string.player_danmaku_size_tiny),
                AppContextHolder.getString2(com.elvetix.bt.R.string.player_danmaku_size_small),
                AppContextHolder.getString2(com.elvetix.bt.R.string.player_danmaku_size_medium),
                AppContextHolder.getString2(com.elvetix.bt.R.string.player_danmaku_size_large),
                AppContextHolder.getString2(com.elvetix.bt.R.string.player_danmaku_size_huge)});
    }

    /**
     * The ids switched on in a tab/entry list setting: the saved list (key) keeping only ids in
     * defaults, or all of defaults when nothing is saved yet.
     */
    public static Set getFilteredSet(String key, Set defaults) {
        ArrayList saved = getStringList(key);
        if (saved == null) {
            return CollectionUtils.toMutableSet(defaults);
        }
        ArrayList valid = new ArrayList<>();
        for (Object id : saved) {
            if (defaults.contains(id)) {
                valid.add(id);
            }
        }
        return CollectionUtils.toMutableSet(valid);
    }

    /**
     * fixedSidebarIds is added after filtering, so settings stays enabled even when the saved list
     * omits it or is empty.
     */
    public static Set enabledSidebar() {
        ArrayList saved = getStringList("enabled_sidebar");
        List sidebar = sidebarIds;
        Set enabled;
        if (saved != null) {
            ArrayList valid = new ArrayList<>();
            int size = saved.size();
            int index = 0;
            while (index < size) {
                Object id = saved.get(index);
                index++;
                if (sidebar.contains((String) id)) {
                    valid.add(id);
                }
            }
            enabled = CollectionUtils.toMutableSet(valid);
        } else {
            enabled = CollectionUtils.toMutableSet(sidebar);
        }
        enabled.addAll(fixedSidebarIds);
        return enabled;
    }

    public static List subtitlePositionLabels() {
        return ListUtils.listOf(new String[]{AppContextHolder.getString2(com.elvetix.bt.R.string.subtitle_pos_bottom_center),
                AppContextHolder.getString2(com.elvetix.bt.R.string.subtitle_pos_top_center),
                AppContextHolder.getString2(com.elvetix.bt.R.string.subtitle_pos_top_left),
                AppContextHolder.getString2(com.elvetix.bt.R.string.subtitle_pos_top_right),
                AppContextHolder.getString2(com.elvetix.bt.R.string.subtitle_pos_bottom_left),
                AppContextHolder.getString2(com.elvetix.bt.R.string.subtitle_pos_bottom_right),
                AppContextHolder.getString2(com.elvetix.bt.R.string.subtitle_pos_custom)});
    }

    /**
     * With no saved list, all seven actions are enabled. A saved list is filtered to
     * videoDetailActionIds and may be empty.
     */
    public static Set enabledVideoDetailActions() {
        ArrayList saved = getStringList("enabled_video_detail_actions");
        List actions = videoDetailActionIds;
        if (saved == null) {
            return CollectionUtils.toSet(actions);
        }
        ArrayList valid = new ArrayList<>();
        int size = saved.size();
        int index = 0;
        while (index < size) {
            Object action = saved.get(index);
            index++;
            if (actions.contains((String) action)) {
                valid.add(action);
            }
        }
        return CollectionUtils.toSet(valid);
    }

    /**
     * A stored value of 0 or more is clamped to 0 to 2, so 5 reads as 2. With none stored (the -1
     * default), the older focus_switch_tab flag decides: false gives 1, and true or missing gives
     * 0. Unlike playerMenuKeyAction, nothing is written back.
     */
    public static int tabSwitchPolicy() {
        int policy = getIntPref("tab_switch_policy", -1);
        if (policy >= 0) {
            return UtilsKt.coerceInInt(policy, 0, 2);
        }
        return !getBoolPref("focus_switch_tab", true) ? 1 : 0;
    }

    public static int followingRedDotTtlMin() {
        return getIntPref("following_red_dot_ttl_min", 5);
    }

    /**
     * The default is the first entry of themeColors and themeColorLabels.
     */
    public static int themeColor() {
        return getIntPref("theme_color", -8271996);
    }

    /**
     * Default 0.9, clamped between the first and last speedSteps values, 0.63 and
     * 1.1700000000000002.
     */
    public static double appFontScale() {
        return UtilsKt.coerceInDouble(getDoublePref(0.9, "app_font_scale"), 0.63, 1.1700000000000002);
    }

    public static Map themeColorLabels() {
        return MapHelpers.mapOf(
                new SaveResult(-8271996, AppContextHolder.getString2(com.elvetix.bt.R.string.theme_grass_green)),
                new SaveResult(-298343, AppContextHolder.getString2(com.elvetix.bt.R.string.theme_bilibili_pink)),
                new SaveResult(-10177034, AppContextHolder.getString2(com.elvetix.bt.R.string.theme_sky_blue)),
                new SaveResult(-4560696, AppContextHolder.getString2(com.elvetix.bt.R.string.theme_lavender)),
                new SaveResult(-18611, AppContextHolder.getString2(com.elvetix.bt.R.string.theme_warm_orange)),
                new SaveResult(-11677471, AppContextHolder.getString2(com.elvetix.bt.R.string.theme_lake_cyan)),
                new SaveResult(-1739917, AppContextHolder.getString2(com.elvetix.bt.R.string.theme_coral_red)),
                new SaveResult(-11684180, AppContextHolder.getString2(com.elvetix.bt.R.string.theme_mint)),
                new SaveResult(-10929, AppContextHolder.getString2(com.elvetix.bt.R.string.theme_amber)),
                new SaveResult(-6190977, AppContextHolder.getString2(com.elvetix.bt.R.string.theme_cocoa)));
    }

    public static boolean isForceSoftwareDecode() {
        return getBoolPref("force_software_video_decode_enabled", false);
    }

    /**
     * Resolves the action for a touch zone and tap type. It looks for an exact entry in
     * touch_tap_actions, then the zone's tap-type-0 entry, then built-in defaults.
     */
    public static int touchAction(int zone, int tapType) {
        // Zones 4 and 5 are handled as tap type 0 only, so just their "4:0" and "5:0" entries are
        // looked up.
        if (zone == 4 || zone == 5) {
            tapType = 0;
        }
        Map actions = touchTapActions();
        Integer action = (Integer) actions.get(touchActionKey(zone, tapType));
        if (action != null) {
            return action;
        }
        // A zone with only a tap-type-0 entry uses that action for every tap type.
        if (tapType != 0) {
            Integer fallback = (Integer) actions.get(touchActionKey(zone, 0));
            if (fallback != null) {
                return fallback;
            }
        }
        // Zone 4 maps left_zone_vertical_action values 1, 2 and 3 to 17, 15 and 6, and 0 (the
        // default) or any other value to 16. Zone 5 applies the same mapping to
        // right_zone_vertical_action, whose default 1 gives 17.
        if (zone == 4) {
            int mode = getIntPref("left_zone_vertical_action", 0);
            if (mode != 1) {
                if (mode != 2) {
                    if (mode != 3) {
                        return 16;
                    }
                    return 6;
                }
                return 15;
            }
            return 17;
        }
        if (zone == 5) {
            int mode = getIntPref("right_zone_vertical_action", 1);
            if (mode != 1) {
                if (mode != 2) {
                    if (mode != 3) {
                        return 16;
                    }
                    return 6;
                }
                return 15;
            }
            return 17;
        }
        // For the other zones, 0 gives 1 and 3 gives 3. Zone 1 depends on tap type: 1 gives 18, 3
        // gives 19, anything else 2. Zone 2 and unknown zones give 0.
        if (zone != 0) {
            if (zone != 1) {
                if (zone != 3) {
                    if (zone != 4) {
                        if (zone != 5) {
                            return 0;
                        }
                        return 17;
                    }
                    return 16;
                }
                return 3;
            }
            if (tapType != 1) {
                if (tapType != 3) {
                    return 2;
                }
                return 19;
            }
            return 18;
        }
        return 1;
    }

    /**
     * Default 4, clamped to 0 to 80.
     */
    public static int gridBottomPadding() {
        return UtilsKt.coerceInInt(getIntPref("grid_bottom_padding", 4), 0, 80);
    }

    /**
     * Values that optInt cannot read as a number become 0. A missing key, prefs not yet set, or
     * malformed JSON gives an empty map, so touchAction falls through to its defaults.
     */
    public static Map touchTapActions() {
        String json = getStringPref(touchTapActionsKey, null);
        if (json != null) {
            try {
                JSONObject object = new JSONObject(json);
                Map map = new LinkedHashMap<>();
                Iterator<String> iterator = object.keys();
                while (iterator.hasNext()) {
                    String name = iterator.next();
                    map.put(name, object.optInt(name, 0));
                }
                return map;
            } catch (Exception e) {}
        }
        return EmptyMaps.INSTANCE;
    }

    public static boolean isAppApiEnabled() {
        return getBoolPref("app_api_enabled", false);
    }

    public static int transitionAnimationMode() {
        return getIntPref("transition_animation_mode", 1);
    }

    /**
     * Default 300, clamped to 50 to 500 ms.
     */
    public static int transitionFadeInMs() {
        return UtilsKt.coerceInInt(getIntPref("transition_fade_in_ms", 300), 50, 500);
    }

    /**
     * For account 42 this gives acct42_. Whatever id AccountStore returns is formatted in as it
     * is, including 0.
     */
    public static String accountPrefix() {
        return "acct" + AccountStore.getActiveAccountId() + "_";
    }

    public static boolean isDetailedUsageMetrics() {
        return getBoolPref("usage_stats_detailed_metrics", false);
    }

    /**
     * Moves keyword to the front, removing an earlier equal entry, and keeps at most 30 entries.
     * With [b, a] stored, adding a saves [a, b]. The keyword is stored exactly as passed; only a
     * blank one is ignored.
     */
    public static void addSearchHistory(String keyword) {
        if (StringUtils2.isBlank(keyword)) {
            return;
        }
        Collection saved = getStringList("search_history");
        ArrayList history = CollectionUtils.toMutableList(saved == null ? EmptyList.INSTANCE : saved);
        history.remove(keyword);
        history.add(0, keyword);
        if (history.size() > 30) {
            history.subList(30, history.size()).clear();
        }
        saveStringList("search_history", history);
    }

    public static boolean isHotSearchEnabled() {
        return getBoolPref("hot_search_enabled", true);
    }

    /**
     * Default 60 seconds, clamped to 10 to 600.
     */
    public static int usageIdleThresholdSec() {
        return UtilsKt.coerceInInt(getIntPref("usage_stats_idle_threshold_sec", 60), 10, 600);
    }

    /**
     * Returns keys followed by the keys registered for category, with duplicates dropped and first
     * positions kept. A category with no registrations adds nothing.
     */
    public static List withCategoryKeys(PrefCategory category, List keys) {
        Set registered = (Set) categoryKeys.get(category);
        return CollectionUtils.distinct(CollectionUtils.plus(keys, registered == null ? EmptySet.INSTANCE : registered));
    }

    public static int imageCacheCapMb() {
        int capMb = getIntPref("image_cache_cap_mb", 40);
        if (ArrayUtils.contains(capMb, imageCacheCapOptions)) {
            return capMb;
        }
        return 40;
    }

    public static double videoCardOverlayAlpha() {
        return UtilsKt.coerceInDouble(getDoublePref(0.9, "video_card_overlay_alpha"), 0.5, 1.0);
    }

    /**
     * The union of the five group lists, each extended by its registered keys, plus hiddenKeys,
     * minus nonExportKeys. Duplicates across groups, such as recommend_api_source in both the
     * other and developer lists, collapse in the set. pluginPrefixes is not used here.
     */
    public static Set exportableKeys() {
        return SetHelpers.minus(CollectionUtils.toSet(CollectionUtils.plus(CollectionUtils.plus(
                CollectionUtils.plus(CollectionUtils.plus(CollectionUtils.plus(
                        withCategoryKeys(PrefCategory.PLAYBACK, playerSettingKeys),
                        withCategoryKeys(PrefCategory.DANMAKU, danmakuSettingKeys)),
                        withCategoryKeys(PrefCategory.INTERFACE, interfaceSettingKeys)),
                        withCategoryKeys(PrefCategory.OTHER, otherSettingKeys)),
                withCategoryKeys(PrefCategory.DEVELOPER, developerSettingKeys)), hiddenKeys)), nonExportKeys);
    }

    // Integers are stored as longs; older int-typed values are read as a fallback
    public static int getIntPref(String key, int def) {
        try {
            SharedPreferences preferences = prefs;
            if (preferences != null) {
                // getLong throws ClassCastException when the key was written with putInt, as
                // savePgcFollowPosition and savePgcLastEpisode do for their keys. That sends the
                // read to the getInt fallback below. A stored long outside int range is narrowed
                // by the cast.
                return (int) preferences.getLong("" + key, def);
            }
            return def;
        } catch (Exception e) {
            SharedPreferences preferences = prefs;
            return preferences != null ? preferences.getInt("" + key, def) : def;
        }
    }

    public static double videoCardThemeAlpha() {
        return UtilsKt.coerceInDouble(getDoublePref(0.6, "video_card_theme_alpha"), 0.2, 0.9);
    }

    /**
     * Removes, in one editor, every key that starts with cached_history_v2_, local_history_v1_ or
     * cached_history_videos_, or that equals cached_history_videos. The keys are gathered into a
     * list first and removed afterwards.
     */
    public static void clearHistoryCaches() {
        SharedPreferences preferences = prefs;
        if (preferences == null) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        Iterable keys = preferences.getAll().keySet();
        ArrayList historyKeys = new ArrayList<>();
        Iterator iterator = keys.iterator();
        int index;
        while (true) {
            boolean hasNext = iterator.hasNext();
            index = 0;
            if (!hasNext) {
                break;
            }
            Object entry = iterator.next();
            String key = (String) entry;
            if (!StringUtils3.startsWith(key, "cached_history_v2_", false)
                    && !StringUtils3.startsWith(key, "local_history_v1_", false)
                    && !key.equals("cached_history_videos")
                    && !StringUtils3.startsWith(key, "cached_history_videos_", false)) {
                continue;
            }
            historyKeys.add(entry);
        }
        int size = historyKeys.size();
        while (index < size) {
            Object key = historyKeys.get(index);
            index++;
            editor.remove((String) key);
        }
        editor.apply();
    }

    /**
     * Values that optInt cannot read become 9. keyBinding's fallback is also 9, so an unreadable
     * entry and a missing one resolve to the same binding.
     */
    public static Map getIntMap(String key) {
        String json = getStringPref(key, null);
        if (json != null) {
            try {
                JSONObject object = new JSONObject(json);
                Map map = new LinkedHashMap<>();
                Iterator<String> iterator = object.keys();
                while (iterator.hasNext()) {
                    String name = iterator.next();
                    map.put(name, object.optInt(name, 9));
                }
                return map;
            } catch (Exception e) {}
        }
        return EmptyMaps.INSTANCE;
    }

    public static double[] getContrastSteps() {
        return contrastSteps;
    }

    /**
     * Removes the per-account cid, progress and duration keys that getSavedProgress reads, plus
     * the view_at key, in a single apply.
     */
    public static void clearSavedProgress(String bvid) {
        SharedPreferences preferences = prefs;
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                SharedPreferences.Editor withoutCid = editor.remove(accountPrefix() + "blana_cid_" + bvid);
                if (withoutCid != null) {
                    SharedPreferences.Editor withoutProgress = withoutCid.remove(accountPrefix() + "blana_progress_" + bvid);
                    if (withoutProgress != null) {
                        SharedPreferences.Editor withoutDuration = withoutProgress.remove(
                                accountPrefix() + "blana_duration_" + bvid);
                        if (withoutDuration != null) {
                            SharedPreferences.Editor withoutViewAt = withoutDuration.remove(
                                    accountPrefix() + "blana_view_at_" + bvid);
                            if (withoutViewAt != null) {
                                withoutViewAt.apply();
                            }
                        }
                    }
                }
            }
        }
    }

    public static boolean isKeepSystemBars() {
        return getBoolPref("keep_system_bars", false);
    }

    /**
     * Default 220, clamped to 160 to 300, the bounds of episodeHeightOptions.
     */
    public static int episodeMinUsableHeightDp() {
        int height = getIntPref("video_detail_episode_min_usable_height_dp", 220);
        int[] options = episodeHeightOptions;
        return UtilsKt.coerceInInt(height, ArrayUtils.minOf(options), ArrayUtils.maxOf(options));
    }

    // Returns true only the first time a destination asks during this launch
    public static boolean shouldAutoRefresh(String destination) {
        // With auto_refresh_on_launch off, nothing is recorded. Turning the setting on later still
        // allows each destination its first refresh.
        if (!getBoolPref("auto_refresh_on_launch", false)) {
            return false;
        }
        Set refreshed = refreshedDestinations;
        boolean added;
        // Adding under the set's own lock makes check-and-mark a single step, so two callers
        // asking about one destination at once get true only once.
        synchronized (refreshed) {
            added = refreshed.add(destination);
        }
        return added;
    }

    public static boolean isKidsModeEnabled() {
        return getBoolPref("kids_mode_enabled", false);
    }

    public static int[] getEpisodeHeightOptions() {
        return episodeHeightOptions;
    }

    /**
     * The long-press form is built from "L" and the key code, so it never collides with the plain
     * decimal key used for a short press.
     */
    public static String keyBindingKey(int keyCode, boolean longPress) {
        if (longPress) {
            return DrawableUtils.concatInt("L", keyCode);
        }
        return String.valueOf(keyCode);
    }

    /**
     * following is -1 and recommended is 0, ahead of the themeEntries numbers for the live
     * categories.
     */
    public static LinkedHashMap liveTabIdMap() {
        return MapHelpers.plus(MapHelpers.mapOf(new SaveResult("following", -1), new SaveResult("recommended", 0)),
                (Map) themeEntries);
    }

    public static boolean isEpisodesExpanded() {
        return getBoolPref("video_detail_episodes_expanded", true);
    }

    /**
     * Like getFilteredSet, but when nothing is saved it returns the allowed argument itself.
     */
    public static Set filteredSet(String key, Set allowed) {
        ArrayList saved = getStringList(key);
        if (saved != null) {
            ArrayList valid = new ArrayList<>();
            int size = saved.size();
            int index = 0;
            while (index < size) {
                Object value = saved.get(index);
                index++;
                if (allowed.contains((String) value)) {
                    valid.add(value);
                }
            }
            return CollectionUtils.toSet(valid);
        }
        return allowed;
    }

    public static LinkedHashMap liveTabLabels() {
        LinkedHashMap labels = MapHelpers.linkedMapOf(
                new SaveResult("following", AppContextHolder.getString2(com.elvetix.bt.R.string.live_tab_following)),
                new SaveResult("recommended", AppContextHolder.getString2(com.elvetix.bt.R.string.live_tab_recommended)));
        labels.putAll(MapHelpers.linkedMapOf(
                new SaveResult("online_games", AppContextHolder.getString2(com.elvetix.bt.R.string.live_category_online_games)),
                new SaveResult("mobile_games", AppContextHolder.getString2(com.elvetix.bt.R.string.live_category_mobile_games)),
                new SaveResult("console_games", AppContextHolder.getString2(com.elvetix.bt.R.string.live_category_console_games)),
                new SaveResult("virtual", AppContextHolder.getString2(com.elvetix.bt.R.string.live_category_virtual)),
                new SaveResult("entertainment", AppContextHolder.getString2(com.elvetix.bt.R.string.live_category_entertainment)),
                new SaveResult("radio", AppContextHolder.getString2(com.elvetix.bt.R.string.live_category_radio)),
                new SaveResult("match", AppContextHolder.getString2(com.elvetix.bt.R.string.live_category_match)),
                new SaveResult("chat", AppContextHolder.getString2(com.elvetix.bt.R.string.live_category_chat)),
                new SaveResult("lifestyle", AppContextHolder.getString2(com.elvetix.bt.R.string.live_category_lifestyle)),
                new SaveResult("knowledge", AppContextHolder.getString2(com.elvetix.bt.R.string.live_category_knowledge)),
                new SaveResult("interactive", AppContextHolder.getString2(com.elvetix.bt.R.string.live_category_interactive)),
                new SaveResult("help_play", AppContextHolder.getString2(com.elvetix.bt.R.string.live_category_help_play)),
                new SaveResult("shopping", AppContextHolder.getString2(com.elvetix.bt.R.string.live_category_shopping))));
        return labels;
    }

    /**
     * Default 4 columns, clamped to 3 to 6.
     */
    public static int videoGridColumns() {
        return UtilsKt.coerceInInt(getIntPref("video_grid_columns", 4), 3, 6);
    }

    /**
     * A timestamp of 0 or less gives an empty string. A negative elapsed time, meaning a timestamp
     * ahead of the server clock, and anything under a minute both read as just now. Otherwise the
     * largest whole unit wins: 90 minutes (5,400,000 ms) gives the hours string with 1, and 26
     * hours gives the days string with 1.
     */
    public static String cacheUpdatedLabel(long updatedAt) {
        if (updatedAt <= 0L) {
            return "";
        }
        long elapsed = ServerClock.currentServerTimeMillis() - updatedAt;
        if (elapsed < 0L) {
            // The localized context is created once and cached in AppContextHolder.localContext;
            // every branch below repeats this lazy setup.
            Context context = AppContextHolder.localContext;
            if (context == null) {
                context = LocaleUtils2.wrapContext(AppContextHolder.appContext);
                AppContextHolder.localContext = context;
            }
            return context.getString(com.elvetix.bt.R.string.cache_updated_just_now);
        }
        long days = elapsed / 86400000;
        long hours = elapsed / 3600000;
        long minutes = elapsed / 60000;
        if (days > 0L) {
            Object[] args = {(int) days};
            Context context = AppContextHolder.localContext;
            if (context == null) {
                context = LocaleUtils2.wrapContext(AppContextHolder.appContext);
                AppContextHolder.localContext = context;
            }
            return DrawableUtils.formatString(args, 1, context, com.elvetix.bt.R.string.cache_updated_days_ago,
                    "getString(...)");
        }
        if (hours > 0L) {
            Object[] args = {(int) hours};
            Context context = AppContextHolder.localContext;
            if (context == null) {
                context = LocaleUtils2.wrapContext(AppContextHolder.appContext);
                AppContextHolder.localContext = context;
            }
            return DrawableUtils.formatString(args, 1, context, com.elvetix.bt.R.string.cache_updated_hours_ago,
                    "getString(...)");
        }
        if (minutes > 0L) {
            Object[] args = {(int) minutes};
            Context context = AppContextHolder.localContext;
            if (context == null) {
                context = LocaleUtils2.wrapContext(AppContextHolder.appContext);
                AppContextHolder.localContext = context;
            }
            return DrawableUtils.formatString(args, 1, context, com.elvetix.bt.R.string.cache_updated_minutes_ago,
                    "getString(...)");
        }
        Context context = AppContextHolder.localContext;
        if (context == null) {
            context = LocaleUtils2.wrapContext(AppContextHolder.appContext);
            AppContextHolder.localContext = context;
        }
        return context.getString(com.elvetix.bt.R.string.cache_updated_just_now);
    }

    /**
     * The saved order is filtered to liveTabDefaults, repeats are dropped, and any missing tab is
     * appended in default order. A saved [radio, following] gives radio, following, recommended,
     * and then the remaining live categories.
     */
    public static ArrayList liveTabOrder() {
        ArrayList saved = getStringList("live_tab_order");
        if (saved != null && !saved.isEmpty()) {
            ArrayList valid = new ArrayList<>();
            int size = saved.size();
            int index = 0;
            int savedIndex = 0;
            ArrayList allTabs;
            while (true) {
                allTabs = liveTabDefaults;
                if (savedIndex >= size) {
                    break;
                }
                Object tab = saved.get(savedIndex);
                savedIndex++;
                if (allTabs.contains((String) tab)) {
                    valid.add(tab);
                }
            }
            ArrayList ordered = CollectionUtils.toMutableList(CollectionUtils.distinct(valid));
            int allSize = allTabs.size();
            while (index < allSize) {
                Object tab = allTabs.get(index);
                index++;
                String id = (String) tab;
                if (!ordered.contains(id)) {
                    ordered.add(id);
                }
            }
            return ordered;
        }
        // Fall back to the legacy category order after the fixed tabs
        List fixedTabs = ListUtils.listOf(new String[]{"following", "recommended"});
        ArrayList legacyOrder = getStringList("live_category_order");
        Iterable categories = liveTabIds;
        List orderedCategories;
        // The legacy order is used as stored, followed by any liveTabIds entry it lacks. following
        // and recommended always lead this fallback.
        if (legacyOrder != null && !legacyOrder.isEmpty()) {
            ArrayList merged = CollectionUtils.toMutableList(legacyOrder);
            orderedCategories = merged;
            for (String id : (Iterable<String>) categories) {
                if (!merged.contains(id)) {
                    merged.add(id);
                }
            }
        } else {
            orderedCategories = CollectionUtils.toList(categories);
        }
        return CollectionUtils.plus(fixedTabs, orderedCategories);
    }

    /**
     * Only the first call opens app_prefs and loads the server clock from it; later calls change
     * nothing. It must run before any other method reads or writes settings.
     */
    public static void init(ContextWrapper ctx) {
        if (prefs == null) {
            prefs = ctx.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
            // The server clock offset is kept in the same file.
            ServerClock.INSTANCE.loadFromPrefs(prefs);
        }
    }

    public static String appLockHash() {
        String hash = getStringPref("app_lock_hash", "");
        if (hash == null) {
            return "";
        }
        return hash;
    }

    public static boolean isLocalHistoryEnabled() {
        return getBoolPref("local_history_enabled", true);
    }

    /**
     * True when key starts with plugin_enabled_ or plugin_config_.
     */
    public static boolean isPluginKey(String key) {
        List prefixes = pluginPrefixes;
        if (prefixes == null || !prefixes.isEmpty()) {
            Iterator iterator = prefixes.iterator();
            while (iterator.hasNext()) {
                if (StringUtils3.startsWith(key, (String) iterator.next(), false)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns null unless cid is above 0, progress is 0 or more, and duration is above 0. progress
     * and duration are read with getInt, so they must be stored as ints; a long stored there makes
     * getInt throw.
     */
    public static SavedProgress getSavedProgress(String bvid) {
        SharedPreferences preferences = prefs;
        if (preferences != null) {
            long cid = preferences.getLong(DrawableUtils.concat3(accountPrefix(), "blana_cid_", bvid), 0L);
            int progress = preferences.getInt(accountPrefix() + "blana_progress_" + bvid, 0);
            int duration = preferences.getInt(accountPrefix() + "blana_duration_" + bvid, 0);
            if (cid > 0L && progress >= 0 && duration > 0) {
                return new SavedProgress(cid, progress, duration);
            }
        }
        return null;
    }

    /** Low-memory mode (the system reports a low-RAM device): the home tab keeps fewer tab lists. */ public static boolean isLowMemoryMode() { return ((android.app.ActivityManager) AppContextHolder.appContext.getSystemService(Context.ACTIVITY_SERVICE)).isLowRamDevice(); }
    /** Theme mode 1, the one with dark text on light surfaces. */
    public static boolean isLightTheme() {
        return getIntPref("app_theme_mode", 0) == 1;
    }

    /** The up rail's new-post hints follow the badge hints: 0 when on, -1 when off. */ public static int getRailHintsOn() { return isBadgeHintsEnabled() ? 0 : -1; }
    public static boolean isBadgeHintsEnabled() {
        return getBoolPref("badge_hints_enabled", true);
    }

    public static long getLongPref(String key) {
        SharedPreferences preferences = prefs;
        if (preferences != null) {
            return preferences.getLong("" + key, 0L);
        }
        return 0L;
    }

    /**
     * An unlisted lock key reads as unlocked, except dpad_left and dpad_right, which read as
     * locked until the map stores false for them.
     */
    public static boolean isKeyLocked(String lockKey) {
        Boolean locked = (Boolean) getBoolMap(playerKeyLocksKey).get(lockKey);
        if (locked != null) {
            return locked;
        }
        return lockKey.equals("dpad_left") || lockKey.equals("dpad_right");
    }

    public static boolean getBoolPref(String key, boolean def) {
        SharedPreferences preferences = prefs;
        if (preferences != null) {
            return preferences.getBoolean("" + key, def);
        }
        return def;
    }

    /**
     * Same one-time migration as playerMenuKeyAction: a legacy 1 becomes 8, anything else becomes
     * 7, and the result is saved to the v2 key.
     */
    public static int longPressAction() {
        int action = getIntPref("long_press_action_v2", -1);
        if (action >= 0) {
            return action;
        }
        int migrated;
        if (getIntPref("long_press_action", 0) == 1) {
            migrated = 8;
        } else {
            migrated = 7;
        }
        putIntPref("long_press_action_v2", migrated);
        return migrated;
    }

    public static boolean isGestureLocked(int gesture) {
        Boolean locked = (Boolean) getBoolMap(touchGestureLocksKey).get(String.valueOf(gesture));
        if (locked != null) {
            return locked;
        }
        return false;
    }

    /**
     * Values that optBoolean cannot read become false. A missing key or malformed JSON gives an
     * empty map.
     */
    public static Map getBoolMap(String key) {
        String json = getStringPref(key, null);
        if (json != null) {
            try {
                JSONObject object = new JSONObject(json);
                Map map = new LinkedHashMap<>();
                Iterator<String> iterator = object.keys();
                while (iterator.hasNext()) {
                    String name = iterator.next();
                    map.put(name, object.optBoolean(name, false));
                }
                return map;
            } catch (Exception e) {}
        }
        return EmptyMaps.INSTANCE;
    }

    public static int mainBackgroundColor() {
        return getIntPref("main_background_color", -14803426);
    }

    // Multi-part, seasonal and pgc entries are tracked per cid
    public static String historyKey(VideoItem item) {
        // For example, a single-part video "abc" keys as "abc", while a multi-part, seasonal or
        // pgc entry with cid 7 keys as "abc_7".
        // VideoItem keeps no part count: the seasonal/pgc tests read epId and historyBusiness
        String bvid = item.bvid;
        if (item.epId <= 0L && !UtilsKt.areEqual(item.historyBusiness, "pgc")) {
            return bvid;
        }
        return bvid + "_" + item.cid;
    }

    public static double cardTitleLineSpacing() {
        return UtilsKt.coerceInDouble(getDoublePref(1.0, "card_title_line_spacing"), 0.8, 1.5);
    }

    public static boolean isTabSwitchAlternate() {
        return tabSwitchPolicy() == 2;
    }

    /**
     * Saved ids are kept only if they are in defaults, repeats are dropped, and missing defaults
     * are appended. A missing or empty saved list gives defaults as a new list.
     */
    public static List orderedList(String key, List defaults) {
        ArrayList saved = getStringList(key);
        if (saved != null && !saved.isEmpty()) {
            ArrayList valid = new ArrayList<>();
            int size = saved.size();
            int index = 0;
            while (index < size) {
                Object value = saved.get(index);
                index++;
                if (defaults.contains((String) value)) {
                    valid.add(value);
                }
            }
            ArrayList ordered = CollectionUtils.toMutableList(CollectionUtils.distinct(valid));
            for (String value : (List<String>) defaults) {
                if (!ordered.contains(value)) {
                    ordered.add(value);
                }
            }
            return ordered;
        }
        return CollectionUtils.toList(defaults);
    }

    /**
     * The saved order is kept as stored, and every categoryIds entry missing from it is appended
     * in default order.
     */
    public static List homeCategoryOrder() {
        ArrayList saved = getStringList("home_category_order");
        Iterable categories = categoryIds;
        if (saved != null && !saved.isEmpty()) {
            ArrayList ordered = CollectionUtils.toMutableList(saved);
            for (String category : (Iterable<String>) categories) {
                if (!ordered.contains(category)) {
                    ordered.add(category);
                }
            }
            return ordered;
        }
        return CollectionUtils.toList(categories);
    }

    // Parses the episode number and an optional h:m:s position out of the title
    public static void savePgcFollowPosition(long seasonId, String title) {
        if (seasonId > 0L && title.length() != 0) {
            // Group 1 holds the digits between the escaped characters of the pattern. Only the
            // first match in the title is used.
            Pattern episodePattern = Pattern.compile("\u7b2c(\\d+)[\u96c6\u8bdd\u671f]");
            Matcher episodeMatcher = episodePattern.matcher(title);
            int fallbackPosition = 0;
            RegexMatch episodeMatch = RegexFinder.find(episodeMatcher, 0, title);
            if (episodeMatch != null) {
                Integer episode = NumberParser.toIntOrNull((String) episodeMatch.getGroups().get(1));
                if (episode != null) {
                    int episodeIndex = episode;
                    // Takes the first m:s or h:m:s run anywhere in the title. 12:34 gives 754
                    // seconds and 1:02:03 gives 3723. A part too large for an int is dropped by
                    // toIntOrNull, which changes the count and makes the position 0.
                    Pattern timePattern = Pattern.compile("(\\d+):(\\d+)(?::(\\d+))?");
                    Matcher timeMatcher = timePattern.matcher(title);
                    RegexMatch timeMatch = RegexFinder.find(timeMatcher, 0, title);
                    int positionSec;
                    if (timeMatch != null) {
                        Iterable parts = StringUtils2.split(timeMatch.getMatchedValue(), new String[]{":"}, 6);
                        ArrayList numbers = new ArrayList<>();
                        for (String part : (Iterable<String>) parts) {
                            Integer number = NumberParser.toIntOrNull(part);
                            if (number != null) {
                                numbers.add(number);
                            }
                        }
                        int count = numbers.size();
                        if (count == 2) {
                            positionSec = ((Number) numbers.get(0)).intValue() * 60 + ((Number) numbers.get(1)).intValue();
                        } else if (count == 3) {
                            int hoursSec = ((Number) numbers.get(0)).intValue() * 3600;
                            int minutesSec = ((Number) numbers.get(1)).intValue() * 60 + hoursSec;
                            positionSec = ((Number) numbers.get(2)).intValue() + minutesSec;
                        } else {
                            positionSec = 0;
                        }
                    } else {
                        positionSec = 0;
                    }
                    // An episode number of 0 matches the pattern but writes nothing here. The
                    // index and position are written together as ints under per-account keys.
                    if (seasonId > 0L && episodeIndex > 0) {
                        SharedPreferences preferences = prefs;
                        if (preferences != null) {
                            SharedPreferences.Editor editor = preferences.edit();
                            if (editor != null) {
                                SharedPreferences.Editor withIndex = editor.putInt(
                                        accountPrefix() + "pgc_season_follow_idx_" + seasonId, episodeIndex);
                                if (withIndex != null) {
                                    // A negative position, which only int overflow in the sums
                                    // above can produce, is stored as 0.
                                    SharedPreferences.Editor withPosition = withIndex.putInt(
                                            accountPrefix() + "pgc_season_follow_pos_" + seasonId,
                                            positionSec >= 0 ? positionSec : fallbackPosition);
                                    if (withPosition != null) {
                                        withPosition.apply();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Keys that are not numeric channel ids are skipped, and values that optDouble cannot read
     * become 1.0.
     */
    public static Map perChannelSpeedMap() {
        String json = getStringPref("per_channel_speed_map", null);
        if (json != null) {
            try {
                JSONObject object = new JSONObject(json);
                Map map = new LinkedHashMap<>();
                Iterator<String> iterator = object.keys();
                while (iterator.hasNext()) {
                    String name = iterator.next();
                    Number channelId = NumberParser.toLongOrNull(name);
                    if (channelId != null) {
                        map.put(channelId.longValue(), object.optDouble(name, 1.0));
                    }
                }
                return map;
            } catch (Exception e) {}
        }
        return EmptyMaps.INSTANCE;
    }

    public static boolean isMourningEnabled() {
        return getBoolPref("mouring_enabled", true);
    }

    /**
     * Creates the category's LinkedHashSet on first use, so keys keep registration order and a
     * repeated key is stored once. It is called from the static block after categoryKeys is
     * assigned.
     */
    public static void registerKey(String key, PrefCategory category) {
        LinkedHashMap keysByCategory = categoryKeys;
        Object keys = keysByCategory.get(category);
        if (keys == null) {
            keys = new LinkedHashSet<>();
            keysByCategory.put(category, keys);
        }
        ((Set) keys).add(key);
    }

    /**
     * A white entry keyed -1 comes first, followed by the themeColorLabels entries.
     */
    public static LinkedHashMap backgroundColorLabels() {
        Context context = AppContextHolder.localContext;
        if (context == null) {
            context = LocaleUtils2.wrapContext(AppContextHolder.appContext);
            AppContextHolder.localContext = context;
        }
        String white = context.getString(com.elvetix.bt.R.string.theme_white);
        return MapHelpers.plus(MapHelpers.linkedMapOf(new SaveResult(-1, white)), themeColorLabels());
    }

    /**
     * Default 180, clamped to the 0 to 255 alpha range.
     */
    public static int nativeDanmakuStrokeAlphaMin() {
        return UtilsKt.coerceInInt(getIntPref("native_danmaku_stroke_alpha_min", 180), 0, 255);
    }

    public static void removePref(String key) {
        SharedPreferences preferences = prefs;
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                SharedPreferences.Editor updated = editor.remove("" + key);
                if (updated != null) {
                    updated.apply();
                }
            }
        }
    }

    public static double commentFocusAlpha() {
        return UtilsKt.coerceInDouble(getDoublePref(0.15, "comment_focus_alpha"), 0.03, 0.3);
    }

    public static double nativeDanmakuStrokeWidth() {
        return UtilsKt.coerceInDouble(getDoublePref(2.0, "native_danmaku_stroke_width"), 1.2, 5.0);
    }

    public static double commentLineSpacing() {
        return UtilsKt.coerceInDouble(getDoublePref(0.9, "comment_line_spacing"), 0.8, 1.5);
    }

    public static double trackHeightMultiplier() {
        return UtilsKt.coerceInDouble(getDoublePref(1.4, trackHeightMultiplierKey), 1.0, 2.2);
    }

    public static int playbackCompletionAction() {
        // The old loop flag becomes the "repeat one" completion action
        if (getBoolPref("loop_playback_enabled", false)) {
            // Removing the flag before writing 6 makes this a one-time migration; afterwards the
            // stored action is read normally. The default 0 is the pause entry of
            // completionActions.
            removePref("loop_playback_enabled");
            putIntPref("playback_completion_action", 6);
            return 6;
        }
        return getIntPref("playback_completion_action", 0);
    }

    public static double panelBackgroundAlpha() {
        return UtilsKt.coerceInDouble(getDoublePref(0.8, "panel_background_alpha"), 0.3, 1.0);
    }

    /**
     * This key is not account-prefixed, unlike the pgc season keys. An empty bvid writes nothing.
     */
    public static void saveVideoSeason(long seasonId, String bvid) {
        if (bvid.length() != 0) {
            SharedPreferences preferences = prefs;
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    SharedPreferences.Editor updated = editor.putLong("hist_vid_season_".concat(bvid), seasonId);
                    if (updated != null) {
                        updated.apply();
                    }
                }
            }
        }
    }

    /**
     * Action ids are paired with labels in menu order. The ids are not sequential, so callers must
     * match entries by id, not by index.
     */
    public static List completionActions() {
        return ListUtils.listOf(new SaveResult[]{
                new SaveResult(6, AppContextHolder.getString2(com.elvetix.bt.R.string.settings_playback_complete_repeat_one)),
                new SaveResult(5, AppContextHolder.getString2(com.elvetix.bt.R.string.settings_playback_complete_auto)),
                new SaveResult(0, AppContextHolder.getString2(com.elvetix.bt.R.string.settings_playback_complete_pause)),
                new SaveResult(1, AppContextHolder.getString2(com.elvetix.bt.R.string.settings_playback_complete_exit)),
                new SaveResult(2, AppContextHolder.getString2(com.elvetix.bt.R.string.settings_playback_complete_next)),
                new SaveResult(3, AppContextHolder.getString2(com.elvetix.bt.R.string.settings_playback_complete_recommend)),
                new SaveResult(4, AppContextHolder.getString2(com.elvetix.bt.R.string.settings_playback_complete_source_list))});
    }

    public static int panelBackgroundColor() {
        return getIntPref("panel_background_color", -14013910);
    }

    /**
     * Keeps the watch-progress text the followed-series list shows for a season (e.g. "看到第3话"),
     * per account; a season id of 0 or less is not stored.
     */
    public static void saveSeasonProgress(long seasonId, String progress) {
        SharedPreferences preferences = prefs;
        if (seasonId > 0L && preferences != null) {
            preferences.edit().putString(accountPrefix() + "pgc_season_progress_" + seasonId, progress).apply();
        }
    }

    /**
     * Both ids must be above 0, or nothing is written. A negative position is stored as 0.
     * getPgcLastEpisode reads the same two keys.
     */
    public static void savePgcLastEpisode(int position, long seasonId, long episodeId) {
        if (seasonId > 0L && episodeId > 0L) {
            SharedPreferences preferences = prefs;
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    SharedPreferences.Editor withEpisode = editor.putLong(
                            accountPrefix() + "pgc_season_last_ep_" + seasonId, episodeId);
                    if (withEpisode != null) {
                        SharedPreferences.Editor withPosition = withEpisode.putInt(
                                accountPrefix() + "pgc_season_last_pos_" + seasonId, position < 0 ? 0 : position);
                        if (withPosition != null) {
                            withPosition.apply();
                        }
                    }
                }
            }
        }
    }

    /**
     * Clamped to modes 0 to 3.
     */
    public static int customBackgroundMode() {
        return UtilsKt.coerceInInt(getIntPref("custom_background_mode", 0), 0, 3);
    }

    /**
     * Returns the stored position only while the per-account pending flag for bvid is true. This
     * method does not clear the flag.
     */
    public static SaveResult getPendingSeek(String bvid) {
        SharedPreferences preferences = prefs;
        if (preferences != null && preferences.getBoolean(accountPrefix() + "playback_seek_pending_" + bvid, false)) {
            return getPlaybackPosition(bvid);
        }
        return null;
    }

    public static void putBoolPref(String key, boolean value) {
        SharedPreferences preferences = prefs;
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                SharedPreferences.Editor updated = editor.putBoolean("" + key, value);
                if (updated != null) {
                    updated.apply();
                }
            }
        }
    }

    /**
     * Looks up the keyBindingKey form of the key in custom_key_bindings. An unbound key gives 9,
     * the same value getIntMap gives for an unreadable entry.
     */
    public static int keyBinding(int keyCode, boolean longPress) {
        Integer binding = (Integer) getIntMap(customKeyBindingsKey).get(keyBindingKey(keyCode, longPress));
        if (binding != null) {
            return binding;
        }
        return 9;
    }

    /**
     * Returns a pair of (episode id, position). The pair is (0, 0) when seasonId is 0 or less,
     * when prefs is not set, or when nothing is stored, so callers can test the episode id against
     * 0.
     */
    public static SaveResult getPgcLastEpisode(long seasonId) {
        Integer noPosition = 0;
        Long noEpisode = 0L;
        if (seasonId <= 0L) {
            return new SaveResult(noEpisode, noPosition);
        }
        SharedPreferences preferences = prefs;
        if (preferences == null) {
            return new SaveResult(noEpisode, noPosition);
        }
        long episodeId = preferences.getLong(accountPrefix() + "pgc_season_last_ep_" + seasonId, 0L);
        int position = preferences.getInt(accountPrefix() + "pgc_season_last_pos_" + seasonId, 0);
        Long episode = episodeId;
        Integer savedPosition = position;
        return new SaveResult(episode, savedPosition);
    }

    /**
     * Same as saveIntMap, but each value is cast to Boolean, so a null or non-Boolean value
     * throws.
     */
    public static void saveBoolMap(String key, LinkedHashMap map) {
        try {
            JSONObject object = new JSONObject();
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                object.put((String) entry.getKey(), ((Boolean) entry.getValue()).booleanValue());
            }
            putStringPref(key, object.toString());
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    // Snaps the saved area to the closest allowed option
    public static double danmakuArea() {
        double fallback = 0.25;
        double saved = getDoublePref(0.25, "danmaku_area");
        // The options are alphaSteps. A saved 0.3 is 0.05 from 0.25 and 0.075 from 0.375, so 0.25
        // is returned. A saved 0.3125, exactly halfway, also gives 0.25, because a tie keeps the
        // earlier option.
        double[] options = alphaSteps;
        Double closest;
        if (options.length == 0) {
            closest = null;
        } else {
            double best = options[0];
            int length = options.length;
            int index = 1;
            int lastIndex = length - 1;
            if (lastIndex == 0) {
                closest = best;
            } else {
                double bestDistance = Math.abs(best - saved);
                if (1 <= lastIndex) {
                    while (true) {
                        double candidate = options[index];
                        double distance = Math.abs(candidate - saved);
                        if (Double.compare(bestDistance, distance) > 0) {
                            best = candidate;
                            bestDistance = distance;
                        }
                        if (index == lastIndex) {
                            break;
                        }
                        index++;
                    }
                }
                closest = best;
            }
        }
        return closest != null ? closest.doubleValue() : fallback;
    }

    /**
     * Parses the saved ids, drops non-numeric ids, unknown ids and repeats, then inserts each
     * missing default id. A missing or empty saved list gives the default order.
     */
    public static List getPlayerControlOrder() {
        ArrayList saved = getStringList("player_control_order");
        Iterable defaults = defaultPlayerControlOrder;
        if (saved != null && !saved.isEmpty()) {
            ArrayList parsed = new ArrayList<>();
            int size = saved.size();
            int index = 0;
            int savedIndex = 0;
            while (savedIndex < size) {
                Object value = saved.get(savedIndex);
                savedIndex++;
                Integer id = NumberParser.toIntOrNull((String) value);
                if (id != null) {
                    parsed.add(id);
                }
            }
            ArrayList valid = new ArrayList<>();
            int parsedSize = parsed.size();
            int parsedIndex = 0;
            while (parsedIndex < parsedSize) {
                Object id = parsed.get(parsedIndex);
                parsedIndex++;
                int controlId = ((Number) id).intValue();
                if (playerControlSet.contains(controlId)) {
                    valid.add(id);
                }
            }
            ArrayList ordered = CollectionUtils.toMutableList(CollectionUtils.distinct(valid));
            // Missing controls are inserted at their default position
            for (Object id : defaults) {
                // index tracks the position in the default order and advances for every default
                // id, present or not. A saved [16, 0] keeps 16 and 0; id 11 (default index 2) is
                // then inserted at 2, 13 at 3, and so on, so unsaved controls follow in default
                // order.
                int nextIndex = index + 1;
                int controlId = ((Number) id).intValue();
                if (!ordered.contains(controlId)) {
                    int orderedSize = ordered.size();
                    // Clamping keeps add within bounds when the saved list is shorter than the
                    // default index.
                    if (index > orderedSize) {
                        index = orderedSize;
                    }
                    ordered.add(index, Integer.valueOf(controlId));
                }
                index = nextIndex;
            }
            return ordered;
        }
        return CollectionUtils.toList(defaults);
    }

    /**
     * The recommend category uses the home keys; any other category gets its own video and
     * refresh-time keys. Every key is account-scoped and stamped with the server clock, so
     * category game for account 42 writes cached_category_videos_game_42 and
     * last_category_refresh_time_game_42.
     */
    public static void saveCachedVideos(String category, String json) {
        if (category.equals("recommend")) {
            putStringPref(accountScopedKey("cached_home_videos"), json);
        } else {
            putStringPref(accountScopedKey("cached_category_videos_".concat(category)), json);
        }
        long now = ServerClock.currentServerTimeMillis();
        if (category.equals("recommend")) {
            putLongPref(now, accountScopedKey("last_home_refresh_time"));
            return;
        }
        putLongPref(now, accountScopedKey("last_category_refresh_time_".concat(category)));
    }

    /**
     * Only all, archive and pgc are accepted; a missing or other stored value reads as all.
     */
    public final String historyBusinessFilter() {
        String filter = null;
        String saved = getStringPref("history_business_filter", null);
        if (saved != null) {
            if (ListUtils.listOf(new String[]{"all", "archive", "pgc"}).contains(saved)) {
                filter = saved;
            }
            if (filter != null) {
                return filter;
            }
        }
        return "all";
    }

    /**
     * Only all, today, 7d, 30d, year and custom are accepted; anything else reads as all.
     */
    public final String historyRangeFilter() {
        String filter = null;
        String saved = getStringPref("history_range_filter", null);
        if (saved != null) {
            if (ListUtils.listOf(new String[]{"all", "today", "7d", "30d", "year", "custom"}).contains(saved)) {
                filter = saved;
            }
            if (filter != null) {
                return filter;
            }
        }
        return "all";
    }

    /**
     * Parses local_history_v1_ plus scope, skips array elements that are not objects, and returns
     * the items sorted with HistoryOrder(0). Malformed JSON, or a failure while parsing any item,
     * gives an empty list rather than a partial one.
     */
    public final List loadLocalHistory(String scope) {
        String json = getStringPref("local_history_v1_".concat(scope), null);
        if (json != null) {
            try {
                JSONArray array = new JSONArray(json);
                int length = array.length();
                int index = 0;
                IntRange2 indices = UtilsKt.until(0, length);
                ArrayList objects = new ArrayList<>();
                Iterator iterator = indices.iterator();
                while (((IntIterator) iterator).hasNext()) {
                    JSONObject object = array.optJSONObject(((IntIterator) iterator).nextInt());
                    if (object != null) {
                        objects.add(object);
                    }
                }
                ArrayList items = new ArrayList<>(CollectionUtils.sizeOrDefault(objects, 10));
                int size = objects.size();
                while (index < size) {
                    Object object = objects.get(index);
                    index++;
                    items.add(ViewUtils.parseVideoItem((JSONObject) object));
                }
                return CollectionUtils.sortedWith(items, new HistoryOrder(0));
            } catch (Exception e) {}
        }
        return EmptyList.INSTANCE;
    }

    // Merges guest and account history, keeping the newest entry per key
    public final List mergedLocalHistory() {
        List guestHistory = loadLocalHistory("guest");
        // The account scope is read only for a logged-in account with an id above 0, the same rule
        // recordHistory applies for flag bit 2.
        List accountHistory = AuthManager.isLoggedIn() && AccountStore.getActiveAccountId() > 0L
                ? loadLocalHistory("u_" + AccountStore.getActiveAccountId()) : EmptyList.INSTANCE;
        LinkedHashMap byKey = new LinkedHashMap<>();
        ArrayList all = CollectionUtils.plus(guestHistory, accountHistory);
        int size = all.size();
        int index = 0;
        while (index < size) {
            Object entry = all.get(index);
            index++;
            VideoItem item = (VideoItem) entry;
            String key = historyKey(item);
            VideoItem existing = (VideoItem) byKey.get(key);
            // Guest entries come first, so on equal viewAt the account entry replaces the guest
            // one. When both share a cid, the larger duration survives: guest viewAt 100 with
            // duration 600 and account viewAt 100 with duration 0 give the account entry with
            // duration 600.
            if (existing != null && item.viewAt < existing.viewAt) {
                continue;
            }
            if (existing != null && existing.cid == item.cid) {
                item = VideoItem.copy(item, null, Math.max(item.duration, existing.duration), 0, 0L, -257);
            }
            byKey.put(key, item);
        }
        Collection values = byKey.values();
        return CollectionUtils.sortedWith(values, new HistoryOrder(1));
    }

    /**
     * Removes the entries HistoryEntryMatcher matches for bvid and cid from the guest scope and,
     * when logged in with an id above 0, from the account scope. A scope is rewritten only when
     * something was removed. A blank bvid does nothing.
     */
    public final void removeHistory(long cid, String bvid) {
        // Shares the INSTANCE lock with recordHistory, so their history load-modify-store
        // sequences do not interleave.
        synchronized (INSTANCE) {
        if (!StringUtils2.isBlank(bvid)) {
            ArrayList scopes = KotlinHelpers.mutableListOf(new String[]{"guest"});
            if (AuthManager.isLoggedIn() && AccountStore.getActiveAccountId() > 0L) {
                scopes.add("u_" + AccountStore.getActiveAccountId());
            }
            int size = scopes.size();
            int index = 0;
            while (index < size) {
                Object value = scopes.get(index);
                index++;
                String scope = (String) value;
                ArrayList history = CollectionUtils.toMutableList(loadLocalHistory(scope));
                if (ListMutations.removeAll(history, new HistoryEntryMatcher(bvid, cid, 0))) {
                    JSONArray array = new JSONArray();
                    int historySize = history.size();
                    int historyIndex = 0;
                    while (historyIndex < historySize) {
                        Object entry = history.get(historyIndex);
                        historyIndex++;
                        array.put(((VideoItem) entry).toJson());
                    }
                    String key = "local_history_v1_".concat(scope);
                    putStringPref(key, array.toString());
                }
            }
        }
        }
    }

    // Resets view timestamps that lie more than a day after the given time
    public final synchronized void repairHistoryTimestamps(long nowSec) {
        // viewAt is compared in seconds against nowSec plus 86400, so with nowSec 1000 any viewAt
        // above 87400 becomes 0. A malformed history key is logged and skipped while the others
        // are still repaired. The synchronized modifier locks the receiver, which is the same
        // monitor recordHistory and removeHistory use when the method is invoked on INSTANCE.
        SharedPreferences preferences = prefs;
        if (preferences == null) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        Map all = preferences.getAll();
        int repaired = 0;
        for (Map.Entry entry : (Set<Map.Entry>) all.entrySet()) {
            String key = (String) entry.getKey();
            Object value = entry.getValue();
            if (StringUtils3.startsWith(key, "local_history_v1_", false) && value instanceof String) {
                try {
                    JSONArray array = new JSONArray((String) value);
                    int length = array.length();
                    boolean changed = false;
                    for (int index = 0; index < length; index++) {
                        JSONObject object = array.optJSONObject(index);
                        if (object != null && object.optLong("viewAt", 0L) > nowSec + 86400L) {
                            object.put("viewAt", 0L);
                            repaired++;
                            changed = true;
                        }
                    }
                    if (changed) {
                        editor.putString(key, array.toString());
                    }
                } catch (Exception e) {
                    Log.w("ServerTime", "Cannot repair malformed local history: " + key, e);
                }
            }
        }
        // commit writes synchronously and reports failure, which is logged. When nothing was
        // repaired, the editor is dropped without writing.
        if (repaired > 0 && !editor.commit()) {
            Log.w("ServerTime", "Failed to persist repaired history timestamps");
        }
    }

    /**
     * Throws thrown as it is. T is inferred as RuntimeException at the call sites, so a checked
     * exception passes through without wrapping or a throws clause. The return type only lets
     * callers write throw rethrowUnchecked(...); the method never returns.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
