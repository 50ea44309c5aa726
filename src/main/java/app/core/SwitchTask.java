/*
 * Bundles four unrelated deferred actions into one ItemSource, picked by a mode that each
 * constructor fixes. source, target and callback are untyped and are cast back in invoke according
 * to mode, so each constructor must supply the types its branch expects. Modes 0 and 1 apply a
 * player setting and then refresh a comment panel from an item source, returning MediaHelper.UNIT.
 * Mode 2 returns a Boolean that says whether a position check should count as changed. Mode 3
 * styles a selectable box and returns MediaHelper.UNIT.
 */
package app.core;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.VideoDetailActivity;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class SwitchTask implements ItemSource {
    public final int mode;
    /**
     * Holds an alpha level in modes 0 to 2, but in mode 3 holds an ARGB colour.
     */
    public final int alpha;
    public final Object source;
    public final Object target;
    public final Object callback;

    /**
     * Mode 0. The casts throw ClassCastException at construction if either source is not an
     * ActionCallback3.
     */
    public SwitchTask(int alpha, ItemSource source, CommentPanel panel, ItemSource itemsSource) {
        this.mode = 0;
        this.alpha = alpha;
        this.source = (ActionCallback3) source;
        this.target = panel;
        this.callback = (ActionCallback3) itemsSource;
    }

    /**
     * Mode 2. Note that stopped is stored in callback and current in target.
     */
    public SwitchTask(int alpha, ItemSource cancelled, AtomicBoolean stopped, AtomicInteger current) {
        this.mode = 2;
        this.alpha = alpha;
        this.source = cancelled;
        this.callback = stopped;
        this.target = current;
    }

    /**
     * Mode 1. The view is kept in callback and the activity in target.
     */
    public SwitchTask(SubtitleView view, int alpha, NativePlayerActivity activity, ItemSource itemsSource) {
        this.mode = 1;
        this.callback = view;
        this.alpha = alpha;
        this.target = activity;
        this.source = (ActionCallback3) itemsSource;
    }

    /**
     * Mode 3. The colour is kept in the alpha field.
     */
    public SwitchTask(FocusTarget focusTarget, ImageView indicator, FrameLayout container, VideoDetailActivity activity, int color) {
        this.mode = 3;
        this.source = focusTarget;
        this.callback = indicator;
        this.target = container;
        this.alpha = color;
    }

    @Override
    public final Object invoke() {
        int currentMode = this.mode;
        int currentAlpha = this.alpha;
        Object target = this.target;
        Object callback = this.callback;
        Object source = this.source;
        switch (currentMode) {
            case 0 -> {
                ActionCallback3 actionHolder = (ActionCallback3) source;
                CommentPanel commentPanel = (CommentPanel) target;
                ActionCallback3 actionHolder2 = (ActionCallback3) callback;
                // Stores the alpha as an int preference after passing it through coerceInInt with
                // bounds 0 and 255. The preference is written before the source runs.
                AppPrefs.putIntPref("native_danmaku_stroke_alpha_min", UtilsKt.coerceInInt(currentAlpha, 0, 255));
                ((ItemSource) actionHolder).invoke();
                if (commentPanel != null) {
                    // The panel goes back a level before its items are replaced from the second
                    // item source; a null panel skips both steps.
                    commentPanel.navigateBack();
                }
                if (commentPanel != null) {
                    commentPanel.setItems((List) ((ItemSource) actionHolder2).invoke());
                }
                return MediaHelper.UNIT;
            }
            case 1 -> {
                ActionCallback3 actionHolder3 = (ActionCallback3) source;
                NativePlayerActivity nativePlayerActivity = (NativePlayerActivity) target;
                ((SubtitleView) callback).fetchLyrics(currentAlpha, nativePlayerActivity.sourceKey, nativePlayerActivity.requestToken, new PlayerCommand(nativePlayerActivity, 27), new PlayerCommand(nativePlayerActivity, 28));
                CommentPanel commentPanel2 = nativePlayerActivity.commentPanel;
                if (commentPanel2 != null) {
                    commentPanel2.navigateBack();
                }
                // The panel is read from the activity again rather than reused from the lines
                // above, so a panel the activity now holds is the one refreshed.
                CommentPanel commentPanel3 = nativePlayerActivity.commentPanel;
                if (commentPanel3 != null) {
                    commentPanel3.setItems((List) ((ItemSource) actionHolder3).invoke());
                }
                return MediaHelper.UNIT;
            }
            case 2 -> {
                ItemSource cancelled = (ItemSource) source;
                AtomicBoolean atomicBoolean = (AtomicBoolean) callback;
                AtomicInteger atomicInteger = (AtomicInteger) target;
                boolean isRenderInfoDirty = false;
                // The result is true when the cancel source reports true or stopped is set.
                // Otherwise it is true only when current is set and differs from alpha: with alpha
                // 5, current 7 gives true, while 5 or -1 gives false.
                if (!(Boolean) cancelled.invoke() && !atomicBoolean.get()) {
                    int current = atomicInteger.get();
                    if (current != -1 && current != currentAlpha) {
                        isRenderInfoDirty = true;
                    }
                } else {
                    isRenderInfoDirty = true;
                }
                return isRenderInfoDirty;
            }
            default -> {
                FocusTarget e = (FocusTarget) source;
                ImageView imageView = (ImageView) callback;
                FrameLayout frameLayout = (FrameLayout) target;
                boolean selected = e.checked;
                imageView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
                GradientDrawable gradientDrawable = new GradientDrawable();
                // Sizes scale with the UI: at scale 2 the corner radius is 6 and the stroke width
                // is 3, and fractional widths are truncated.
                gradientDrawable.setCornerRadius(VideoDetailActivity.getUiScale() * 3);
                int width = (int) (VideoDetailActivity.getUiScale() * 1.5f);
                // When selected, the same colour fills and strokes the box. When not selected, the
                // fill is transparent and the stroke colour depends on the theme.
                int stroke = selected
                        ? currentAlpha
                        : ((AppPrefs.isLightTheme()) ? 520093696 : 872415231);
                gradientDrawable.setStroke(width, stroke);
                gradientDrawable.setColor(selected ? currentAlpha : 0x00000000);
                frameLayout.setBackground(gradientDrawable);
                return MediaHelper.UNIT;
            }
        }
    }
}
