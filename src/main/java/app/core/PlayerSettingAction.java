/*
 * Applies one setting chosen from the in-player settings panel. The mode picks the setting, and
 * invoke stores value as an int preference under that setting's key. It then performs any
 * immediate effect on the NativePlayerActivity, such as updating the audio compressor, danmaku
 * filters, completion action or loop icon. Last, it updates the activity's CommentPanel so the
 * menu shows the new choice. Most key-binding modes share one sequence: save, step the panel back,
 * then rebuild the key-action list. Every branch returns MediaHelper.UNIT.
 */
package app.core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.R;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

public final class PlayerSettingAction implements ItemSource {
    /**
     * Setting selector from 0 to 11; any other number falls through to the long-press-up binding.
     */
    public final int mode;
    /**
     * The option picked in the menu, stored as-is except in mode 3, where it is clamped first.
     */
    public final int value;
    /**
     * Owner of the panel, audio compressor and control buttons that each branch updates; the
     * action keeps a strong reference to it for as long as the action lives.
     */
    public final NativePlayerActivity activity;

    public PlayerSettingAction(int value, int mode, NativePlayerActivity nativePlayerActivity) {
        this.mode = mode;
        this.value = value;
        this.activity = nativePlayerActivity;
    }

    @Override
    public final Object invoke() {
        NativePlayerActivity nativePlayerActivity = this.activity;
        switch (this.mode) {
            case 0:
                int level = this.value;
                WeakReference weakReference = NativePlayerActivity.instanceRef;
                AppPrefs appPrefs = AppPrefs.INSTANCE;
                // The raw level is saved even when it maps to no known mode, so a later read gets
                // back the same number.
                AppPrefs.putIntPref(AppPrefs.volumeNormalizationKey, level);
                AudioCompressor audioCompressor = nativePlayerActivity.audioCompressor;
                if (audioCompressor != null) {
                    // Maps level 1 to STANDARD, 2 to HIGH_DYNAMIC and every other value, such as 0
                    // or 3, to OFF; when no compressor exists yet, only the preference changes.
                    audioCompressor.mode = level == 1 ? ColorMode.STANDARD : level == 2 ? ColorMode.HIGH_DYNAMIC : ColorMode.OFF;
                }
                CommentPanel commentPanel = nativePlayerActivity.commentPanel;
                if (commentPanel != null) {
                    // Unlike the other modes, there is no navigateBack call here; only the item
                    // list is replaced.
                    commentPanel.setItems(nativePlayerActivity.buildVolumeNormItems());
                }
                return MediaHelper.UNIT;
            case 1:
                int menuAction = this.value;
                WeakReference weakReference2 = NativePlayerActivity.instanceRef;
                AppPrefs appPrefs2 = AppPrefs.INSTANCE;
                // The preference is written before buildKeyActionItems runs, so anything that
                // builder reads from AppPrefs already includes this choice.
                AppPrefs.putIntPref("player_menu_key_action_v2", menuAction);
                CommentPanel commentPanel2 = nativePlayerActivity.commentPanel;
                if (commentPanel2 != null) {
                    // The panel field is read again for each call and null-checked separately;
                    // with no panel, only the saved preference changes.
                    commentPanel2.navigateBack();
                }
                CommentPanel commentPanel3 = nativePlayerActivity.commentPanel;
                if (commentPanel3 != null) {
                    commentPanel3.setItems(nativePlayerActivity.buildKeyActionItems());
                }
                return MediaHelper.UNIT;
            case 2:
                int downAction = this.value;
                WeakReference weakReference3 = NativePlayerActivity.instanceRef;
                AppPrefs appPrefs3 = AppPrefs.INSTANCE;
                // Same save, step-back and rebuild sequence as mode 1, for the down-direction
                // binding.
                AppPrefs.putIntPref("dpad_down_action", downAction);
                CommentPanel commentPanel4 = nativePlayerActivity.commentPanel;
                if (commentPanel4 != null) {
                    commentPanel4.navigateBack();
                }
                CommentPanel commentPanel5 = nativePlayerActivity.commentPanel;
                if (commentPanel5 != null) {
                    commentPanel5.setItems(nativePlayerActivity.buildKeyActionItems());
                }
                return MediaHelper.UNIT;
            case 3:
                WeakReference weakReference4 = NativePlayerActivity.instanceRef;
                // Clamps the value to 0..5 before saving, so 9 is stored as 5 and -2 as 0.
                int coerceInInt = UtilsKt.coerceInInt(this.value, 0, 5);
                AppPrefs appPrefs4 = AppPrefs.INSTANCE;
                AppPrefs.putIntPref(AppPrefs.danmakuQualityFilterKey, coerceInInt);
                // Runs after the write, so the filter refresh can see the new level; the panel
                // then shows the danmaku settings list rather than the key-action list.
                nativePlayerActivity.refreshDanmakuFilters();
                CommentPanel commentPanel6 = nativePlayerActivity.commentPanel;
                if (commentPanel6 != null) {
                    commentPanel6.navigateBack();
                }
                CommentPanel commentPanel7 = nativePlayerActivity.commentPanel;
                if (commentPanel7 != null) {
                    commentPanel7.setItems(nativePlayerActivity.buildDanmakuSettingsItems());
                }
                return MediaHelper.UNIT;
            case 4:
                int completionAction = this.value;
                WeakReference weakReference5 = NativePlayerActivity.instanceRef;
                AppPrefs appPrefs5 = AppPrefs.INSTANCE;
                AppPrefs.putIntPref("playback_completion_action", completionAction);
                // Called after the write, so the completion behavior follows the newly saved
                // action.
                nativePlayerActivity.applyPlaybackCompletionAction();
                // Find the loop button and refresh its icon.
                Iterator it = ((List) nativePlayerActivity.controlButtons).iterator();
                // Ends as the index of the first control button whose label equals the loop label
                // string, or -1 when none matches; a match at the third button gives 2.
                int loopIndex = 0;
                while (true) {
                    if (!it.hasNext()) {
                        loopIndex = -1;
                        break;
                    }
                    if (UtilsKt.areEqual(((ControlButton) it.next()).label, nativePlayerActivity.getString(R.string.player_control_loop))) {
                        break;
                    }
                    loopIndex++;
                }
                // controlButtons and controlButtonViews are indexed in parallel, so the match is
                // applied to the view at the same position; the size check covers a shorter view
                // list.
                if (loopIndex >= 0 && loopIndex < ((List) nativePlayerActivity.controlButtonViews).size()) {
                    Object obj = ((List) nativePlayerActivity.controlButtonViews).get(loopIndex);
                    // The icon is expected as the first child of a ViewGroup; any other layout
                    // leaves the icon unchanged and raises no error.
                    ViewGroup viewGroup = obj instanceof ViewGroup ? (ViewGroup) obj : null;
                    View childAt = viewGroup != null ? viewGroup.getChildAt(0) : null;
                    ImageView imageView = childAt instanceof ImageView ? (ImageView) childAt : null;
                    if (imageView != null) {
                        // Reads the stored action back instead of using completionAction; a stored
                        // 6 shows the repeat-one icon, and any other value shows the plain repeat
                        // icon.
                        boolean repeatOne = AppPrefs.playbackCompletionAction() == 6;
                        int iconRes = R.drawable.ic_repeat;
                        if (repeatOne) {
                            iconRes = R.drawable.ic_repeat_one;
                        }
                        imageView.setImageResource(iconRes);
                    }
                }
                CommentPanel commentPanel8 = nativePlayerActivity.commentPanel;
                if (commentPanel8 != null) {
                    // Ends with reset instead of navigateBack and setItems, unlike the key-binding
                    // modes.
                    commentPanel8.reset();
                }
                return MediaHelper.UNIT;
            case 5:
                int upAction = this.value;
                WeakReference weakReference6 = NativePlayerActivity.instanceRef;
                AppPrefs appPrefs7 = AppPrefs.INSTANCE;
                // Mode 5 saves the up-direction binding using the shared sequence.
                AppPrefs.putIntPref("dpad_up_action", upAction);
                CommentPanel commentPanel9 = nativePlayerActivity.commentPanel;
                if (commentPanel9 != null) {
                    commentPanel9.navigateBack();
                }
                CommentPanel commentPanel10 = nativePlayerActivity.commentPanel;
                if (commentPanel10 != null) {
                    commentPanel10.setItems(nativePlayerActivity.buildKeyActionItems());
                }
                return MediaHelper.UNIT;
            case 6:
                int rightAction = this.value;
                WeakReference weakReference7 = NativePlayerActivity.instanceRef;
                AppPrefs appPrefs8 = AppPrefs.INSTANCE;
                // Mode 6 does the same for the right-direction binding.
                AppPrefs.putIntPref("dpad_right_action", rightAction);
                CommentPanel commentPanel11 = nativePlayerActivity.commentPanel;
                if (commentPanel11 != null) {
                    commentPanel11.navigateBack();
                }
                CommentPanel commentPanel12 = nativePlayerActivity.commentPanel;
                if (commentPanel12 != null) {
                    commentPanel12.setItems(nativePlayerActivity.buildKeyActionItems());
                }
                return MediaHelper.UNIT;
            case 7:
                int debounceMs = this.value;
                WeakReference weakReference8 = NativePlayerActivity.instanceRef;
                AppPrefs appPrefs9 = AppPrefs.INSTANCE;
                AppPrefs.putIntPref("dpad_repress_debounce_ms", debounceMs);
                // Also flags the debounce as manually chosen; every pick through this mode sets
                // the flag to true, and nothing here clears it.
                AppPrefs.putBoolPref("dpad_repress_debounce_manual", true);
                CommentPanel commentPanel13 = nativePlayerActivity.commentPanel;
                if (commentPanel13 != null) {
                    commentPanel13.navigateBack();
                }
                CommentPanel commentPanel14 = nativePlayerActivity.commentPanel;
                if (commentPanel14 != null) {
                    commentPanel14.setItems(nativePlayerActivity.buildKeyActionItems());
                }
                return MediaHelper.UNIT;
            case 8:
                int longPressAction = this.value;
                WeakReference weakReference9 = NativePlayerActivity.instanceRef;
                AppPrefs appPrefs10 = AppPrefs.INSTANCE;
                // Mode 8 saves the long-press binding.
                AppPrefs.putIntPref("long_press_action_v2", longPressAction);
                CommentPanel commentPanel15 = nativePlayerActivity.commentPanel;
                if (commentPanel15 != null) {
                    commentPanel15.navigateBack();
                }
                CommentPanel commentPanel16 = nativePlayerActivity.commentPanel;
                if (commentPanel16 != null) {
                    commentPanel16.setItems(nativePlayerActivity.buildKeyActionItems());
                }
                return MediaHelper.UNIT;
            case 9:
                int longPressDownAction = this.value;
                WeakReference weakReference10 = NativePlayerActivity.instanceRef;
                AppPrefs appPrefs11 = AppPrefs.INSTANCE;
                // Mode 9 saves the long-press-down binding.
                AppPrefs.putIntPref("long_press_down_action", longPressDownAction);
                CommentPanel commentPanel17 = nativePlayerActivity.commentPanel;
                if (commentPanel17 != null) {
                    commentPanel17.navigateBack();
                }
                CommentPanel commentPanel18 = nativePlayerActivity.commentPanel;
                if (commentPanel18 != null) {
                    commentPanel18.setItems(nativePlayerActivity.buildKeyActionItems());
                }
                return MediaHelper.UNIT;
            case 10:
                int repressMode = this.value;
                WeakReference weakReference11 = NativePlayerActivity.instanceRef;
                AppPrefs appPrefs12 = AppPrefs.INSTANCE;
                // Mode 10 saves the repress mode under its own key, using the same sequence.
                AppPrefs.putIntPref("dpad_repress_mode", repressMode);
                CommentPanel commentPanel19 = nativePlayerActivity.commentPanel;
                if (commentPanel19 != null) {
                    commentPanel19.navigateBack();
                }
                CommentPanel commentPanel20 = nativePlayerActivity.commentPanel;
                if (commentPanel20 != null) {
                    commentPanel20.setItems(nativePlayerActivity.buildKeyActionItems());
                }
                return MediaHelper.UNIT;
            case 11:
                int leftAction = this.value;
                WeakReference weakReference12 = NativePlayerActivity.instanceRef;
                AppPrefs appPrefs13 = AppPrefs.INSTANCE;
                // Mode 11 saves the left-direction binding.
                AppPrefs.putIntPref("dpad_left_action", leftAction);
                CommentPanel commentPanel21 = nativePlayerActivity.commentPanel;
                if (commentPanel21 != null) {
                    commentPanel21.navigateBack();
                }
                CommentPanel commentPanel22 = nativePlayerActivity.commentPanel;
                if (commentPanel22 != null) {
                    commentPanel22.setItems(nativePlayerActivity.buildKeyActionItems());
                }
                return MediaHelper.UNIT;
            default:
                int longPressUpAction = this.value;
                WeakReference weakReference13 = NativePlayerActivity.instanceRef;
                AppPrefs appPrefs14 = AppPrefs.INSTANCE;
                // Reached for mode 12 and for any other value outside 0 to 11, negatives included.
                AppPrefs.putIntPref("long_press_up_action", longPressUpAction);
                CommentPanel commentPanel23 = nativePlayerActivity.commentPanel;
                if (commentPanel23 != null) {
                    commentPanel23.navigateBack();
                }
                CommentPanel commentPanel24 = nativePlayerActivity.commentPanel;
                if (commentPanel24 != null) {
                    commentPanel24.setItems(nativePlayerActivity.buildKeyActionItems());
                }
                return MediaHelper.UNIT;
        }
    }
}
