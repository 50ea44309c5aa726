package app.core;

public abstract class StyleableIds2 {
    /**
     * Each array is in ascending numeric order. Inserting an entry shifts the position of every
     * later one.
     */
    public static final int[] themeAttrs = new int[]{
            2130968600,
            2130968601,
            2130968602,
            2130968603,
            2130968604,
            2130968605,
            2130968606,
            2130968607
    };
    public static final int[] viewAttrs = new int[]{
            16844082,
            16844083,
            16844095,
            16844143,
            16844144,
            2130968599,
            2130968608,
            2130968609,
            2130968610,
            2130968666
    };
}
