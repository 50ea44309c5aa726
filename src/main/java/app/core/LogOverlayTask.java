package app.core;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The log overlay's main-thread steps, picked by kind. Kind 0 stops its LAN log server (the screen
 * is going away). Kind 1 appends the lines logged since the last render to the overlay's text view,
 * each in its colour, and scrolls to the end. Kind 3 empties the text view (the log was cleared).
 * Without a text view, kinds 1 and 3 do nothing.
 */
public final class LogOverlayTask implements Runnable {
    public final LogOverlay overlay;
    public final int kind;

    public LogOverlayTask(LogOverlay overlay, int kind) {
        this.overlay = overlay;
        this.kind = kind;
    }

    @Override
    public final void run() {
        LogOverlay overlay = this.overlay;
        switch (kind) {
            case 0:
                overlay.server.stop();
                overlay.serverRunning = false;
                return;
            case 1: {
                TextView view = overlay.textView;
                if (view == null) {
                    return;
                }
                ArrayList pending;
                synchronized (overlay.lines) {
                    int from = Math.min(overlay.renderedCount, overlay.lines.size());
                    pending = new ArrayList(overlay.lines.subList(from, overlay.lines.size()));
                    overlay.renderedCount = overlay.lines.size();
                }
                SpannableStringBuilder text = new SpannableStringBuilder();
                for (Object item : pending) {
                    LogEntry entry = (LogEntry) item;
                    int start = text.length();
                    text.append(entry.text);
                    text.setSpan(new ForegroundColorSpan(entry.kind), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                view.append(text);
                ScrollView scroll = overlay.scrollView;
                if (scroll != null) {
                    scroll.post(new ScrollToEnd(scroll));
                }
                return;
            }
            default: {
                overlay.renderedCount = 0;
                TextView view = overlay.textView;
                if (view != null) {
                    view.setText("");
                }
            }
        }
    }

    /** Scrolls the log to its last line once the appended text is laid out. */
    static final class ScrollToEnd implements Runnable {
        final ScrollView scroll;

        ScrollToEnd(ScrollView scroll) {
            this.scroll = scroll;
        }

        @Override
        public void run() {
            scroll.fullScroll(ScrollView.FOCUS_DOWN);
        }
    }
}
