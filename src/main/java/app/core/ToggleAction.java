/*
 * Action that flips one player setting chosen by action: 0 is danmaku, 1 is the danmaku mask, and
 * any other value is subtitles. enabled holds the setting's state when the action was built. Cases
 * 0 and default store its negation in AppPrefs and start or stop the feature. Case 1 acts only
 * when enabled is true and flips the stored mask pref by reading it back. After a change, any open
 * CommentPanel receives freshly built items so the menu shows the new state. Every path returns
 * MediaHelper.UNIT.
 */
package app.core;

import androidx.media3.exoplayer.ExoPlayer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.R;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

public final class ToggleAction implements Action {
    public final NativePlayerActivity activity;
    public final int action;
    public final boolean enabled;

    public ToggleAction(int action, NativePlayerActivity nativePlayerActivity, boolean enabled) {
        this.action = action;
        this.enabled = enabled;
        this.activity = nativePlayerActivity;
    }

    @Override
    public final Object invoke() {
        int i = this.action;
        boolean enabled = this.enabled;
        NativePlayerActivity nativePlayerActivity = this.activity;
        switch (i) {
            case 0:
                WeakReference weakReference = NativePlayerActivity.instanceRef;
                // The negated value is written before rendering starts or stops. For example,
                // enabled true stores false, stops danmaku and clears everything danmakuView is
                // showing.
                AppPrefs.putBoolPref("danmaku_enabled", !enabled);
                if (!enabled) {
                    nativePlayerActivity.startDanmaku();
                } else {
                    nativePlayerActivity.stopDanmaku();
                    DanmakuView danmakuView = nativePlayerActivity.danmakuView;
                    if (danmakuView != null) {
                        danmakuView.clearAll();
                    }
                }
                nativePlayerActivity.refreshDanmakuState();
                // Finds the index of the control button whose label equals the danmaku control
                // string, or -1 when none matches. That index picks the matching view in
                // controlButtonViews, so both lists must be in the same order.
                Iterator iterator = ((List) nativePlayerActivity.controlButtons).iterator();
                int i2 = 0;
                while (true) {
                    if (!iterator.hasNext()) {
                        i2 = -1;
                        break;
                    } else if (UtilsKt.areEqual(((ControlButton) iterator.next()).label, nativePlayerActivity.getString(R.string.player_control_danmaku))) {
                        break;
                    } else {
                        i2++;
                    }
                }
                // Skips the icon update when no button matched or the views list is shorter than
                // the buttons list.
                if (i2 >= 0 && i2 < ((List) nativePlayerActivity.controlButtonViews).size()) {
                    Object obj = ((List) nativePlayerActivity.controlButtonViews).get(i2);
                    View view = null;
                    ViewGroup cell = obj instanceof ViewGroup ? (ViewGroup) obj : null;
                    if (cell != null) {
                        view = cell.getChildAt(0);
                    }
                    View iconTarget = view;
                    // The cell's first child is treated as the icon and is updated only when it
                    // really is an ImageView. The "on" icon is set when danmaku has just been
                    // enabled.
                    if (iconTarget instanceof ImageView) {
                        View iconTarget2 = iconTarget;
                        ((ImageView) iconTarget2).setImageResource(!enabled ? R.drawable.ic_danmaku : R.drawable.ic_danmaku_off);
                    }
                }
                CommentPanel commentPanel = nativePlayerActivity.commentPanel;
                if (commentPanel != null) {
                    commentPanel.setItems(nativePlayerActivity.buildDanmakuSettingsItems());
                }
                return MediaHelper.UNIT;
            case 1:
                WeakReference weakReference2 = NativePlayerActivity.instanceRef;
                // With enabled false, case 1 changes nothing. The direction of the flip comes from
                // the stored pref, not from enabled.
                if (enabled) {
                    AppPrefs.putBoolPref("danmaku_mask_enabled", !AppPrefs.isDanmakuMaskEnabled());
                    if (AppPrefs.isDanmakuMaskEnabled()) {
                        // The cached mask index, segment and data are reset to -1 and null on both
                        // the enable and the disable path.
                        nativePlayerActivity.lastMaskIndex = -1;
                        nativePlayerActivity.lastMaskSegment = -1;
                        nativePlayerActivity.lastMaskData = null;
                        MaskData created = nativePlayerActivity.danmakuMask;
                        // Load the mask in the background if it has not been loaded yet
                        if (nativePlayerActivity.loadedMask == null && created != null) {
                            String str = nativePlayerActivity.bvid;
                            nativePlayerActivity.executor.execute(new PlayerTask2(nativePlayerActivity, created, str, nativePlayerActivity.currentCid));
                        } else {
                            // The mask is already loaded, or there is nothing to load, so it is
                            // applied at the current playback position, or at 0 when there is no
                            // player.
                            ExoPlayer exoPlayer2 = nativePlayerActivity.player;
                            nativePlayerActivity.updateMaskAt(exoPlayer2 != null ? exoPlayer2.getCurrentPosition() : 0);
                        }
                    } else {
                        nativePlayerActivity.lastMaskIndex = -1;
                        nativePlayerActivity.lastMaskSegment = -1;
                        nativePlayerActivity.lastMaskData = null;
                        DanmakuView danmakuView2 = nativePlayerActivity.danmakuView;
                        if (danmakuView2 != null) {
                            // Turning the mask off drops danmakuView's frame times and releases
                            // its bitmaps.
                            danmakuView2.frameTimes = null;
                            danmakuView2.releaseBitmaps();
                        }
                    }
                    CommentPanel commentPanel2 = nativePlayerActivity.commentPanel;
                    if (commentPanel2 != null) {
                        commentPanel2.setItems(nativePlayerActivity.buildDanmakuSettingsItems());
                    }
                }
                return MediaHelper.UNIT;
            default:
                WeakReference weakReference3 = NativePlayerActivity.instanceRef;
                // Same write-then-apply order as case 0, using the subtitle pref.
                AppPrefs.putBoolPref("subtitle_enabled", !enabled);
                if (!enabled) {
                    nativePlayerActivity.showSubtitles();
                } else {
                    // Hides every subtitle view returned by getSubtitleViews.
                    Iterator iterator2 = nativePlayerActivity.getSubtitleViews().iterator();
                    while (iterator2.hasNext()) {
                        SubtitleView it = (SubtitleView) iterator2.next();
                        // visible is cleared before applyVisibility() on each subtitle view, so each one goes
                        // away without a fade.
                        it.visible = false;
                        it.applyVisibility();
                    }
                }
                nativePlayerActivity.refreshSubtitleState();
                CommentPanel commentPanel3 = nativePlayerActivity.commentPanel;
                if (commentPanel3 != null) {
                    commentPanel3.setItems(nativePlayerActivity.subtitleSettingsItems());
                }
                return MediaHelper.UNIT;
        }
    }
}
