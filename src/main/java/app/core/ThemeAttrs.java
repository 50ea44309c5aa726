/*
 * Holds one static, fixed-order table of twelve int values, themeAttrs.
 */
package app.core;

public abstract class ThemeAttrs {
    public static final int[] themeAttrs = {16842948, 16842987, 16842993, 2130968589, 2130968590, 2130968591, 2130968592, 2130968593, 2130968619, 2130968637, 2130968658, 2130968659};
}
