package app.core;

import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * Posted to the interactive video's path bar once its row was rebuilt, so it runs after the row
 * has been measured. Kind 1 scrolls the bar to its end, where the current node stands.
 */
public final class ScrollAfterLayoutTask implements Runnable {
    public final InteractiveChoiceController controller;
    public final int kind;

    public ScrollAfterLayoutTask(InteractiveChoiceController controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public final void run() {
        HorizontalScrollView scrollView = controller.scrollView;
        if (scrollView == null || controller.choiceViews.isEmpty()) {
            return;
        }
        switch (this.kind) {
            case 1: {
                View last = controller.choiceViews.get(controller.choiceViews.size() - 1);
                // The current node is the last circle: the bar scrolls until its right edge shows.
                int x = last.getRight() - scrollView.getWidth() + scrollView.getPaddingRight();
                scrollView.smoothScrollTo(Math.max(0, x), 0);
                return;
            }
            default:
                scrollView.smoothScrollTo(0, 0);
                return;
        }
    }
}
