/*
 * Maps each RenderIconType ordinal to a case number from 1 to 7 for switch statements; for
 * example, the constant with ordinal 3 maps to case 1. Ordinals not set stay 0, and a
 * NoSuchFieldError while filling an entry leaves it 0.
 */
package app.core;

public abstract class EnumSwitchMap {
    public static final int[] $SwitchMap$app$core$RenderIconType;

    static {
        int[] switchMap = new int[RenderIconType.values().length];
        try {
            switchMap[3] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            switchMap[5] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            switchMap[6] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            switchMap[1] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            switchMap[0] = 5;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            switchMap[2] = 6;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            switchMap[4] = 7;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$app$core$RenderIconType = switchMap;
    }
}
