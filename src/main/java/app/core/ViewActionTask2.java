/*
 * Runs one deferred view change on a LinearLayout, chosen by action. 0 hides the layout and clears
 * its horizontal shift, and 1 only hides it. 2 to 4 request focus. Any other value requests focus
 * only while the layout is attached to a window.
 */
package app.core;

import android.view.View;
import android.widget.LinearLayout;

import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.VideoDetailActivity;

import java.lang.ref.WeakReference;

public final class ViewActionTask2 implements Runnable {
    public final int action;
    public final LinearLayout target;

    public ViewActionTask2(LinearLayout linearLayout, int i) {
        this.action = i;
        this.target = linearLayout;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                this.target.setVisibility(View.GONE);
                // Clearing translationX means the view starts at its resting place the next time
                // it is shown, not at the earlier offset.
                this.target.setTranslationX(0.0f);
                return;
            case 1:
                WeakReference weakReference = NativePlayerActivity.instanceRef;
                this.target.setVisibility(View.GONE);
                return;
            case 2:
                this.target.requestFocus();
                return;
            case 3:
                this.target.requestFocus();
                return;
            case 4:
                this.target.requestFocus();
                return;
            default:
                int position = VideoDetailActivity.DEFAULT_POSITION;
                LinearLayout linearLayout = this.target;
                // Skips focus for a view that is no longer attached, since the task can run after
                // the view leaves the window.
                if (linearLayout.isAttachedToWindow()) {
                    linearLayout.requestFocus();
                }
                return;
        }
    }
}
