/*
 * Returns one settings value chosen by the fixed kind given at construction. Each invoke reads
 * AppPrefs afresh, and nothing is cached here. Kinds 0 to 28 each have their own branch. Any other
 * kind, negatives included, falls to the default branch.
 */
package app.core;

public final class SettingsValueSupplier implements ItemSource {
    public final int kind;

    public SettingsValueSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return AppPrefs.isForceSoftwareDecode();
            case 1:
                return AppPrefs.INSTANCE.getIntPref("screenshot_format_quality", 1);
            case 2:
                // The stored control bar size, default 1, is clamped into 0..3, so a stored 7
                // yields 3.
                return UtilsKt.coerceInInt(AppPrefs.INSTANCE.getIntPref("player_control_bar_size", 1), 0, 3);
            case 3:
                return AppPrefs.INSTANCE.isVideoDetailBeforePlay();
            case 4:
                return AppPrefs.INSTANCE.getBoolPref("return_to_detail_after_play", false);
            case 5:
                // Kind 5 is the only branch with a side effect: it takes a traffic snapshot and
                // returns the unit value instead of a setting.
                AppContextHolder.snapshotTraffic();
                return MediaHelper.UNIT;
            case 6:
                return AppPrefs.INSTANCE.getIntPref("menu_key_action", 2);
            case 7:
                // Kinds 7 and 8 read no preference and return constants.
                return MediaHelper.UNIT;
            case 8:
                return Boolean.TRUE;
            case 9:
                return CollectionsKt.toLinkedSet(AppPrefs.INSTANCE.enabledSidebar());
            case 10:
                // Each enabled-tab set defaults to every id in the same list that the next kind's
                // order key uses, so with nothing stored all those ids count as enabled. The pairs
                // are 10/11 gallery, 12/13 column, 17/18 misc, 19/20 timeline and 25/26 video ids.
                return CollectionsKt.toLinkedSet(AppPrefs.INSTANCE.getFilteredSet("enabled_following_tabs", CollectionsKt.toSet(AppPrefs.galleryTabIds)));
            case 11:
                return AppPrefs.orderedList("following_tab_order", AppPrefs.galleryTabIds);
            case 12:
                return CollectionsKt.toLinkedSet(AppPrefs.INSTANCE.getFilteredSet("enabled_history_tabs", CollectionsKt.toSet(AppPrefs.columnTabIds)));
            case 13:
                return AppPrefs.orderedList("history_tab_order", AppPrefs.columnTabIds);
            case 14:
                return AppPrefs.orderedList("sidebar_order", AppPrefs.sidebarIds);
            case 15:
                return CollectionsKt.toLinkedSet(AppPrefs.INSTANCE.enabledLiveTabs());
            case 16:
                return AppPrefs.liveTabOrder();
            case 17:
                return CollectionsKt.toLinkedSet(AppPrefs.INSTANCE.getFilteredSet("enabled_pgc_categories", CollectionsKt.toSet(AppPrefs.miscTabIds)));
            case 18:
                return AppPrefs.orderedList("pgc_category_order", AppPrefs.miscTabIds);
            case 19:
                return CollectionsKt.toLinkedSet(AppPrefs.INSTANCE.getFilteredSet("enabled_pgc_entries", CollectionsKt.toSet(AppPrefs.timelineIds)));
            case 20:
                return AppPrefs.orderedList("pgc_entry_order", AppPrefs.timelineIds);
            case 21:
                return CollectionsKt.toLinkedSet(AppPrefs.INSTANCE.enabledProfileTabs());
            case 22:
                return AppPrefs.orderedList("profile_tab_order", AppPrefs.profileTabIds);
            case 23:
                return CollectionsKt.toLinkedSet(AppPrefs.INSTANCE.enabledCategories());
            case 24:
                return AppPrefs.INSTANCE.homeCategoryOrder();
            case 25:
                return CollectionsKt.toLinkedSet(AppPrefs.INSTANCE.getFilteredSet("enabled_dynamic_tabs", CollectionsKt.toSet(AppPrefs.videoTabIds)));
            case 26:
                return AppPrefs.orderedList("dynamic_tab_order", AppPrefs.videoTabIds);
            case 27:
                return AppPrefs.INSTANCE.isDanmakuEnabled();
            case 28:
                return AppPrefs.INSTANCE.danmakuSpeed();
            default:
                // Reached for any kind outside 0..28; reads the danmaku sync-speed flag with
                // default false.
                return AppPrefs.INSTANCE.getBoolPref(AppPrefs.danmakuSyncSpeedKey, false);
        }
    }
}
