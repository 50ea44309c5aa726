package app.core;

import android.view.View;

/**
 * Tab-switch animation of the grid pages: the new page slides in from the side of the tab that
 * was picked (direction 1 = from the right, -1 = from the left) while it fades in.
 */
public final class ThemeUtils {
    private ThemeUtils() {
    }

    public static void slideGrid(View grid, int direction) {
        float distance = 40.0f * grid.getResources().getDisplayMetrics().density;
        grid.animate().cancel();
        grid.setTranslationX(direction * distance);
        grid.setAlpha(0.0f);
        grid.animate().translationX(0.0f).alpha(1.0f).setDuration(200L).start();
    }
}
