package com.elvetix.bt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import app.core.AccountStore;
import app.core.AppPrefs;
import app.core.BilibiliApiTest;
import app.core.CommentPanel;
import app.core.PrefSetter;
import app.core.QualityDesc;
import app.core.PreferenceUpdater;
import app.core.SettingsPanel2;
import app.core.SettingsWriter;

import app.core.PlayerTask3;
import app.core.SponsorBlockPlugin;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/**
 * What the settings screen stores is what the player takes up (danmaku style, codec, subtitle
 * colour and place); the player's own settings page (menu key) changes and applies at once; the
 * segment plug-in skips in the player.
 */
@RunWith(RobolectricTestRunner.class)
public final class PlayerSettingsTest {

    @BeforeClass
    public static void stub() throws Exception {
        BilibiliApiTest.startStub();
    }

    @AfterClass
    public static void stopStub() throws Exception {
        BilibiliApiTest.stopStub();
    }

    @Test
    public void settingsReachThePlayerAndItsMenuKeyOpensItsOwn() throws Exception {
        ShadowChoreographer.setPaused(true);
        AccountStore.init(RuntimeEnvironment.getApplication());
        AccountStore.setActiveAccount(0);
        // Danmaku style and codec chosen on the settings screen are what the player takes up.
        SettingsPanel2 settings = new SettingsPanel2(Robolectric.buildActivity(Activity.class).setup().get());
        new SettingsPanel2.PrefChoice(settings, "danmaku_font_size", SettingsPanel2.boxed(AppPrefs.danmakuFontSizeOptions)).invoke(4);
        new SettingsPanel2.PrefChoice(settings, "danmaku_opacity", SettingsPanel2.boxed(AppPrefs.opacitySteps)).invoke(2);
        new PrefSetter(2).invoke(2);
        // Subtitles: the third colour, "top centre" (the settings page's danmaku category rows).
        new PreferenceUpdater(7).invoke(2);
        new PreferenceUpdater(8).invoke(1);
        // The play-progress curve switch (playback page) on, its "watched part" switch off.
        new SettingsWriter(9).invoke(true);
        new SettingsWriter(10).invoke(false);
        // The playback page's default quality row: 720P is the quality the player starts at.
        android.view.View quality = settingsRow(settings.contentLayout, RuntimeEnvironment.getApplication().getString(R.string.settings_row_default_quality));
        while (!quality.isClickable()) {
            quality = (android.view.View) quality.getParent();
        }
        quality.performClick();
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(QualityDesc.qualityIds.indexOf(64));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NativePlayerActivity.class);
        intent.putExtra("bvid", "BV1St411A001");
        intent.putExtra("cid", 5001L);
        NativePlayerActivity player = Robolectric.buildActivity(NativePlayerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(64, player.currentQuality);
        AppPrefs.removePref("preferred_quality");
        assertEquals(AppPrefs.danmakuFontSizeOptions[4], player.danmakuView.fontSizeSp, 0.01);
        assertEquals(AppPrefs.opacitySteps[2], player.danmakuView.opacity, 0.01);
        assertTrue(NativePlayerActivity.fetchStreamInfo(player, 80, null, null).codecs.startsWith("hev1"));
        TextView line = player.getSubtitleOverlay(0);
        assertEquals(android.view.Gravity.TOP | android.view.Gravity.CENTER_HORIZONTAL, ((android.widget.FrameLayout.LayoutParams) line.getLayoutParams()).gravity);
        player.subtitleView(0).applyVisibility();
        assertEquals(AppPrefs.subtitleColorValues[2] | 0xFF000000, line.getCurrentTextColor());
        NativePlayerActivityTest.await(() -> player.curveViewPrimary.getVisibility() == android.view.View.VISIBLE);
        assertEquals(android.view.View.VISIBLE, player.curveViewPrimary.getVisibility());
        assertTrue(player.watchedFlags.length > 0 && player.curveViewPrimary.getWatched().length == 0);
        new SettingsWriter(10).invoke(true);

        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        CommentPanel panel = player.commentPanel;
        assertTrue(panel.isShowing());
        assertEquals(player.buildSettingsMenu().size(), panel.itemViews.size());
        // The codec row names the stream's codec as the settings screen does.
        assertNotNull(settingsRow(row(panel, player.getString(R.string.player_codec_label)), "HEVC"));

        // Settings → danmaku → "hide top": stored, and the danmaku view stops drawing top danmaku.
        boolean before = AppPrefs.getBoolPref("hide_top_danmaku", false);
        row(panel, player.getString(R.string.player_danmaku_settings_global)).performClick();
        row(panel, player.getString(R.string.player_danmaku_hide_top)).performClick();
        assertEquals(!before, AppPrefs.getBoolPref("hide_top_danmaku", false));
        assertEquals(!before, player.danmakuView.hideTop);
    }

    @Test
    public void sponsorSegmentsOfSkippedCategoriesAreSkipped() throws Exception {
        ShadowChoreographer.setPaused(true);
        NativePlayerActivity player = Robolectric.buildActivity(NativePlayerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NativePlayerActivity.class).putExtra("bvid", "BV1St411A001")).setup().get();
        // BTApp registered the segment plug-in, on by default: the player took it.
        SponsorBlockPlugin plugin = player.segmentSettings;
        // An intro (not skipped by default) and a sponsor segment shorter than the threshold stay.
        player.sponsorSegments = new ArrayList(Arrays.asList(segment("intro", 20000, "i1"), segment("sponsor", 3000, "s0")));
        new PlayerTask3(player, 8).run();
        assertEquals(null, player.offeredSegment);
        assertTrue(plugin.skippedSegmentIds.isEmpty());
        // A sponsor segment is skipped at once (auto-skip) and counted.
        player.sponsorSegments = new ArrayList(Arrays.asList(segment("sponsor", 20000, "s1")));
        new PlayerTask3(player, 8).run();
        assertTrue(plugin.skippedSegmentIds.contains("s1"));
        assertEquals(player.getString(R.string.player_sponsor_skipped, player.getString(R.string.sponsor_category_sponsor)), ShadowToast.getTextOfLatestToast());
    }

    private static JSONObject segment(String category, long endMs, String id) throws Exception {
        return new JSONObject().put("category", category).put("startMs", 0L).put("endMs", endMs).put("UUID", id);
    }

    private static TextView settingsRow(android.view.View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            TextView found = settingsRow(((android.view.ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static android.view.View row(CommentPanel panel, String title) {
        for (android.view.View view : panel.itemViews) {
            String text = ((TextView) ((android.view.ViewGroup) view).getChildAt(0)).getText().toString();
            if (text.equals(title) || text.equals("\u2713 " + title)) {
                return view;
            }
        }
        throw new AssertionError("no row " + title);
    }
}
