package app.core;

/**
 * String building pieces ({@link DrawableUtils}) under the name some files use.
 */
public final class Helpers extends DrawableUtils {
    private Helpers() {
    }

    /**
     * The position of an iterator state (1 ready, 2 not ready, 3 done, 4 failed) in that order,
     * counting from 0.
     */
    public static int classifyState(int state) {
        return state - 1;
    }
}
