/*
 * Handles a click on one key of a page-jump keypad, with the key's label choosing the action: "⌫"
 * removes the last typed character, "OK" checks and submits, and any other label is parsed as a
 * digit. All listeners of one keypad share the same input builder, display and error view, so
 * typing builds up across keys. A valid page dismisses the host overlay and then passes the number
 * to the jump callback.
 */
package app.core;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.elvetix.bt.R;

import java.util.LinkedHashSet;

public final class PageJumpKeypadListener implements View.OnClickListener {
    public final Activity activity;
    public final ValueHolder hostRef;
    public final StringBuilder input;
    public final ValueTransform jumpCallback;
    public final String key;
    public final TextView display;
    public final int maxPage;
    public final TextView errorView;

    public PageJumpKeypadListener(String key, StringBuilder input, TextView display, int maxPage, TextView errorView, Activity activity, ValueHolder hostRef, ValueTransform jumpCallback) {
        this.key = key;
        this.input = input;
        this.display = display;
        this.maxPage = maxPage;
        this.errorView = errorView;
        this.activity = activity;
        this.hostRef = hostRef;
        this.jumpCallback = jumpCallback;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        Activity activity = this.activity;
        StringBuilder sb = this.input;
        TextView textView = this.display;
        if (UtilsKt.areEqual(this.key, "⌫")) {
            if (sb.length() > 0) {
                // When the input becomes empty the display shows "_" instead of going blank.
                sb.deleteCharAt(StringUtils2.lastCharIndex(sb));
                String remaining = sb.toString();
                if (remaining.length() == 0) {
                    remaining = "_";
                }
                textView.setText(remaining);
                return;
            }
            return;
        }
        if (UtilsKt.areEqual(this.key, "OK")) {
            String typed = this.input.toString();
            UtilsKt.checkNotNullParam("toString(...)", typed);
            Integer page = NumberParser.toIntOrNull(typed);
            int max = this.maxPage;
            if (page != null) {
                int intValue = page;
                // Accepts 1 through maxPage inclusive; a non-number, 0 or a value above maxPage
                // falls through to the error text, for example "12" with a maxPage of 10.
                if (1 <= intValue && intValue <= max) {
                    Object host = this.hostRef.value;
                    if (host == null) {
                        // The host must be set in hostRef before OK is pressed; otherwise this
                        // throws.
                        UtilsKt.throwUninitialized("host");
                        throw null;
                    }
                    OverlayDismisser overlayDismisser = (OverlayDismisser) host;
                    LinkedHashSet linkedHashSet = OverlayDismisser.pendingSessions;
                    // The overlay is dismissed before the callback runs.
                    overlayDismisser.dismiss(true);
                    this.jumpCallback.invoke(page);
                    return;
                }
            }
            Object[] formatArgs = {Integer.valueOf(max)};
            String string = activity.getString(R.string.history_page_jump_error, formatArgs);
            this.errorView.setText(string);
            return;
        }
        // Any label other than the two above must be a decimal integer, or parseInt throws
        // NumberFormatException.
        int digit = Integer.parseInt(this.key);
        // Input is capped at the digit count of maxPage: with a maxPage of 250 at most three
        // digits are taken, so "999" can be typed but is rejected at OK.
        int length = String.valueOf(this.maxPage).length();
        if (this.input.length() < length) {
            StringBuilder builder = this.input;
            builder.append(digit);
            String updated = builder.toString();
            if (updated.length() == 0) {
                updated = "_";
            }
            textView.setText(updated);
        }
    }
}
