package app.core;

import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

import kotlin.jvm.internal.Ref;

/**
 * Runs once a popup list has been laid out (kind 2: the home tab's ranking regions): scrolls the
 * list so the selected row sits in the middle of the popup's height and gives it the focus.
 */
public final class PopupScrollTask implements Runnable {
    public final int popupHeight;
    public final int kind;
    public final List<TextView> views;
    public final Ref.IntRef selected;
    public final ScrollView scrollView;

    public PopupScrollTask(int popupHeight, int kind, List<TextView> views, Ref.IntRef selected, ScrollView scrollView) {
        this.popupHeight = popupHeight;
        this.kind = kind;
        this.views = views;
        this.selected = selected;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        TextView row = (TextView) ListUtils.getOrNull(this.selected.element, this.views);
        if (row == null) {
            return;
        }
        int top = row.getTop() - (this.popupHeight - row.getHeight()) / 2;
        this.scrollView.scrollTo(0, Math.max(top, 0));
        row.requestFocus();
    }
}
