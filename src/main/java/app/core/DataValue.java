package app.core;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Helpers of the search result pages and the key-mapping dialogs.
 */
public final class DataValue {
    private DataValue() {
    }

    /**
     * The videos whose title contains keyword (ignoring case) when titleOnly is set (the search
     * page's title-only mode); otherwise videos unchanged.
     */
    public static List filterByKeyword(String keyword, List videos, boolean titleOnly) {
        if (!titleOnly) {
            return videos;
        }
        String needle = keyword.toLowerCase(Locale.ROOT);
        ArrayList kept = new ArrayList();
        for (Object item : videos) {
            if (((VideoItem) item).title.toLowerCase(Locale.ROOT).contains(needle)) {
                kept.add(item);
            }
        }
        return kept;
    }

    /**
     * A dialog button of the key-mapping dialogs, sized for a 960 px wide design (scale) and the
     * dialog's font factor: the secondary one (Remove) has the text colour on a plain fill, the
     * primary one (OK) the accent colour; both take the focus fill when focused.
     */
    public static TextView createButton(Activity activity, int accentColor, float fontMul, float scale, String label, boolean secondary) {
        TextView button = new TextView(activity);
        button.setText(label);
        button.setTextColor(secondary ? ThemeColors.primaryText() : accentColor);
        ViewUtils.setTextSize(18.0f * fontMul, button);
        int h = (int) (18 * scale);
        int v = (int) (6 * scale);
        button.setPadding(h, v, h, v);
        ViewUtils.makeFocusable(button);
        button.setClickable(true);
        GradientDrawable background = new GradientDrawable();
        background.setColor(AppPrefs.isLightTheme() ? -1184016 : -14737633);
        background.setCornerRadius(8 * scale);
        button.setBackground(background);
        button.setOnFocusChangeListener(new FocusStyleListener2(2, button));
        button.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        return button;
    }
}
