package app.core;

import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import com.elvetix.bt.VideoDetailActivity;

import java.util.HashSet;

/**
 * Callback whose job is selected by kind:
 * 0 the main screen's notice sink: show/send/invoke put a StatusNotice's text on the activity's
 *   banner, once per notice key;
 * 1 the home tab's "load more" for the player's playlist (tabIndex, 1, HomeTabView): invoke(callback)
 *   loads the next page of that tab while it is still selected, or answers false;
 * 5 the favourite picker's OK button style (button, VideoDetailActivity, theme colour, 5):
 *   apply(focused) fills it with the theme colour while focused.
 */
public final class ClickAction2 implements ValueTransform {
    public final int kind;
    public final Object target;
    public final Object owner;
    public final int value;
    /** Keys of the notices already shown by a notice sink. */
    public final HashSet<String> shownKeys = new HashSet<>();

    /** Notice sink (kind 0) writing to banner. */
    public ClickAction2(BannerView banner) {
        this.kind = 0;
        this.target = banner;
        this.owner = null;
        this.value = 0;
    }

    public ClickAction2(int tabIndex, int kind, HomeTabView view) {
        this.kind = kind;
        this.target = view;
        this.owner = null;
        this.value = tabIndex;
    }

    public ClickAction2(TextView button, VideoDetailActivity activity, int color, int kind) {
        this.kind = kind;
        this.target = button;
        this.owner = activity;
        this.value = color;
    }

    /** Shows notice on the banner unless a notice with its key was shown before. */
    public final void show(StatusNotice notice) {
        if (this.shownKeys.add(notice.key)) {
            BannerView.showTextBriefly((BannerView) this.target, notice.text);
        }
    }

    public final void send(StatusNotice notice) {
        show(notice);
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.kind) {
            case 0:
                show((StatusNotice) value);
                return MediaHelper.UNIT;
            case 1: {
                HomeTabView view = (HomeTabView) this.target;
                ValueTransform callback = (ValueTransform) value;
                // Another tab has been selected since the player opened: its list is not this one.
                if (view.currentIndex == this.value) {
                    view.loadMore(callback);
                } else {
                    callback.invoke(Boolean.FALSE);
                }
                return MediaHelper.UNIT;
            }
            default:
                apply((Boolean) value);
                return MediaHelper.UNIT;
        }
    }

    /** Kind 5: the button's focused (theme colour) or resting style. */
    public final void apply(Boolean focused) {
        TextView button = (TextView) this.target;
        float scale = VideoDetailActivity.getUiScale();
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(4 * scale);
        if (focused.booleanValue()) {
            background.setColor(this.value);
            button.setTextColor(-1);
        } else {
            background.setColor(0);
            button.setTextColor(AppPrefs.isLightTheme() ? -1728053248 : -905969665);
        }
        button.setBackground(background);
    }

    public final void onFocusChanged(boolean hasFocus) {
        if (this.kind == 5) {
            apply(Boolean.valueOf(hasFocus));
        }
    }
}
