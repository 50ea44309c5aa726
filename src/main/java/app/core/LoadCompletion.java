package app.core;

import android.os.Handler;
import android.webkit.WebView;

import com.elvetix.bt.NativePlayerActivity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The page-sniffing WebView of the player (BackgroundTask4 kind 2) found a new media URL
 * (ActionDispatcher2 kind 13 adds it to found and calls onChanged). The answer waits
 * SETTLE_MS for more URLs: each new one restarts the wait. Then, unless the timeout or a failure
 * answered first, the distinct URLs go out sorted (SortComparator 9), the timeout is cancelled, the
 * WebView is disposed of (WebViewTask 0) and the waiting loader is released.
 */
public final class LoadCompletion {
    /** How long the sniffer waits after the last new URL before it answers. */
    public static final long SETTLE_MS = 1000L;

    public final ValueHolder pending;
    public final NativePlayerActivity activity;
    public final AtomicBoolean done;
    public final AtomicReference result;
    public final LinkedHashSet found;
    public final Runnable timeoutTask;
    public final CountDownLatch latch;
    public final WebView webView;

    public LoadCompletion(ValueHolder pending, NativePlayerActivity activity, AtomicBoolean done, AtomicReference result,
                          LinkedHashSet found, Runnable timeoutTask, CountDownLatch latch, WebView webView) {
        this.pending = pending;
        this.activity = activity;
        this.done = done;
        this.result = result;
        this.found = found;
        this.timeoutTask = timeoutTask;
        this.latch = latch;
        this.webView = webView;
    }

    public final void onChanged() {
        Handler handler = this.activity.mainHandler;
        Runnable previous = (Runnable) this.pending.value;
        if (previous != null) {
            handler.removeCallbacks(previous);
        }
        Runnable settle = () -> {
            if (this.done.compareAndSet(false, true)) {
                this.result.set(CollectionsKt.sortedWith(CollectionsKt.distinct(new ArrayList(this.found)), new SortComparator(9)));
                handler.removeCallbacks(this.timeoutTask);
                handler.post(new WebViewTask(this.webView, 0));
                this.latch.countDown();
            }
        };
        this.pending.value = settle;
        handler.postDelayed(settle, SETTLE_MS);
    }
}
