/*
 * Restyles one GroupPickerPanel entry from whether its key is checked: shows or hides the check
 * image and gives the container a rounded, stroked background filled with the given color when
 * selected. invoke reads panel state on each call, so calling it again after checked changes
 * refreshes the look.
 */
package app.core;

import android.graphics.drawable.GradientDrawable;
import android.widget.FrameLayout;
import android.widget.ImageView;

public final class SelectionBackground implements ItemSource {
    public final FrameLayout container;
    public final int color;
    public final long key;
    public final ImageView image;
    public final GroupPickerPanel style;

    public SelectionBackground(GroupPickerPanel groupPickerPanel, long key, ImageView imageView, FrameLayout frameLayout, int color) {
        this.style = groupPickerPanel;
        this.key = key;
        this.image = imageView;
        this.container = frameLayout;
        this.color = color;
    }

    @Override
    public final Object invoke() {
        GroupPickerPanel groupPickerPanel = this.style;
        long key = this.key;
        ImageView imageView = this.image;
        FrameLayout frameLayout = this.container;
        int color = this.color;
        // A key absent from checked, or mapped to false, counts as unselected.
        boolean selected = UtilsKt.areEqual(groupPickerPanel.checked.get(Long.valueOf(key)), Boolean.TRUE);
        // 4 is View.INVISIBLE, so the hidden image keeps its space in the layout.
        imageView.setVisibility(selected ? 0 : 4);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(groupPickerPanel.density * 3);
        // With density 2 the corner radius is 6 and the stroke 3 px; the cast truncates, so
        // density 1.5 gives 2.
        int strokeWidth = (int) (1.5f * groupPickerPanel.density);
        int strokeColor;
        if (selected) {
            strokeColor = color;
        } else {
            strokeColor = AppPrefs.isLightTheme() ? -1728053248 : -905969665;
        }
        gradientDrawable.setStroke(strokeWidth, strokeColor);
        gradientDrawable.setColor(selected ? color : 0);
        frameLayout.setBackground(gradientDrawable);
        return MediaHelper.UNIT;
    }
}
