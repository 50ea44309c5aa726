/*
 * A touch listener for a ChapterAdapter. On a finger lift (ACTION_UP, 1) it calls onPrimaryTouchUp
 * for kind 0 and onSecondaryTouchUp for any other kind. It returns true for every event, so the
 * view's own touch handling never runs for these touches.
 */
package app.core;

import android.view.MotionEvent;
import android.view.View;

public final class TouchUpListener implements View.OnTouchListener {
    public final int kind;
    public final ChapterAdapter owner;

    public TouchUpListener(ChapterAdapter chapterAdapter, int i) {
        this.kind = i;
        this.owner = chapterAdapter;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (this.kind) {
            case 0:
                if (motionEvent.getActionMasked() == 1) {
                    this.owner.onPrimaryTouchUp();
                    break;
                }
                break;
            default:
                if (motionEvent.getActionMasked() == 1) {
                    this.owner.onSecondaryTouchUp();
                    break;
                }
                break;
        }
        return true;
    }
}
