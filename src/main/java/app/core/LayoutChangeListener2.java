/*
 * Layout listener that reapplies a subtitle position on a native player activity after a layout
 * change. Kind 0 works with index 0 and any other kind with index 1.
 */
package app.core;

import android.view.View;

import com.elvetix.bt.NativePlayerActivity;

public final class LayoutChangeListener2 implements View.OnLayoutChangeListener {
    public final int kind;
    public final NativePlayerActivity activity;

    public LayoutChangeListener2(NativePlayerActivity nativePlayerActivity, int i) {
        this.kind = i;
        this.activity = nativePlayerActivity;
    }

    @Override // android.view.View.OnLayoutChangeListener
    public final void onLayoutChange(View view, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
        int kind = this.kind;
        NativePlayerActivity nativePlayerActivity = this.activity;
        switch (kind) {
            case 0:
                // Nothing happens while layoutLocked is set; the new and old bounds passed in are
                // never read.
                if (!nativePlayerActivity.layoutLocked) {
                    AppPrefs appPrefs = AppPrefs.INSTANCE;
                    // The update runs only when the stored position for this index equals
                    // AppPrefs.subtitlePositionCount; any other stored value leaves the subtitles
                    // as they are.
                    if (AppPrefs.subtitlePosition(0) == AppPrefs.subtitlePositionCount) {
                        nativePlayerActivity.updateSubtitlePosition(0);
                        return;
                    }
                    return;
                }
                return;
            default:
                if (!nativePlayerActivity.layoutLocked) {
                    AppPrefs appPrefs2 = AppPrefs.INSTANCE;
                    if (AppPrefs.subtitlePosition(1) == AppPrefs.subtitlePositionCount) {
                        nativePlayerActivity.updateSubtitlePosition(1);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
