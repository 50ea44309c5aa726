/*
 * Saves one clamped double preference, then refreshes and reloads a comment panel. The mode picks
 * the preference key and its allowed range. After the write, the refresh callback runs, the panel
 * steps back and receives a fresh item list from childInfo. That list is fetched only after the
 * preference has been stored.
 */
package app.core;

import java.util.List;

public final class DanmakuStyleTask implements ItemSource {
    // 0: stroke width, otherwise track height multiplier
    public final int mode;
    public final double constrainedLength;
    public final ActionCallback3 refresh;
    public final CommentPanel panel;
    public final ActionCallback3 childInfo;

    /**
     * Both ItemSource arguments are cast to ActionCallback3 here, so passing any other
     * implementation fails with ClassCastException at construction.
     */
    public DanmakuStyleTask(double d, ItemSource itemSource, CommentPanel commentPanel, ItemSource itemSource2, int i) {
        this.mode = i;
        this.constrainedLength = d;
        this.refresh = (ActionCallback3) itemSource;
        this.panel = commentPanel;
        this.childInfo = (ActionCallback3) itemSource2;
    }

    @Override
    public final Object invoke() {
        int i = this.mode;
        ActionCallback3 childInfo = this.childInfo;
        CommentPanel panel = this.panel;
        ActionCallback3 refresh = this.refresh;
        switch (i) {
            case 0:
                double d = this.constrainedLength;
                AppPrefs appPrefs = AppPrefs.INSTANCE;
                // Values outside the range are clamped to 1.2 to 5.0; for example 6.0 is stored as
                // 5.0 and 0.5 as 1.2.
                AppPrefs.putDoublePref(UtilsKt.coerceIn(d, 1.2d, 5.0d), "native_danmaku_stroke_width");
                ((ItemSource) refresh).invoke();
                // A null panel skips navigation and the item reload, but the preference is still
                // saved and refresh still runs.
                if (panel != null) {
                    panel.navigateBack();
                }
                if (panel != null) {
                    List styles = (List) ((ItemSource) childInfo).invoke();
                    panel.setItems(styles);
                }
                return MediaHelper.UNIT;
            default:
                double d2 = this.constrainedLength;
                AppPrefs appPrefs2 = AppPrefs.INSTANCE;
                String key = AppPrefs.trackHeightMultiplierKey;
                // This branch clamps to 1.0 to 2.2, so 0.5 becomes 1.0 and 3.0 becomes 2.2.
                AppPrefs.putDoublePref(UtilsKt.coerceIn(d2, 1.0d, 2.2d), key);
                ((ItemSource) refresh).invoke();
                if (panel != null) {
                    panel.navigateBack();
                }
                if (panel != null) {
                    List styles2 = (List) ((ItemSource) childInfo).invoke();
                    panel.setItems(styles2);
                }
                return MediaHelper.UNIT;
        }
    }
}
