/*
 * Input filter that removes whitespace from text as it is entered; pasting "a b" inserts "ab".
 */
package app.core;

import android.text.InputFilter;
import android.text.Spanned;

public final class WhitespaceStripFilter implements InputFilter {
    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        boolean found = false;
        for (int i = start; i < end; i++) {
            if (Character.isWhitespace(source.charAt(i))) {
                found = true;
                break;
            }
        }
        // Returning null tells the framework to accept the source unchanged, so text without
        // whitespace costs no allocation.
        if (!found) {
            return null;
        }
        StringBuilder sb = new StringBuilder(end - start);
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (!Character.isWhitespace(c)) {
                sb.append(c);
            }
        }
        // A plain StringBuilder, so any spans on the source are lost.
        return sb;
    }
}
