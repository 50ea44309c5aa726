/*
 * Holds a CodecFactory and a mode set by the constructor used; the Typeface or int argument is not
 * kept. In both modes run only calls getClass on target, so it throws NullPointerException when
 * target is null.
 */
package app.core;

import android.graphics.Typeface;

public final class TypefaceTask implements Runnable {
    public final int mode;
    public final CodecFactory target;

    public TypefaceTask(CodecFactory factory, Typeface typeface) {
        this.mode = 0;
        this.target = factory;
    }

    public TypefaceTask(CodecFactory factory, int i) {
        this.mode = 1;
        this.target = factory;
    }

    public final void run() {
        switch (this.mode) {
            case 0:
                this.target.getClass();
                return;
            default:
                this.target.getClass();
                return;
        }
    }
}
