/*
 * A Comparator whose kind selects one of twelve comparisons. Kinds 0 to 10 first ask delegate,
 * which by kind is a plain Comparator, a SortComparator or another KeyComparator, and compare a
 * tie-breaking field with CommonUtils.nullsFirstCompare only on a tie. Passing a KeyComparator as
 * delegate chains several levels into one multi-key sort. Any other kind treats delegate as a Set
 * of keys and ranks Page items by membership. The items must be of the type the kind casts to, or
 * compare throws ClassCastException.
 */
package app.core;

import java.util.Comparator;
import java.util.Set;

import org.json.JSONObject;

public final class KeyComparator implements Comparator {
    public final int kind;
    public final Object delegate;

    public KeyComparator(int kind, Object delegate) {
        this.kind = kind;
        this.delegate = delegate;
    }

    @Override
    public final int compare(Object o, Object o1) {
        switch (kind) {
            case 0: {
                Object left = o;
                Object right = o1;
                int compare = ((Comparator) delegate).compare(left, right);
                // Ties fall back to the JSONObject "aid" values, with a missing "aid" read as 0;
                // right's value is passed before left's, as in every tie-breaker except kind 7.
                return compare == 0 ? CommonUtils.nullsFirstCompare(Long.valueOf(((JSONObject) right).optLong("aid", 0L)), Long.valueOf(((JSONObject) left).optLong("aid", 0L))) : compare;
            }
            case 1: {
                Object left = o;
                Object right = o1;
                int compare = ((SortComparator) delegate).compare(left, right);
                // Kinds 1, 3 and 5 break ties on audioQualityId, kind 1 for CacheItemData and
                // kinds 3 and 5 for DownloadEntry.
                return compare == 0 ? CommonUtils.nullsFirstCompare(Integer.valueOf(((CacheItemData) right).audioQualityId), Integer.valueOf(((CacheItemData) left).audioQualityId)) : compare;
            }
            case 2: {
                Object left = o;
                Object right = o1;
                KeyComparator keyComparator = (KeyComparator) delegate;
                int compare = keyComparator.compare(left, right);
                // Kinds 2, 4, 6 and 10 break ties on updatedAtMs, with right before left.
                return compare == 0 ? CommonUtils.nullsFirstCompare(Long.valueOf(((CacheItemData) right).updatedAtMs), Long.valueOf(((CacheItemData) left).updatedAtMs)) : compare;
            }
            case 3: {
                Object left = o;
                Object right = o1;
                int compare = ((SortComparator) delegate).compare(left, right);
                return compare == 0 ? CommonUtils.nullsFirstCompare(Integer.valueOf(((DownloadEntry) right).audioQualityId), Integer.valueOf(((DownloadEntry) left).audioQualityId)) : compare;
            }
            case 4: {
                Object left = o;
                Object right = o1;
                int compare = ((KeyComparator) delegate).compare(left, right);
                return compare == 0 ? CommonUtils.nullsFirstCompare(Long.valueOf(((DownloadEntry) right).updatedAtMs), Long.valueOf(((DownloadEntry) left).updatedAtMs)) : compare;
            }
            case 5: {
                Object left = o;
                Object right = o1;
                int compare = ((SortComparator) delegate).compare(left, right);
                return compare == 0 ? CommonUtils.nullsFirstCompare(Integer.valueOf(((DownloadEntry) right).audioQualityId), Integer.valueOf(((DownloadEntry) left).audioQualityId)) : compare;
            }
            case 6: {
                Object left = o;
                Object right = o1;
                int compare = ((KeyComparator) delegate).compare(left, right);
                return compare == 0 ? CommonUtils.nullsFirstCompare(Long.valueOf(((DownloadEntry) right).updatedAtMs), Long.valueOf(((DownloadEntry) left).updatedAtMs)) : compare;
            }
            case 7: {
                Object left = o;
                Object right = o1;
                int compare = ((KeyComparator) delegate).compare(left, right);
                // Only kind 7 passes left before right, ordering IndexedValue.index the opposite
                // way to the other tie-breakers.
                return compare == 0 ? CommonUtils.nullsFirstCompare(Integer.valueOf(((IndexedValue) left).index), Integer.valueOf(((IndexedValue) right).index)) : compare;
            }
            case 8: {
                Object left = o;
                Object right = o1;
                int compare = ((SortComparator) delegate).compare(left, right);
                // Kinds 8 and 9 unwrap IndexedValue.value as a RowState before reading requestedQn
                // or audioQualityId.
                return compare == 0 ? CommonUtils.nullsFirstCompare(Integer.valueOf(((RowState) ((IndexedValue) right).value).requestedQn), Integer.valueOf(((RowState) ((IndexedValue) left).value).requestedQn)) : compare;
            }
            case 9: {
                Object left = o;
                Object right = o1;
                int compare = ((KeyComparator) delegate).compare(left, right);
                return compare == 0 ? CommonUtils.nullsFirstCompare(Integer.valueOf(((RowState) ((IndexedValue) right).value).audioQualityId), Integer.valueOf(((RowState) ((IndexedValue) left).value).audioQualityId)) : compare;
            }
            case 10: {
                Object left = o;
                Object right = o1;
                int compare = ((SortComparator) delegate).compare(left, right);
                return compare == 0 ? CommonUtils.nullsFirstCompare(Long.valueOf(((DownloadEntry) right).updatedAtMs), Long.valueOf(((DownloadEntry) left).updatedAtMs)) : compare;
            }
            default:
                // pages whose key is in the set sort first
                return CommonUtils.nullsFirstCompare(!((Set) delegate).contains(((Page) o).key) ? 1 : 0, !((Set) delegate).contains(((Page) o1).key) ? 1 : 0);
        }
    }
}
