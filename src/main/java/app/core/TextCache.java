/*
 * Keeps a process-wide, long-keyed LRU of Impression entries. getText reads it while holding the
 * map's own lock and returns an empty string when the entry or its flowData is null.
 */
package app.core;

public abstract class TextCache {
    public static final LongKeyLruMap cache = new LongKeyLruMap();

    public static String getText(long id) {
        String str;
        LongKeyLruMap longKeyLruMap = cache;
        synchronized (longKeyLruMap) {
            Impression impression = (Impression) longKeyLruMap.get(id);
            if (impression == null || (str = impression.flowData) == null) {
                str = "";
            }
        }
        return str;
    }
}
