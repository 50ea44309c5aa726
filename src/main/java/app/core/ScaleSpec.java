/*
 * Immutable value of three ints and a float, compared field by field. The two-int constructor
 * fixes the float at 1.0 and rotation at 0. DEFAULT is therefore width 0, heightAlign 0, rotation
 * 0 and widthAlign 1.0.
 */
package app.core;

public final class ScaleSpec {
    public static final ScaleSpec DEFAULT = new ScaleSpec(0, 0);
    public final int width;
    public final int heightAlign;
    public final int rotation;
    public final float widthAlign;

    static {
        Util.intToKey(0);
        Util.intToKey(1);
        Util.intToKey(2);
        Util.intToKey(3);
    }

    public ScaleSpec(int i, int i2) {
        // Delegates with widthAlign 1.0f and rotation 0, keeping only width and heightAlign from
        // the caller.
        this(1.0f, i, i2, 0);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ScaleSpec)) {
            return false;
        }
        ScaleSpec scaleSpec = (ScaleSpec) obj;
        return this.width == scaleSpec.width && this.heightAlign == scaleSpec.heightAlign && this.rotation == scaleSpec.rotation && this.widthAlign == scaleSpec.widthAlign;
    }

    @Override
    public int hashCode() {
        // For DEFAULT this is ((217)*31*31)*31 = 6464647, and adding the raw bits of 1.0f
        // (1065353216) gives a hash of 1071817863.
        int i = (((217 + this.width) * 31 + this.heightAlign) * 31 + this.rotation) * 31;
        return Float.floatToRawIntBits(this.widthAlign) + i;
    }

    public ScaleSpec(float f, int i, int i2, int i3) {
        this.width = i;
        this.heightAlign = i2;
        this.rotation = i3;
        this.widthAlign = f;
    }
}
