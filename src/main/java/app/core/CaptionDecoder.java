/*
 * Builds styled caption text one character at a time: characters collect in a
 * SpannableStringBuilder, and italic, underline and colour runs are opened by recording a start
 * offset and closed by attaching a span. Each newline turns the buffer into a finished
 * SpannableString, which is kept in a bounded list of lines. The constructor runs reset(), which
 * sets every field to its starting state, so the list and run markers are valid before the first
 * append. A start offset of -1 means that run is not open. buildLine() closes open runs only on a
 * copy, so the live buffer keeps them open across lines. Colours come from rgbaColor(), which maps
 * two-bit component levels to opaque or transparent ARGB values.
 */
package app.core;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import java.util.ArrayList;

public final class CaptionDecoder {
    /**
     * Initialised before the static block runs, so it does not depend on the tables below; with
     * every colour component at level 2 and alpha level 0 it is opaque white (255, 255, 255, 255).
     */
    public static final int defaultColor = rgbaColor(2, 2, 2, 0);
    /**
     * Opaque black from rgbaColor(0, 0, 0, 0); reset() uses it as the default background, and
     * setColors() treats it as needing no background run.
     */
    public static final int solidBlack;
    /**
     * Like the other arrays below, a seven-entry constant table filled in the static block.
     */
    public static final int[] rowIndents;
    public static final int[] boldFlags;
    public static final int[] tabStops;
    public static final boolean[] italicFlags;
    public static final int[] backgroundColors;
    public static final int[] colorIndices;
    public static final int[] dataChannels;
    public static final int[] foregroundColors;
    public boolean displayOn;
    public boolean rollUp;
    public int rowCount;
    public boolean displayedConnections;
    public int row;
    public int column;
    public int terminatedDirectives;
    public int maxLines;
    public int paddingStart;
    public int paddingEnd;
    public int pendingStyle;
    public int backgroundDefault;
    /**
     * Start offsets in buffer of the open italic, underline, foreground and background runs, or -1
     * when that run is closed.
     */
    public int italicStart;
    public int underlineStart;
    public int foregroundStart;
    public int foregroundColor;
    public int backgroundStart;
    public int backgroundColor;
    /**
     * Set to lines.size() after each newline.
     */
    public int lineCount;
    /**
     * Finished lines, oldest first, each a SpannableString with its spans fixed.
     */
    public final ArrayList lines;
    /**
     * Text of the line in progress, holding only the spans already closed.
     */
    public final SpannableStringBuilder buffer;

    /**
     * Copies the buffer with its closed spans and applies each still-open run from its start to
     * the end of the copy, leaving the buffer and the start offsets untouched so the runs can go
     * on; an empty buffer gets no spans. StyleSpan(2) is Typeface.ITALIC, and flag 33 is
     * Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
     */
    public final SpannableString buildLine() {
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(this.buffer);
        int runLength = spannableBuilder.length();
        if (runLength > 0) {
            if (this.italicStart != -1) {
                spannableBuilder.setSpan(new StyleSpan(2), this.italicStart, runLength, 33);
            }
            if (this.underlineStart != -1) {
                spannableBuilder.setSpan(new UnderlineSpan(), this.underlineStart, runLength, 33);
            }
            if (this.foregroundStart != -1) {
                spannableBuilder.setSpan(new ForegroundColorSpan(this.foregroundColor), this.foregroundStart, runLength, 33);
            }
            if (this.backgroundStart != -1) {
                spannableBuilder.setSpan(new BackgroundColorSpan(this.backgroundColor), this.backgroundStart, runLength, 33);
            }
        }
        // The immutable result keeps every span that was set on the builder copy.
        return new SpannableString(spannableBuilder);
    }

    /**
     * Clears text and lines, closes every run without applying it, and restores the defaults: 4
     * rows, at most 15 lines, white text on a black background.
     */
    public final void reset() {
        this.lines.clear();
        this.buffer.clear();
        this.italicStart = -1;
        this.underlineStart = -1;
        this.foregroundStart = -1;
        this.backgroundStart = -1;
        this.lineCount = 0;
        this.displayOn = false;
        this.rollUp = false;
        this.rowCount = 4;
        this.displayedConnections = false;
        this.row = 0;
        this.column = 0;
        this.terminatedDirectives = 0;
        this.maxLines = 15;
        this.paddingStart = 0;
        this.paddingEnd = 0;
        this.pendingStyle = 0;
        this.backgroundDefault = CaptionDecoder.solidBlack;
        this.foregroundColor = CaptionDecoder.defaultColor;
        // Takes backgroundDefault's value, so it must be assigned after that field.
        this.backgroundColor = this.backgroundDefault;
    }

    /**
     * Takes the wanted italic and underline state: a run being closed gets its span from its start
     * to the current buffer end, and a run being opened records the current length; repeating the
     * current state changes nothing.
     */
    public final void updateStyles(boolean italicOn, boolean underlineOn) {
        if (this.italicStart != -1) {
            if (!italicOn) {
                this.buffer.setSpan(new StyleSpan(2), this.italicStart, this.buffer.length(), 33);
                this.italicStart = -1;
            }
        } else {
            if (italicOn) {
                this.italicStart = this.buffer.length();
            }
        }
        if (this.underlineStart != -1) {
            if (!underlineOn) {
                this.buffer.setSpan(new UnderlineSpan(), this.underlineStart, this.buffer.length(), 33);
                this.underlineStart = -1;
            }
        } else {
            if (underlineOn) {
                this.underlineStart = this.buffer.length();
            }
        }
    }

    /**
     * When a colour changes, the open run of the old colour is spanned up to the current end. A
     * new run then starts at the current end, unless the new colour is the default (white text,
     * black background). Example: a red foreground run opens at 3, the buffer length is 7, and the
     * new foreground is green; the red span covers 3..7 and a green run starts at 7.
     */
    public final void setColors(int foregroundColor, int backgroundColor) {
        SpannableStringBuilder spannableSequence = this.buffer;
        int foregroundStart = this.foregroundStart;
        if (foregroundStart != -1) {
            if (this.foregroundColor != foregroundColor) {
                spannableSequence.setSpan(new ForegroundColorSpan(this.foregroundColor), this.foregroundStart, spannableSequence.length(), 33);
            }
        }
        if (foregroundColor != CaptionDecoder.defaultColor) {
            this.foregroundStart = this.buffer.length();
            this.foregroundColor = foregroundColor;
        }
        if (this.backgroundStart != -1) {
            if (this.backgroundColor != backgroundColor) {
                spannableSequence.setSpan(new BackgroundColorSpan(this.backgroundColor), this.backgroundStart, spannableSequence.length(), 33);
            }
        }
        if (backgroundColor != CaptionDecoder.solidBlack) {
            this.backgroundStart = this.buffer.length();
            this.backgroundColor = backgroundColor;
        }
    }

    // A newline closes the current line; open spans continue from the start of the next one.
    public final void append(char ch) {
        // Example: italic is open at 5 in a 12-character buffer; the newline stores the line with
        // italic over 5..12, and the next line's italic run starts at 0.
        if (ch == '\n') {
            SpannableString spannedString = buildLine();
            this.lines.add(spannedString);
            // Clearing comes after buildLine() has copied the text and spans into the stored line.
            this.buffer.clear();
            if (this.italicStart != -1) {
                this.italicStart = 0;
            }
            if (this.underlineStart != -1) {
                this.underlineStart = 0;
            }
            if (this.foregroundStart != -1) {
                this.foregroundStart = 0;
            }
            if (this.backgroundStart != -1) {
                this.backgroundStart = 0;
            }
            // Drops the oldest lines until fewer than min(maxLines, 15) remain; with maxLines 15,
            // adding a 15th line drops the first and leaves 14.
            while (this.lines.size() >= this.maxLines || this.lines.size() >= 15) {
                this.lines.remove(0);
            }
            this.lineCount = this.lines.size();
        } else {
            this.buffer.append(ch);
        }
    }

    static {
        int[] foregroundColorValues = new int[7];
        int[] backgroundColorValues = new int[7];
        // Must be set before the table entries below that copy it.
        solidBlack = CaptionDecoder.rgbaColor(0, 0, 0, 0);
        // Black at alpha level 3, which gives alpha 0.
        int transparent = CaptionDecoder.rgbaColor(0, 0, 0, 3);
        rowIndents = new int[]{0, 0, 0, 0, 0, 2, 0};
        boldFlags = new int[]{0, 0, 0, 0, 0, 0, 2};
        tabStops = new int[]{3, 3, 3, 3, 3, 3, 1};
        italicFlags = new boolean[]{false, false, false, true, true, true, false};
        backgroundColorValues[0] = CaptionDecoder.solidBlack;
        backgroundColorValues[1] = transparent;
        backgroundColorValues[2] = CaptionDecoder.solidBlack;
        backgroundColorValues[3] = CaptionDecoder.solidBlack;
        backgroundColorValues[4] = transparent;
        backgroundColorValues[5] = CaptionDecoder.solidBlack;
        backgroundColorValues[6] = CaptionDecoder.solidBlack;
        backgroundColors = backgroundColorValues;
        colorIndices = new int[]{0, 1, 2, 3, 4, 3, 4};
        dataChannels = new int[]{0, 0, 0, 0, 0, 3, 3};
        foregroundColorValues[0] = CaptionDecoder.solidBlack;
        foregroundColorValues[1] = CaptionDecoder.solidBlack;
        foregroundColorValues[2] = CaptionDecoder.solidBlack;
        foregroundColorValues[3] = CaptionDecoder.solidBlack;
        foregroundColorValues[4] = CaptionDecoder.solidBlack;
        foregroundColorValues[5] = transparent;
        foregroundColorValues[6] = transparent;
        foregroundColors = foregroundColorValues;
    }

    public CaptionDecoder() {
        super();
        this.lines = new ArrayList();
        this.buffer = new SpannableStringBuilder();
        // The two collections are created first because reset() clears them; reset() then fills
        // every style and layout field.
        reset();
    }

    // Each component is a level 0..3; alpha level 2 is half transparent, 3 fully transparent.
    public static int rgbaColor(int red, int green, int blue, int alpha) {
        int i;
        int i2;
        int i3;
        // Each level must be 0..3, checked by Assertions.checkIndex against a bound of 4.
        Assertions.checkIndex(red, 4);
        Assertions.checkIndex(green, 4);
        Assertions.checkIndex(blue, 4);
        Assertions.checkIndex(alpha, 4);
        // Levels 0 and 1 both map to alpha 255.
        if (alpha != 0 && alpha != 1) {
            i = alpha != 2 ? alpha != 3 ? 255 : 0 : 127;
        } else {
            i = 255;
        }
        int i4 = 0;
        // Each colour channel is binary: levels 0 and 1 give 0, and levels 2 and 3 give 255, so
        // rgbaColor(2, 0, 3, 0) is opaque magenta.
        if (red > 1) {
            i2 = 255;
        } else {
            i2 = 0;
        }
        if (green > 1) {
            i3 = 255;
        } else {
            i3 = 0;
        }
        if (blue > 1) {
            i4 = 255;
        }
        return Color.argb(i, i2, i3, i4);
    }
}
