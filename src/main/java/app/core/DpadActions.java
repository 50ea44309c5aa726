package app.core;

/**
 * Translates a touch/shortcut action (the codes of the players' touch zones: 1 controls, 2
 * play/pause, 3 danmaku on/off, 4 subtitles, 5 speed, 6 screenshot, 7 settings, 8 episodes, 9
 * comments, 10 uploader, 11 related, 12 like, 13 previous, 14 next, 15 danmaku input, 16
 * brightness, 17 volume, 18 rewind, 19 forward) into the D-pad/key action of the same job (the
 * index in {@link ActionLabels#actionLabelIds}).
 */
public final class DpadActions {
    /** Key action of each touch action, by touch code; -1 where no key action does that job. */
    public static final int[] TOUCH_TO_KEY_ACTION = {
            9, 0, -1, 16, 17, 8, 10, 2, 3, 4, 5, 6, 19, 11, 12, 1, -1, -1, 13, 14
    };

    private DpadActions() {
    }

    /** The key action for touch action {@code action}, or null when none does its job. */
    public static Integer toDpadAction(int action) {
        if (action < 0 || action >= TOUCH_TO_KEY_ACTION.length) {
            return null;
        }
        int keyAction = TOUCH_TO_KEY_ACTION[action];
        return keyAction >= 0 ? Integer.valueOf(keyAction) : null;
    }
}
