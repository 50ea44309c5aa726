/*
 * Builds a result from a list of numeric ids, with the branch chosen by kind. Kinds 0 and 1 return
 * a plain list copy of the ids. Every other kind keeps the positive ids and removes duplicates. It
 * then asks the relations endpoint about all of them in one request and reads each id's attribute
 * into a boolean. Any missing precondition, bad response or exception gives the shared empty map
 * instead of a partial one.
 */
package app.core;

import app.core.CollectionUtils;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Task selected by {@link #kind}: kinds 0 and 1 copy the id list, any other kind looks up the
 * follow relation of every positive id and maps each id to whether it is followed.
 */
public final class BatchTask implements ItemSource {
    public final int kind;
    public final ArrayList ids;

    public BatchTask(int kind, ArrayList ids) {
        this.kind = kind;
        this.ids = ids;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        ArrayList ids = this.ids;
        switch (kind) {
            case 0: return CollectionUtils.toList(ids);
            case 1: return CollectionUtils.toList(ids);
            default: {
                ArrayList positiveIds = new ArrayList<>();
                int size = ids.size();
                int index = 0;
                while (index < size) {
                    Object id = ids.get(index);
                    index++;
                    // Each element must be a Number, or the cast throws. Ids of zero or below are
                    // dropped, so [5, 0, -3, 5] leaves [5, 5].
                    if (((Number) id).longValue() > 0L) {
                        positiveIds.add(id);
                    }
                }
                // Duplicates are removed before the request, so [5, 5] is queried once and yields
                // one map entry.
                List targetIds = CollectionUtils.distinct(positiveIds);
                Map relations;
                // An empty id set or a logged-out session skips the network call and falls through
                // to the empty map.
                if (!targetIds.isEmpty() && AuthManager.INSTANCE.isLoggedIn()) {
                    try {
                        Log.w("BilibiliApi", "getRelationsBatch source=web transport=http count=" + targetIds.size());
                        String body = BilibiliApi.httpGet(10000,
                                "https://api.bilibili.com/x/relation/relations?fids="
                                + CollectionUtils.joinToString(targetIds, ",", null, null, 62), HttpHeaders.build(true, false));
                        if (body != null) {
                            JSONObject response = new JSONObject(body);
                            // Only a response whose "code" is 0 is parsed. Any other code, a null
                            // body or a missing "data" object reaches the empty-map return.
                            if (response.optInt("code") == 0) {
                                JSONObject data = response.optJSONObject("data");
                                if (data != null) {
                                    int capacity = AppContextHolder.hashMapCapacity(CollectionUtils.collectionSizeOrDefault(targetIds, 10));
                                    // The map keeps the order of targetIds, and its capacity is
                                    // never below 16.
                                    relations = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
                                    Iterator iterator = targetIds.iterator();
                                    while (iterator.hasNext()) {
                                        Object id = iterator.next();
                                        // The data object is keyed by each id's decimal long
                                        // value, so id 123 is looked up under "123".
                                        JSONObject relation = data.optJSONObject(
                                                String.valueOf(((Number) id).longValue()));
                                        int attribute;
                                        if (relation != null) {
                                            attribute = relation.optInt("attribute", 0);
                                        } else {
                                            attribute = 0;
                                        }
                                        // Only attribute 2 or 6 counts as followed. For example, 6
                                        // gives true, 1 gives false, and an id absent from data
                                        // reads as 0, so it gives false.
                                        relations.put(id, attribute == 2 || attribute == 6);
                                    }
                                    return relations;
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any failure falls back to the empty result below.
                    }
                }
                // Reached when there were no ids, the user was logged out, the response was
                // unusable or an exception was caught.
                relations = EmptyMaps.INSTANCE;
                return relations;
            }
        }
    }
}
