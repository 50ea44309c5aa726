/*
 * Runs one of two actions on a ReorderGridLayout. Kinds 0 and 2 turn child clipping on and then
 * call restoreClipChildren, while kinds 1, 3 and any other value call updateItemStyles. Paired
 * kinds do identical work, so kind only picks between the two actions.
 */
package app.core;

public final class ViewClipRunnable implements Runnable {
    public final ReorderGridLayout view;
    public final int kind;

    public ViewClipRunnable(ReorderGridLayout view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                view.setClipChildren(true);
                view.restoreClipChildren();
                break;
            }
            case 1: {
                view.updateItemStyles();
                break;
            }
            case 2: {
                view.setClipChildren(true);
                view.restoreClipChildren();
                break;
            }
            case 3:
            default: {
                view.updateItemStyles();
            }
        }
    }
}
