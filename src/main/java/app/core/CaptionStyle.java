/*
 * Holds fixed keyword sets for caption style values, each built with a leading count that matches
 * the number of strings after it, plus one immutable size, margin and padding triple.
 */
package app.core;

import java.util.regex.Pattern;

public final class CaptionStyle {
    public static final Pattern WHITESPACE = Pattern.compile("\\s+");
    public static final ImmutableSetBase LINE_MODES = ImmutableSetBase.construct(2, "auto", "none");
    public static final ImmutableSetBase DOT_STYLES = ImmutableSetBase.construct(3, "dot", "sesame", "circle");
    public static final ImmutableSetBase FILL_STYLES = ImmutableSetBase.construct(2, "filled", "open");
    public static final ImmutableSetBase POSITIONS = ImmutableSetBase.construct(3, "after", "before", "outside");
    public final int padding;
    public final int margin;
    public final int size;

    /**
     * Arguments run size, margin, padding, which is the reverse of the field declaration order.
     */
    public CaptionStyle(int i, int i2, int i3) {
        this.size = i;
        this.margin = i2;
        this.padding = i3;
    }
}
