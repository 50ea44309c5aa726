/*
 * Menu action that fills the player's CommentPanel with one selectable item per option string,
 * offering subtitle color in mode 0 and subtitle position in any other mode. Each item gets a key
 * made from prefix, a kind tag and its index. An item is checked when its index matches the stored
 * preference read for selectedIndex, and it carries a SubtitleAction that applies the choice. When
 * the activity has no commentPanel, nothing is shown and UNIT is still returned.
 */
package app.core;

import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SubtitleOptionsFunction implements ItemSource {
    public final int mode;
    public final NativePlayerActivity activity;
    public final List options;
    public final String prefix;
    public final int selectedIndex;
    public final ActionCallback3 parent;

    public SubtitleOptionsFunction(NativePlayerActivity nativePlayerActivity, List list, String str, int i, ItemSource itemSource, int i2) {
        this.mode = i2;
        this.activity = nativePlayerActivity;
        this.options = list;
        this.prefix = str;
        this.selectedIndex = i;
        // The cast is unchecked at compile time; passing an ItemSource that is not an
        // ActionCallback3 throws ClassCastException here.
        this.parent = (ActionCallback3) itemSource;
    }

    @Override // app.core.ItemSource
    public final Object invoke() {
        int i = this.mode;
        String str = this.prefix;
        List list = this.options;
        switch (i) {
            case 0:
                NativePlayerActivity nativePlayerActivity = this.activity;
                CommentPanel commentPanel = nativePlayerActivity.commentPanel;
                if (commentPanel != null) {
                    String string = nativePlayerActivity.getString(R.string.player_subtitle_color);
                    UtilsKt.checkNotNullParam("getString(...)", string);
                    // Walks indices 0 to size-1 of options, so an empty options list produces no
                    // items.
                    IntRange indicesOf = UtilsKt.indicesOf(list);
                    ArrayList arrayList = new ArrayList(CollectionUtils.sizeOrDefault(indicesOf, 10));
                    Iterator it = indicesOf.iterator();
                    while (((IntIterator) it).hasNext) {
                        int nextInt = ((IntIterator) it).nextInt();
                        // Keys take the form prefix plus "color_" plus the index; for example,
                        // prefix "sub_" and index 2 give "sub_color_2".
                        String str2 = str + "color_" + nextInt;
                        String str3 = (String) list.get(nextInt);
                        AppPrefs appPrefs = AppPrefs.INSTANCE;
                        int[] iArr = AppPrefs.subtitleColorValues;
                        // A selectedIndex of 0 reads subtitleColorKey and any other value reads
                        // subtitleColor2Key; the stored value is bounded with coerceInInt to 0
                        // through length-1 of subtitleColorValues before it is compared.
                        boolean z = nextInt == (this.selectedIndex == 0 ? UtilsKt.coerceInInt(AppPrefs.getIntPref(AppPrefs.subtitleColorKey, 0), 0, iArr.length - 1) : UtilsKt.coerceInInt(AppPrefs.getIntPref(AppPrefs.subtitleColor2Key, 0), 0, iArr.length - 1));
                        ActionCallback3 actionCallback3 = this.parent;
                        // SubtitleAction receives selectedIndex, this item's index, the activity
                        // and parent, with type 0 for the color branch.
                        arrayList.add(new CommentItem(str2, str3, null, 0, z, null, null, 0, 0, null, new SubtitleAction(this.selectedIndex, nextInt, nativePlayerActivity, (ItemSource) actionCallback3, 0), 4060));
                    }
                    CommentPanel.setItems(commentPanel, string, arrayList, 0, null, 12);
                }
                return MediaHelper.UNIT;
            default:
                NativePlayerActivity nativePlayerActivity2 = this.activity;
                CommentPanel commentPanel2 = nativePlayerActivity2.commentPanel;
                if (commentPanel2 != null) {
                    String string2 = nativePlayerActivity2.getString(R.string.player_subtitle_position);
                    UtilsKt.checkNotNullParam("getString(...)", string2);
                    IntRange indicesOf2 = UtilsKt.indicesOf(list);
                    ArrayList arrayList2 = new ArrayList(CollectionUtils.sizeOrDefault(indicesOf2, 10));
                    Iterator it2 = indicesOf2.iterator();
                    while (((IntIterator) it2).hasNext) {
                        int nextInt2 = ((IntIterator) it2).nextInt();
                        String str4 = str + "pos_" + nextInt2;
                        String str5 = (String) list.get(nextInt2);
                        AppPrefs appPrefs2 = AppPrefs.INSTANCE;
                        // No bounding is applied here, so a stored position outside the list
                        // leaves every item unchecked.
                        boolean z2 = nextInt2 == AppPrefs.subtitlePosition(this.selectedIndex);
                        ActionCallback3 actionCallback32 = this.parent;
                        // Type 1 selects the position branch of SubtitleAction.
                        arrayList2.add(new CommentItem(str4, str5, null, 0, z2, null, null, 0, 0, null, new SubtitleAction(this.selectedIndex, nextInt2, nativePlayerActivity2, (ItemSource) actionCallback32, 1), 4060));
                    }
                    CommentPanel.setItems(commentPanel2, string2, arrayList2, 0, null, 12);
                }
                return MediaHelper.UNIT;
        }
    }
}
