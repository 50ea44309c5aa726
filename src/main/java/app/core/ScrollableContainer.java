package app.core;

import android.content.Context;
import android.widget.ScrollView;

/**
 * A ScrollView no taller than maxHeight: its content scrolls inside a dialog or panel that
 * must keep its buttons on screen. kind tells the dialogs that build one apart (0 the sideload
 * panel, 4 the launch log, 5 the update changelog ...); it does not change the behaviour.
 */
public final class ScrollableContainer extends ScrollView {
    public final int maxHeight;
    public final int kind;

    public ScrollableContainer(int maxHeight, Context context, int kind) {
        super(context);
        this.maxHeight = maxHeight;
        this.kind = kind;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int size = MeasureSpec.getSize(heightMeasureSpec);
        int limit = mode == MeasureSpec.UNSPECIFIED ? this.maxHeight : Math.min(size, this.maxHeight);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(limit, MeasureSpec.AT_MOST));
    }
}
