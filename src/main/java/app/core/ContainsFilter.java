/*
 * Tests a VideoItem against a set of keys. keyOf turns the item into a key, and the result is a
 * boxed Boolean that says whether the set holds that key.
 */
package app.core;

import java.util.HashSet;

public final class ContainsFilter implements ValueTransform {
    public final int mode;
    public final HashSet names;
    public final HistoryView keyOf;

    public ContainsFilter(HashSet hashSet, HistoryView historyView, int mode) {
        this.mode = mode;
        this.names = hashSet;
        this.keyOf = historyView;
    }

    @Override // app.core.ValueTransform
    public final Object invoke(Object obj) {
        // Both mode branches run the same lookup, so mode does not change the result.
        switch (this.mode) {
            case 0: {
                VideoItem videoItem = (VideoItem) obj;
                UtilsKt.checkParameterIsNotNull("it", videoItem);
                return Boolean.valueOf(this.names.contains(this.keyOf.keyOf(videoItem)));
            }
            default: {
                VideoItem videoItem = (VideoItem) obj;
                UtilsKt.checkParameterIsNotNull("it", videoItem);
                return Boolean.valueOf(this.names.contains(this.keyOf.keyOf(videoItem)));
            }
        }
    }
}
