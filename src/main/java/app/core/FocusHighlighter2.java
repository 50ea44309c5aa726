/*
 * Focus listener that restyles a TextView when its focus changes, serving one of two owners picked
 * by kind. The PageBar constructor sets kind 0, and focus changes are then handed to
 * PageBar.styleButton. The DownloadDetailPanel constructor sets kind 1, and the listener then
 * recolors the view's GradientDrawable background itself, using the panel's scale for the border
 * width.
 */
package app.core;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

public final class FocusHighlighter2 implements View.OnFocusChangeListener {
    /**
     * 0 from the PageBar constructor and 1 from the DownloadDetailPanel constructor; onFocusChange
     * casts target according to this value.
     */
    public final int kind;
    /**
     * Declared as Object because it holds either owner type.
     */
    public final Object target;
    public final TextView textView;
    public final boolean dark;

    public FocusHighlighter2(PageBar target, TextView textView, boolean dark) {
        this.kind = 0;
        this.target = target;
        this.textView = textView;
        this.dark = dark;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean focused) {
        int i = this.kind;
        Object obj = this.target;
        boolean dark = this.dark;
        TextView textView = this.textView;
        switch (i) {
            case 0:
                ((PageBar) obj).styleButton(textView, focused, dark);
                return;
            default:
                DownloadDetailPanel downloadDetailPanel = (DownloadDetailPanel) obj;
                Drawable background = textView.getBackground();
                // Only a GradientDrawable background can be recolored; any other background, or
                // none, leaves the view unchanged.
                GradientDrawable layers = background instanceof GradientDrawable ? (GradientDrawable) background : null;
                if (layers == null) {
                    return;
                }
                // When focused, fill with a fixed color if dark, otherwise with the theme color
                // (darkened under the light theme), and set a zero-width stroke to remove the
                // border.
                if (focused) {
                    int color = dark
                            ? -5036514
                            : (AppPrefs.INSTANCE.isLightTheme()) ? AppPrefs.darkenColor(AppPrefs.themeColor()) : AppPrefs.themeColor();
                    layers.setColor(color);
                    layers.setStroke(0, 0);
                    return;
                }
                int color2 = dark ? -860674530 : AppPrefs.INSTANCE.isLightTheme() ? -1 : -14737633;
                layers.setColor(color2);
                // The border width follows the panel scale and the cast truncates, so scale 2.0
                // gives a 2-pixel stroke and scale 0.75 gives 0.
                int i2 = (int) (1 * downloadDetailPanel.scale);
                int color3 = AppPrefs.INSTANCE.isLightTheme() ? 520093696 : 872415231;
                layers.setStroke(i2, color3);
                return;
        }
    }

    public FocusHighlighter2(TextView textView, boolean dark, DownloadDetailPanel downloadDetailPanel) {
        this.kind = 1;
        this.textView = textView;
        this.dark = dark;
        this.target = downloadDetailPanel;
    }
}
