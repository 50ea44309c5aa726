package app.core;

/**
 * Turns a size in layout units into pixels, told apart by kind. Kind 6 is the image viewer's:
 * units of its 960-wide design times the viewer's screen scale, truncated.
 */
public final class DimenResolver {
    public final int kind;
    public final Object owner;

    public DimenResolver(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    public final Object resolve(Object units) {
        float scale = ((ImageViewer) this.owner).scale;
        return Integer.valueOf((int) (((Number) units).floatValue() * scale));
    }
}
