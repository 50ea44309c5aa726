/*
 * Wraps the platform's gesture and tappable-element insets as Insets2, converting each kind on
 * first request and returning the cached value after that. The three caches start as null in the
 * constructor. setInsets ignores its argument, so each cached value stays as it was first read.
 */
package app.core;

import android.view.WindowInsets;

public class GestureInsetsWindowInsets extends InsetsImpl {
    public Insets2 mandatorySystemGestureInsets;
    public Insets2 systemGestureInsets;
    public Insets2 tappableElementInsets;

    public GestureInsetsWindowInsets(WindowInsetsCompat2 windowInsetsCompat2, WindowInsets windowInsets) {
        super(windowInsetsCompat2, windowInsets);
        this.systemGestureInsets = null;
        this.mandatorySystemGestureInsets = null;
        this.tappableElementInsets = null;
    }

    @Override
    public Insets2 getMandatorySystemGestureInsets() {
        // Each getter reads platformInsets only once per object, as long as the conversion returns
        // a value.
        if (this.mandatorySystemGestureInsets == null) {
            this.mandatorySystemGestureInsets = Insets2.of(this.platformInsets.getMandatorySystemGestureInsets());
        }
        return this.mandatorySystemGestureInsets;
    }

    @Override
    public Insets2 getSystemGestureInsets() {
        if (this.systemGestureInsets == null) {
            this.systemGestureInsets = Insets2.of(this.platformInsets.getSystemGestureInsets());
        }
        return this.systemGestureInsets;
    }

    @Override
    public Insets2 getTappableElementInsets() {
        if (this.tappableElementInsets == null) {
            this.tappableElementInsets = Insets2.of(this.platformInsets.getTappableElementInsets());
        }
        return this.tappableElementInsets;
    }

    @Override
    public void setInsets(Insets2 insets) {
        // Ignored by this implementation.
    }
}
