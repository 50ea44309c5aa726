/*
 * `invoke` saves one of two preference lists, chosen by `kind`. Kind 0 filters `items` against
 * `AppPrefs.videoDetailActionIds` into `enabled_video_detail_actions`, and any other kind filters
 * against `AppPrefs.cardOptionIds` into `enabled_card_options`. Both branches drop duplicates
 * before saving. The callback is read from `target.value` only when `invoke` runs, so it can be
 * set after the task is built, and it is skipped when null.
 */
package app.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

// Keeps only the known ids among the chosen items, saves them to preferences
// and then invokes the refresh callback.
public final class SaveCardOptionsTask implements ItemSource {
    public final int kind; // 0 = 視頻頁, other = 卡片選項
    public final Set<String> items;
    public final ValueHolder target;

    public SaveCardOptionsTask(Set<String> items, ValueHolder target, int kind) {
        this.kind = kind;
        this.items = items;
        this.target = target;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 0 -> {
                // --- 視頻頁 ---
                AppPrefs prefs = AppPrefs.INSTANCE;
                Collection<String> result = new ArrayList<>();
                for (Object tf : items) {
                    String it = (String) tf;
                    // Ids not in the known list are dropped, so an item set of {a, x} where only a
                    // is known saves [a].
                    if (AppPrefs.videoDetailActionIds.contains(it)) result.add(it);
                }
                AppPrefs.saveStringList("enabled_video_detail_actions", CollectionsKt.distinct(result));
                // The holder's value must be an `ItemSource` or null; the cast happens only now,
                // after the save.
                ItemSource onComplete = (ItemSource) target.value;
                if (onComplete != null) onComplete.invoke();
                return MediaHelper.UNIT;
            }
            default -> {
                // --- 卡片選項 ---
                AppPrefs prefs = AppPrefs.INSTANCE;
                Collection<String> result = new ArrayList<>();
                for (Object tf : items) {
                    String it = (String) tf;
                    // Same filtering as the video page branch, but checked against the card option
                    // ids.
                    if (AppPrefs.cardOptionIds.contains(it)) result.add(it);
                }
                // Passing through a set removes duplicates, the same effect as `distinct` in the
                // other branch.
                List<String> saved = CollectionsKt.toList(CollectionsKt.toSet(result));
                AppPrefs.saveStringList("enabled_card_options", saved);
                ItemSource onComplete = (ItemSource) target.value;
                if (onComplete != null) onComplete.invoke();
                return MediaHelper.UNIT;
            }
        }
    }
}
