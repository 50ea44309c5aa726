/*
 * Orders elements for sorting, with one comparator class serving many element types. The int kind
 * fixed at construction picks which branch of compare runs. Each branch casts both arguments to
 * its expected type and compares one field or key. Most branches hand the two values to
 * CommonUtils.nullsFirstCompare, and passing b before a reverses the order a branch would
 * otherwise give. Kinds 14, 16 and 19 compute their result inline, and a caller must pair each
 * kind with lists of the matching element type.
 */
package app.core;

import java.io.File;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements the raw Comparator, so elements arrive as Object; an element of the wrong type for
 * the chosen kind fails with ClassCastException at its cast.
 */
public final class KeyComparator2 implements Comparator {
    /**
     * Selects the comparison: kinds 0 to 28 have branches, and any other value reaches the final
     * LocalFavVideo branch.
     */
    public final int kind;

    public KeyComparator2(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object a, Object b) {
        // Kinds 0, 1, 2 and 20 to 23 all compare VideoItem.viewAt with the arguments swapped, so
        // they give identical orders.
        int i = this.kind;
        if (i == 0) {
            return CommonUtils.nullsFirstCompare(((VideoItem) b).viewAt, ((VideoItem) a).viewAt);
        }
        if (i == 1) {
            return CommonUtils.nullsFirstCompare(((VideoItem) b).viewAt, ((VideoItem) a).viewAt);
        }
        if (i == 2) {
            return CommonUtils.nullsFirstCompare(((VideoItem) b).viewAt, ((VideoItem) a).viewAt);
        }
        if (i == 3) {
            // Kinds 3, 4 and 8 compare DanmakuItem ids with a passed first, keeping
            // nullsFirstCompare's own direction.
            return CommonUtils.nullsFirstCompare(((DanmakuItem) a).id, ((DanmakuItem) b).id);
        }
        if (i == 4) {
            return CommonUtils.nullsFirstCompare(((DanmakuItem) a).id, ((DanmakuItem) b).id);
        }
        if (i == 5) {
            // The element classes of kinds 5, 9, 16 and 25 are not in the program (nothing builds
            // these kinds): they order by the named field of the elements they are given.
            return CommonUtils.nullsFirstCompare((Comparable) SortComparator.fieldOf(a, "id"), (Comparable) SortComparator.fieldOf(b, "id"));
        }
        if (i == 6) {
            // A JSONObject without "pubdate" counts as 0 through optLong's default, and b is
            // passed first, reversing the order.
            return CommonUtils.nullsFirstCompare(((JSONObject) b).optLong("pubdate", 0), ((JSONObject) a).optLong("pubdate", 0));
        }
        // Kind 7 is handled by the else branch at the very end of this method, which compares
        // DanmakuCommand.progressMs.
        if (i != 7) {
            if (i == 8) {
                return CommonUtils.nullsFirstCompare(((DanmakuItem) a).id, ((DanmakuItem) b).id);
            }
            if (i == 9) {
                return CommonUtils.nullsFirstCompare((Comparable) SortComparator.fieldOf(a, "id"), (Comparable) SortComparator.fieldOf(b, "id"));
            }
            if (i == 10) {
                // Quality ids are compared with b first, the reverse of the a-first branches.
                return CommonUtils.nullsFirstCompare(((AudioQualityOption) b).qualityId, ((AudioQualityOption) a).qualityId);
            }
            if (i == 11) {
                // An object without an "order" key gets Integer.MAX_VALUE, so it compares as the
                // largest possible order, and two such objects compare as equal.
                return CommonUtils.nullsFirstCompare(((JSONObject) a).optInt("order", Integer.MAX_VALUE), ((JSONObject) b).optInt("order", Integer.MAX_VALUE));
            }
            if (i == 12) {
                // The entry keys must be Integers, since they are cast before comparing; b's key
                // is passed first.
                return CommonUtils.nullsFirstCompare((Integer) ((Map.Entry) b).getKey(), (Integer) ((Map.Entry) a).getKey());
            }
            if (i == 13) {
                // ViewPoints compare by their from field with a first.
                return CommonUtils.nullsFirstCompare(((ViewPoint) a).from, ((ViewPoint) b).from);
            }
            if (i == 14) {
                // Compares the strings character by character, skipping their first four characters.
                String first = (String) a;
                String second = (String) b;
                // Only indexes below the shorter length are read, so charAt never goes out of
                // range; when either string has four characters or fewer the loop ends at once.
                int min = Math.min(first.length(), second.length());
                int index = 4;
                while (true) {
                    if (index < min) {
                        char charAt = first.charAt(index);
                        char charAt2 = second.charAt(index);
                        // For example "abcdX1" against "abcdY" differ at index 4, and 'X' is below
                        // 'Y', so the result is -1 whatever the lengths.
                        if (charAt != charAt2) {
                            if (charAt < charAt2) {
                                return -1;
                            }
                            return 1;
                        }
                        index++;
                    } else {
                        // With no difference found, the shorter string orders first: "abcdX"
                        // against "abcdX9" gives -1, and "abcd" against "wxyz" gives 0 because
                        // their only differences lie before index 4.
                        int length = first.length();
                        int length2 = second.length();
                        if (length == length2) {
                            return 0;
                        }
                        if (length < length2) {
                            return -1;
                        }
                        return 1;
                    }
                }
            } else if (i == 15) {
                // File.lastModified returns 0 for a file that does not exist or cannot be read; b
                // is passed first, reversing the order.
                return CommonUtils.nullsFirstCompare(((File) b).lastModified(), ((File) a).lastModified());
            } else {
                if (i == 16) {
                    // Returns the difference of the two Integer "value" fields: 5 for a and 3 for
                    // b give 2, so a sorts after b; a null field throws NullPointerException when
                    // unboxed.
                    return ((Integer) SortComparator.fieldOf(a, "value")).intValue() - ((Integer) SortComparator.fieldOf(b, "value")).intValue();
                }
                if (i == 17) {
                    // Kinds 17 and 18 compare file names without regard to case by lowercasing
                    // both with Locale.ROOT, so "Zeta.txt" and "alpha.txt" compare as "zeta.txt"
                    // and "alpha.txt".
                    String name = ((File) a).getName();
                    // Each check throws NullPointerException with a message such as "getName(...)
                    // must not be null".
                    UtilsKt.checkNotNullParam("getName(...)", name);
                    Locale locale = Locale.ROOT;
                    String lowerCase = name.toLowerCase(locale);
                    UtilsKt.checkNotNullParam("toLowerCase(...)", lowerCase);
                    String name2 = ((File) b).getName();
                    UtilsKt.checkNotNullParam("getName(...)", name2);
                    String lowerCase2 = name2.toLowerCase(locale);
                    UtilsKt.checkNotNullParam("toLowerCase(...)", lowerCase2);
                    return CommonUtils.nullsFirstCompare(lowerCase, lowerCase2);
                } else if (i == 18) {
                    String name3 = ((File) a).getName();
                    UtilsKt.checkNotNullParam("getName(...)", name3);
                    Locale locale2 = Locale.ROOT;
                    String lowerCase3 = name3.toLowerCase(locale2);
                    UtilsKt.checkNotNullParam("toLowerCase(...)", lowerCase3);
                    String name4 = ((File) b).getName();
                    UtilsKt.checkNotNullParam("getName(...)", name4);
                    String lowerCase4 = name4.toLowerCase(locale2);
                    UtilsKt.checkNotNullParam("toLowerCase(...)", lowerCase4);
                    return CommonUtils.nullsFirstCompare(lowerCase3, lowerCase4);
                } else {
                    int result = 0;
                    if (i == 19) {
                        // States with a view come first, then pinned ones, then higher rank, then lower order.
                        // The state class of kind 19 is not in the program either (nothing builds this
                        // kind): its named fields are read from the elements given.
                        Object viewHolderState = a;
                        Object viewHolderState2 = b;
                        // True when exactly one of the two has a non-null view; the one with the
                        // view comes first, so a with a view and b without gives -1.
                        if (!(SortComparator.fieldOf(viewHolderState, "view") == null) != !(SortComparator.fieldOf(viewHolderState2, "view") == null)) {
                            return SortComparator.fieldOf(viewHolderState, "view") == null ? 1 : -1;
                        }
                        // The Boolean is unboxed, so a null "pinned" field throws
                        // NullPointerException; when only a is pinned the result is -1.
                        boolean pinned = (Boolean) SortComparator.fieldOf(viewHolderState, "pinned");
                        if (pinned != (Boolean) SortComparator.fieldOf(viewHolderState2, "pinned")) {
                            return pinned ? -1 : 1;
                        }
                        // b's rank minus a's, so the higher rank sorts first: ranks 5 for a and 2
                        // for b give -3.
                        int rankDiff = (Integer) SortComparator.fieldOf(viewHolderState2, "rank") - (Integer) SortComparator.fieldOf(viewHolderState, "rank");
                        if (rankDiff != 0) {
                            return rankDiff;
                        }
                        // a's order minus b's puts the lower order first; result stays 0 only when
                        // all four keys tie.
                        int orderDiff = (Integer) SortComparator.fieldOf(viewHolderState, "order") - (Integer) SortComparator.fieldOf(viewHolderState2, "order");
                        if (orderDiff != 0) {
                            result = orderDiff;
                        }
                        return result;
                    } else if (i == 20) {
                        return CommonUtils.nullsFirstCompare(((VideoItem) b).viewAt, ((VideoItem) a).viewAt);
                    } else {
                        if (i == 21) {
                            return CommonUtils.nullsFirstCompare(((VideoItem) b).viewAt, ((VideoItem) a).viewAt);
                        }
                        if (i == 22) {
                            return CommonUtils.nullsFirstCompare(((VideoItem) b).viewAt, ((VideoItem) a).viewAt);
                        }
                        if (i == 23) {
                            return CommonUtils.nullsFirstCompare(((VideoItem) b).viewAt, ((VideoItem) a).viewAt);
                        }
                        if (i == 24) {
                            // The third value of each Triple must be a Long; b's is passed first.
                            return CommonUtils.nullsFirstCompare((Long) ((Triple) b).third, (Long) ((Triple) a).third);
                        }
                        if (i == 25) {
                            return CommonUtils.nullsFirstCompare((Comparable) SortComparator.fieldOf(a, "sortKey"), (Comparable) SortComparator.fieldOf(b, "sortKey"));
                        }
                        if (i == 26) {
                            // Nodes compare by createdAt with b first, and kind 27 compares
                            // positionMs with a first.
                            return CommonUtils.nullsFirstCompare(((LocalFavNode) b).createdAt, ((LocalFavNode) a).createdAt);
                        }
                        if (i == 27) {
                            return CommonUtils.nullsFirstCompare(((LocalFavNode) a).positionMs, ((LocalFavNode) b).positionMs);
                        }
                        if (i != 28) {
                            // Kind 28 and every kind not matched above sort LocalFavVideo by
                            // lastUpdated with the arguments swapped.
                            return CommonUtils.nullsFirstCompare(((LocalFavVideo) b).lastUpdated, ((LocalFavVideo) a).lastUpdated);
                        }
                        return CommonUtils.nullsFirstCompare(((LocalFavVideo) b).lastUpdated, ((LocalFavVideo) a).lastUpdated);
                    }
                }
            }
        } else {
            // DanmakuCommand.progressMs is compared with a first.
            return CommonUtils.nullsFirstCompare(((DanmakuCommand) a).progressMs, ((DanmakuCommand) b).progressMs);
        }
    }
}
