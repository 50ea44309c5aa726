/*
 * Builds ordinal lookup tables for switches over the ItemType, LoadState, SortMode, MenuAction,
 * ViewMode and PanelKind enums. Each table is sized by the enum's values().length, and a 0 entry
 * means that ordinal has no case. Each entry is written in its own try block, so a
 * NoSuchFieldError on one entry leaves the rest in place. The public field receives the PanelKind
 * table, which maps ordinals 0 to 5 to case labels 1 to 6.
 */
package app.core;

public abstract class SwitchMaps2 {
    public static final int[] $SwitchMap$app$core$ItemType;

    static {
        int[] itemTypeMap = new int[ItemType.values().length];
        try {
            itemTypeMap[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            itemTypeMap[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            itemTypeMap[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            itemTypeMap[3] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            itemTypeMap[4] = 5;
        } catch (NoSuchFieldError e) {}
        int[] loadStateMap = new int[LoadState.values().length];
        try {
            // LoadState labels run in reverse: ordinal 2 maps to 1, ordinal 1 to 2, and ordinal 0
            // to 3.
            loadStateMap[2] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            loadStateMap[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            loadStateMap[0] = 3;
        } catch (NoSuchFieldError e) {}
        int[] sortModeMap = new int[SortMode.values().length];
        try {
            // SortMode ordinal 1 maps to 1, ordinal 2 to 2, and ordinal 0 to 3.
            sortModeMap[1] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            sortModeMap[2] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            sortModeMap[0] = 3;
        } catch (NoSuchFieldError e) {}
        int[] menuActionMap = new int[MenuAction.values().length];
        try {
            menuActionMap[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            menuActionMap[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            menuActionMap[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            menuActionMap[3] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            menuActionMap[4] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            menuActionMap[5] = 6;
        } catch (NoSuchFieldError e) {}
        int[] viewModeMap = new int[ViewMode.values().length];
        try {
            viewModeMap[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            viewModeMap[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            viewModeMap[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            viewModeMap[3] = 4;
        } catch (NoSuchFieldError e) {}
        int[] panelKindMap = new int[PanelKind.values().length];
        try {
            panelKindMap[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            panelKindMap[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            panelKindMap[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            panelKindMap[3] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            panelKindMap[4] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            panelKindMap[5] = 6;
        } catch (NoSuchFieldError e) {}
        // Only this table is published. For example, a switch over a PanelKind of ordinal 3 uses
        // case label 4.
        $SwitchMap$app$core$ItemType = panelKindMap;
    }
}
