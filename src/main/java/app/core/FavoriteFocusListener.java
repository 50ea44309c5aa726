package app.core;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvetix.bt.NativePlayerActivity;

/**
 * The focus look of a folder row of the player's favourite picker: the focused row moves in a
 * little and its name takes the theme colour and scrolls when it is too long for the row.
 */
public final class FavoriteFocusListener implements View.OnFocusChangeListener {
    public final LinearLayout row;
    public final TextView label;
    public final float scale;
    public final NativePlayerActivity activity;

    public FavoriteFocusListener(LinearLayout row, TextView label, float scale, NativePlayerActivity activity) {
        this.row = row;
        this.label = label;
        this.scale = scale;
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        label.setTextColor(hasFocus ? activity.themeColor : -1);
        label.setEllipsize(hasFocus ? TextUtils.TruncateAt.MARQUEE : TextUtils.TruncateAt.END);
        label.setMarqueeRepeatLimit(-1);
        label.setSelected(hasFocus);
        row.setTranslationX(hasFocus ? 4.0f * scale : 0.0f);
    }
}
