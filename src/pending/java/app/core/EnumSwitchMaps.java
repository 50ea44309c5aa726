/*
 * Fills, at class load, a table from StateEnum ordinal to switch case number and stores it in a
 * shared static field. Ordinals not set below keep the value 0.
 */
package app.core;

public abstract class EnumSwitchMaps {
    public static final int[] $SwitchMap$a$StateEnum;

    // Ordinal-to-case tables used by switch statements; the second table is built but not kept.
    static {
        // The size comes from values(); fewer than seven constants would throw
        // ArrayIndexOutOfBoundsException, which the NoSuchFieldError handlers do not catch.
        int[] ordinals = new int[StateEnum.values().length];
        try {
            ordinals[1] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[2] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[3] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[4] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            // Ordinals 6 and 5 get cases 5 and 6 in crossed order, and ordinal 0 takes the last
            // case, 7.
            ordinals[6] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[5] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[0] = 7;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$a$StateEnum = ordinals;
        int[] modeOrdinals = new int[ModeEnum.values().length];
        try {
            modeOrdinals[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            modeOrdinals[1] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
