package app.core;

/**
 * A subtitle cue being built, as far as its text size goes: the text (plain or with spans) and
 * its size, where -3.4028235E38 and Integer.MIN_VALUE mark the size and its unit as unset
 * (BaseModel.clearTextSizeSpans).
 */
public final class TextSizeHolder {
    public CharSequence text;
    public float textSize = -3.4028235E38f;
    public int textSizeUnit = Integer.MIN_VALUE;
}
