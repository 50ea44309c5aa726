/*
 * Holds two fixed arrays of attribute resource ids, used for reading styled attributes.
 */
package app.core;

public abstract class StyleableIds {
    public static final int[] ATTRIBUTES_PRIMARY = {16842927, 16843028, 16843029, 2130968595, 2130968596, 2130968597, 2130968598, 2130968615, 2130968671};
    public static final int[] ATTRIBUTES_SECONDARY = {2130968586, 2130968622};
}
