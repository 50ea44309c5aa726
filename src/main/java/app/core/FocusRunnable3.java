/*
 * Carries a kind code and one TextView so that a single Runnable class can serve several posted
 * view actions. run switches on kind, and only kind 6 behaves differently. Any value outside the
 * listed cases reaches the focus request through default.
 */
package app.core;

import android.view.View;
import android.widget.TextView;

import com.elvetix.bt.NativeMainActivity;
import com.elvetix.bt.NativePlayerActivity;

import java.lang.ref.WeakReference;
import java.util.Set;

/**
 * Runnable that requests focus on a target view; kind 6 instead hides the
 * view and resets its alpha.
 */
public final class FocusRunnable3 implements Runnable {
    public final int kind;
    public final TextView view;

    public FocusRunnable3(int kind, TextView view) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: view.requestFocus(); break;
            case 1: view.requestFocus(); break;
            case 2: view.requestFocus(); break;
            case 3: view.requestFocus(); break;
            case 4: view.requestFocus(); break;
            case 5: view.requestFocus(); break;
            // Alpha is set back to 1 while the view is gone, so if it is later made visible again
            // it is drawn fully opaque rather than at whatever alpha it had before.
            case 6: {
                Set set = NativeMainActivity.preloadTabIndices;
                view.setVisibility(View.GONE);
                view.setAlpha(1.0f);
                break;
            }
            case 7: {
                WeakReference hostRef = NativePlayerActivity.instanceRef;
                view.requestFocus();
                break;
            }
            case 8: view.requestFocus(); break;
            case 9: view.requestFocus(); break;
            case 10: view.requestFocus(); break;
            case 11: view.requestFocus(); break;
            case 12: view.requestFocus(); break;
            case 13: view.requestFocus(); break;
            default: view.requestFocus(); break;
        }
    }
}
