/*
 * Keeps together the views and actions of one overlay entry; of these, only the subtitle has
 * behavior here.
 */
package app.core;

import android.widget.TextView;

import java.util.ArrayList;

public final class TextViewBinder {
    public final OverlayDismisser parent;
    public final TextView titleView;
    public final TextView subtitleView;
    public final CallableTask detail;
    public final ItemSource leftAction;
    public final ItemSource middleAction;
    public final ItemSource rightAction;

    public TextViewBinder(OverlayDismisser parent, TextView titleView, TextView expandedTitleView, TextView subtitleView, ArrayList buttons, CallableTask detail, ItemSource leftAction, ItemSource middleAction, ItemSource rightAction) {
        this.parent = parent;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.detail = detail;
        this.leftAction = leftAction;
        this.middleAction = middleAction;
        this.rightAction = rightAction;
    }

    public final void setSubtitle(String subtitle) {
        // An empty subtitle is set as a single space and then hidden; a null subtitle throws on
        // length().
        String text = subtitle.length() == 0 ? " " : subtitle;
        this.subtitleView.setText(text);
        // 4 is View.INVISIBLE and 0 is View.VISIBLE; an invisible view keeps its space, so the
        // layout does not shift when a subtitle comes and goes.
        this.subtitleView.setVisibility(subtitle.length() == 0 ? 4 : 0);
    }
}
