/*
 * A Runnable that acts on VideoDetailActivity according to mode. Mode 0 scrolls the horizontal tab
 * strip just enough to show the given view fully, plus a margin of 8 scaled by the UI scale. Any
 * other mode removes the view from rootFrame.
 */
package app.core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.elvetix.bt.VideoDetailActivity;

/**
 * VideoDetailActivity 的界面任务：把指定标签滚入可见区域，或从根布局移除视图。
 */
public final class ViewActionTask3 implements Runnable {
    public final int mode;
    public final VideoDetailActivity activity;
    public final View view;

    public ViewActionTask3(VideoDetailActivity videoDetailActivity, View view, int i) {
        this.mode = i;
        this.activity = videoDetailActivity;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                VideoDetailActivity activity = this.activity;
                View scroll = activity.tabScroll;
                // With no tabScroll, both values are 0 and neither branch below can scroll,
                // because scroll3 is null as well.
                int scrollX = scroll != null ? scroll.getScrollX() : 0;
                View scroll2 = activity.tabScroll;
                int width = scroll2 != null ? scroll2.getWidth() : 0;
                View view = this.view;
                int right;
                HorizontalScrollView scroll3;
                // For example, with scrollX 0, width 500, a view right of 560 and UI scale 2, the
                // target is 560 - 500 + 16 = 76.
                if(view.getRight() > scrollX + width) {
                    scroll3 = activity.tabScroll;
                    if(scroll3 != null) {
                        right = view.getRight() - width + (int) (VideoDetailActivity.getUiScale() * 8);
                        scroll3.smoothScrollTo(right, 0);
                    }
                } else if(view.getLeft() < scrollX) {
                    scroll3 = activity.tabScroll;
                    if(scroll3 != null) {
                        right = view.getLeft() - (int) (VideoDetailActivity.getUiScale() * 8);
                        // Scrolling left stops at 0, so the margin cannot produce a negative
                        // scroll position.
                        scroll3.smoothScrollTo(Math.max(0, right), 0);
                    }
                }
                return;
            default:
                VideoDetailActivity activity2 = this.activity;
                ViewGroup viewGroup = activity2.rootFrame;
                if(viewGroup != null) {
                    viewGroup.removeView(this.view);
                    return;
                }
                UtilsKt.throwUninitialized("rootFrame");
                throw null;
        }
    }
}
