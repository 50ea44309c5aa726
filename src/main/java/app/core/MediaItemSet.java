/*
 * Immutable media item collection that also keeps every distinct Uri it references. The
 * constructor takes Uris first from the source infos, then from uris, images, videos and extras,
 * keeping the first occurrence of each, and stores unmodifiable wrappers of the lists. transform
 * builds a reduced copy that keeps only the entries selected by a list of StreamKey values: group
 * 0 for items2, group 1 for images and group 2 for videos.
 */
package app.core;

import androidx.media3.common.StreamKey;

import androidx.media3.common.Format;

import android.net.Uri;

import java.util.Collections;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class MediaItemSet extends ItemCollection {
    /**
     * Shared empty instance with a null owner and empty lists and map.
     */
    public static final MediaItemSet EMPTY = new MediaItemSet("", Collections.EMPTY_LIST, Collections.EMPTY_LIST, Collections.EMPTY_LIST, Collections.EMPTY_LIST, Collections.EMPTY_LIST, Collections.EMPTY_LIST, null, Collections.EMPTY_LIST, false, Collections.EMPTY_MAP, Collections.EMPTY_LIST);
    public final List uris;
    public final List items2;
    public final List images;
    public final List videos;
    public final Format owner;
    public final List tags;
    public final Map extras;
    public final List extraList;

    public MediaItemSet(String title, List items, List sourceInfos, List uris, List images, List videos, List extras, Format owner, List extraList, boolean expandable, Map tags, List source) {
        super(title, items, expandable);
        // Duplicates are found with List.contains, which compares Uris by equals, so the order of
        // first appearance is kept.
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < sourceInfos.size(); i++) {
            Uri uri = ((SourceInfo) sourceInfos.get(i)).uri;
            if (!arrayList.contains(uri)) {
                arrayList.add(uri);
            }
        }
        collectUris(uris, arrayList);
        collectUris(images, arrayList);
        collectUris(videos, arrayList);
        collectUris(extras, arrayList);
        this.uris = Collections.unmodifiableList(arrayList);
        this.items2 = Collections.unmodifiableList(sourceInfos);
        Collections.unmodifiableList(uris);
        this.images = Collections.unmodifiableList(images);
        this.videos = Collections.unmodifiableList(videos);
        Collections.unmodifiableList(extras);
        this.owner = owner;
        // A null extraList leaves tags null; the other arguments are wrapped directly.
        this.tags = extraList != null ? Collections.unmodifiableList(extraList) : null;
        this.extras = Collections.unmodifiableMap(tags);
        this.extraList = Collections.unmodifiableList(source);
    }

    public static void collectUris(List list, ArrayList target) {
        for (int i = 0; i < list.size(); i++) {
            Uri uri = ((LoadRequest) list.get(i)).uri;
            if (!target.contains(uri)) {
                target.add(uri);
            }
        }
    }

    // Keeps the entries of input whose position is referenced by a key of the given group
    public static ArrayList filterByFlags(List input, int groupIndex, List metadata) {
        ArrayList arrayList = new ArrayList(metadata.size());
        for (int i = 0; i < input.size(); i++) {
            Object obj = input.get(i);
            for (int i2 = 0; i2 < metadata.size(); i2++) {
                StreamKey ref = (StreamKey) metadata.get(i2);
                // Element i is kept when some key has this groupIndex and streamIndex i, and the
                // break stops a repeated key from adding it twice. For example, keys (0,2), (1,0),
                // (0,2) on items [a, b, c] with group 0 give [c].
                if (ref.groupIndex == groupIndex && ref.streamIndex == i) {
                    arrayList.add(obj);
                    break;
                }
            }
        }
        return arrayList;
    }

    @Override
    public final Object transform(List flags) {
        ArrayList filteredItems = filterByFlags(this.items2, 0, flags);
        List empty = Collections.EMPTY_LIST;
        ArrayList filteredImages = filterByFlags(this.images, 1, flags);
        ArrayList filteredVideos = filterByFlags(this.videos, 2, flags);
        Map extra = this.extras;
        List extras = this.extraList;
        // uris and extras are passed empty, so the copy's Uri list comes only from the kept items,
        // images and videos.
        return new MediaItemSet(this.title, this.items, filteredItems, empty, filteredImages, filteredVideos, empty, this.owner, this.tags, this.expandable, extra, extras);
    }
}
