/*
 * Function object that binds one player-activity method, chosen by kind, to invoke(). Kinds 0 and
 * 1 act on a LivePlayerActivity, and kinds 2 and up act on a NativePlayerActivity. The super call
 * records the receiver, its class and a name and signature label for the kind. invoke casts the
 * receiver to the matching activity and returns either the menu list that activity builds or
 * MediaHelper.UNIT for settings actions.
 */
package app.core;

import com.elvetix.bt.LivePlayerActivity;
import com.elvetix.bt.NativePlayerActivity;

import java.lang.ref.WeakReference;

public final class PlayerMenuFunction extends ActionCallback3 implements Action {
    /**
     * Picks the branch in invoke and must match the constructor used, because invoke casts
     * receiver to LivePlayerActivity for 0 and 1 and to NativePlayerActivity otherwise.
     */
    public final int kind;

    public PlayerMenuFunction(int i, LivePlayerActivity livePlayerActivity) {
        // Only 0 or 1 belong here; the label is updateDanmakuOptions for 1 and
        // buildDanmakuMainMenu for any other value.
        super(0, livePlayerActivity, LivePlayerActivity.class, i == 1 ? "updateDanmakuOptions" : "buildDanmakuMainMenu", i == 1 ? "updateDanmakuOptions()V" : "buildDanmakuMainMenu()Ljava/util/List;");
        this.kind = i;
    }

    public PlayerMenuFunction(NativePlayerActivity nativePlayerActivity, int i) {
        // Kinds other than 3, 4 or 5 and above are labelled applyDanmakuPrefs, which matches case 2 in
        // get().
        super(0, nativePlayerActivity, NativePlayerActivity.class, i == 3 ? "buildDanmakuMenu" : i == 4 ? "buildDualSubtitleSubmenu" : i >= 5 ? "buildSubtitleMenu" : "applyDanmakuPrefs", i == 3 ? "buildDanmakuMenu()Ljava/util/List;" : i == 4 ? "buildDualSubtitleSubmenu()Ljava/util/List;" : i >= 5 ? "buildSubtitleMenu()Ljava/util/List;" : "applyDanmakuPrefs()V");
        this.kind = i;
    }

    @Override // app.core.ItemSource
    public final Object invoke() {
        // Kind 0 returns the live danmaku menu, 1 applies live danmaku settings, 2 applies native
        // danmaku preferences, 3 and 4 return native menus, and every kind from 5 up falls into
        // default and returns the subtitle items.
        switch (this.kind) {
            case 0:
                LivePlayerActivity livePlayerActivity = (LivePlayerActivity) this.receiver;
                int i = LivePlayerActivity.DEFAULT_MODE;
                return livePlayerActivity.buildDanmakuMenu();
            case 1:
                LivePlayerActivity livePlayerActivity2 = (LivePlayerActivity) this.receiver;
                int i2 = LivePlayerActivity.DEFAULT_MODE;
                livePlayerActivity2.applyDanmakuSettings();
                // Actions that only change settings return MediaHelper.UNIT, while the menu kinds
                // return the list built by the activity.
                return MediaHelper.UNIT;
            case 2:
                NativePlayerActivity nativePlayerActivity = (NativePlayerActivity) this.receiver;
                WeakReference weakReference = NativePlayerActivity.instanceRef;
                nativePlayerActivity.applyDanmakuPrefs();
                return MediaHelper.UNIT;
            case 3:
                NativePlayerActivity nativePlayerActivity2 = (NativePlayerActivity) this.receiver;
                WeakReference weakReference2 = NativePlayerActivity.instanceRef;
                return nativePlayerActivity2.buildDanmakuSettingsItems();
            case 4:
                NativePlayerActivity nativePlayerActivity3 = (NativePlayerActivity) this.receiver;
                WeakReference weakReference3 = NativePlayerActivity.instanceRef;
                return nativePlayerActivity3.buildDualSubtitleSubmenu();
            default:
                NativePlayerActivity nativePlayerActivity4 = (NativePlayerActivity) this.receiver;
                WeakReference weakReference4 = NativePlayerActivity.instanceRef;
                return nativePlayerActivity4.buildSubtitleItems();
        }
    }
}
