package com.elvetix.bt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import app.core.AccountStore;
import app.core.AppPrefs;
import app.core.BilibiliApiTest;
import app.core.CommentPanel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

/** The settings the player opens in its side panel (menu key), changed there and applied at once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public final class PlayerSettingsTest {

    @BeforeClass
    public static void stub() throws Exception {
        BilibiliApiTest.startStub();
    }

    @Test
    public void menuKeyOpensSettingsAndDanmakuSwitchApplies() {
        ShadowChoreographer.setPaused(true);
        AccountStore.init(RuntimeEnvironment.getApplication());
        AppPrefs.init(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NativePlayerActivity.class);
        intent.putExtra("bvid", "BV1St411A001");
        intent.putExtra("cid", 5001L);
        NativePlayerActivity player = Robolectric.buildActivity(NativePlayerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        CommentPanel panel = player.commentPanel;
        assertTrue(panel.isShowing());
        assertEquals(player.buildSettingsMenu().size(), panel.itemViews.size());

        // Settings → danmaku → "hide top": stored, and the danmaku view stops drawing top danmaku.
        boolean before = AppPrefs.getBoolPref("hide_top_danmaku", false);
        row(panel, player.getString(R.string.player_danmaku_settings_global)).performClick();
        row(panel, player.getString(R.string.player_danmaku_hide_top)).performClick();
        assertEquals(!before, AppPrefs.getBoolPref("hide_top_danmaku", false));
        assertEquals(!before, player.danmakuView.hideTop);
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
