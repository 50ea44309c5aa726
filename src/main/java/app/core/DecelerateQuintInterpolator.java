/*
 * Maps animation progress f to (f-1)^5+1, a quintic ease-out that starts fast and settles at 1.
 */
package app.core;

import android.view.animation.Interpolator;

public final class DecelerateQuintInterpolator implements Interpolator {
    @Override
    public final float getInterpolation(float f) {
        // Example: f=0.5 gives (-0.5)^5+1 = 0.96875.
        float shifted = f - 1.0f;
        return shifted * shifted * shifted * shifted * shifted + 1.0f;
    }
}
