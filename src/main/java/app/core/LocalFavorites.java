/*
 * Holds local favorite videos, each with a list of saved nodes, in the shared in-memory list
 * entries. The list is mirrored as one JSON string under local_favorites_v1 in the local_favorites
 * SharedPreferences. init loads that string once, and addFavorite and importJson change entries
 * and then call save, which rewrites the whole list. exportZip writes the toJson text plus every
 * referenced thumbnail file into a ZIP. importZip reads such a ZIP back through importArchive and
 * importJson, merging videos by bvid and nodes by cid and positionMs. Until init has run, prefs is
 * null and save does nothing, so changes stay in memory only.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvetix.bt.BTApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class LocalFavorites {
    /**
     * Null until init runs; it also acts as the guard that makes init load only once.
     */
    public static SharedPreferences prefs;

    /**
     * Kept in insertion order; save, toJson and getAllVideos pass it through
     * CollectionUtils.sortedWith for their output.
     */
    public static final ArrayList<LocalFavVideo> entries = new ArrayList<>();

    public static void init(BTApp app) {
        // Later calls return at once, so entries is never reloaded from prefs.
        if (prefs == null) {
            prefs = app.getApplicationContext().getSharedPreferences("local_favorites", Context.MODE_PRIVATE);
            entries.clear();
            SharedPreferences preferences = prefs;
            String stored = preferences != null ? preferences.getString("local_favorites_v1", null) : null;
            // A missing or empty string leaves entries empty.
            if (stored != null && stored.length() != 0) {
                try {
                    JSONObject root = new JSONObject(stored);
                    JSONArray videos = root.optJSONArray("videos");
                    if (videos == null) {
                        videos = new JSONArray();
                    }
                    int length = videos.length();
                    // If parsing fails partway, the exception ends the loop, but videos added
                    // before the failure stay in entries.
                    for (int i = 0; i < length; i++) {
                        JSONObject item = videos.optJSONObject(i);
                        if (item != null) {
                            entries.add(BiliUtil.parseMediaNodes(item));
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Does nothing when prefs is null; otherwise serializes the whole list, stamped with the
     * current time, and replaces the stored string.
     */
    public static void save() {
        try {
            SharedPreferences preferences = prefs;
            if (preferences == null) {
                return;
            }
            JSONObject root = new JSONObject();
            root.put("schemaVersion", 1);
            root.put("exportedAt", System.currentTimeMillis());
            JSONArray videos = new JSONArray();
            Iterator it = CollectionUtils.sortedWith(entries, new SortComparator(1)).iterator();
            while (it.hasNext()) {
                videos.put(((LocalFavVideo) it.next()).toJson());
            }
            root.put("videos", videos);
            // apply() updates the in-memory preferences at once and writes them to disk
            // asynchronously.
            preferences.edit().putString("local_favorites_v1", root.toString()).apply();
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    public static void exportZip(Context context, ZipOutputStream out) throws IOException {
        // The JSON entry comes first, followed by the thumbnail files it references.
        out.putNextEntry(new ZipEntry("local-favorites.json"));
        String jsonString = toJson();
        byte[] bytes = jsonString.getBytes(TextCharsets.utf8);
        UtilsKt.checkNotNullExpressionValue("getBytes(...)", bytes);
        out.write(bytes);
        out.closeEntry();
        LinkedHashSet written = new LinkedHashSet();
        for (LocalFavVideo video : entries) {
            for (LocalFavNode node : (List<LocalFavNode>) video.nodes) {
                String thumbnail = node.thumbnailRel;
                // Empty paths are skipped, and written.add returns false for a path already
                // stored. A thumbnail shared by several nodes is therefore added once, which
                // matters because ZipOutputStream throws on a repeated entry name.
                if (thumbnail.length() == 0 || !written.add(thumbnail)) {
                    continue;
                }
                // Paths are relative to the app's files directory; a file that no longer exists is
                // skipped without error.
                File file = new File(context.getFilesDir(), thumbnail);
                if (file.exists()) {
                    out.putNextEntry(new ZipEntry(thumbnail));
                    FileInputStream fileInput = new FileInputStream(file);
                    try {
                        // If the copy fails, the input is closed and the error rethrown; on
                        // success the input is closed before the entry is.
                        CommonUtils.copyStream(fileInput, out);
                    } catch (Throwable th) {
                        Closer.closeFinally(fileInput, th);
                        throw th;
                    }
                    fileInput.close();
                    out.closeEntry();
                }
            }
        }
    }

    /**
     * Same layout as save, but indented two spaces and sorted with KeyComparator2(28); exportedAt
     * is taken at call time.
     */
    public static String toJson() {
        try {
            JSONObject root = new JSONObject();
            root.put("schemaVersion", 1);
            root.put("exportedAt", System.currentTimeMillis());
            JSONArray videos = new JSONArray();
            Iterator it = CollectionUtils.sortedWith(entries, new KeyComparator2(28)).iterator();
            while (it.hasNext()) {
                videos.put(((LocalFavVideo) it.next()).toJson());
            }
            root.put("videos", videos);
            String string = root.toString(2);
            UtilsKt.checkNotNullExpressionValue("toString(...)", string);
            return string;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    public static void addFavorite(LocalFavVideo video, LocalFavNode node) {
        int videoIndex;
        int nodeIndex;
        long now = System.currentTimeMillis();
        ArrayList list = entries;
        Iterator it = list.iterator();
        int position = 0;
        // Linear search for the first video with an equal bvid; the index is -1 when none matches.
        while (true) {
            if (!it.hasNext()) {
                videoIndex = -1;
                break;
            } else if (UtilsKt.areEqual(((LocalFavVideo) it.next()).bvid, video.bvid)) {
                videoIndex = position;
                break;
            } else {
                position++;
            }
        }
        if (videoIndex < 0) {
            // For an unknown video, stores a copyWithUpdate of it with the current time and a
            // one-node list, then saves.
            list.add(LocalFavVideo.copyWithUpdate(video, now, UtilsKt.singletonListOf(node)));
            save();
            return;
        }
        LocalFavVideo existing = (LocalFavVideo) list.get(videoIndex);
        ArrayList nodes = CollectionUtils.toMutableList(existing.nodes);
        Iterator it2 = nodes.iterator();
        int nodePosition = 0;
        while (true) {
            if (!it2.hasNext()) {
                nodeIndex = -1;
                break;
            }
            LocalFavNode existingNode = (LocalFavNode) it2.next();
            // Two nodes count as the same favorite when both cid and positionMs match. Example:
            // with a stored node (cid 5, 1000 ms), adding (5, 1000) replaces it and the count
            // stays one, while adding (5, 2000) appends a second node.
            if (existingNode.cid == node.cid && existingNode.positionMs == node.positionMs) {
                nodeIndex = nodePosition;
                break;
            }
            nodePosition++;
        }
        if (nodeIndex < 0) {
            nodes.add(node);
        } else {
            nodes.set(nodeIndex, node);
        }
        // The rebuilt entry starts from the passed video, not the stored one, so the caller's
        // metadata replaces the old metadata while the merged node list is kept at the same index.
        list.set(videoIndex, LocalFavVideo.copyWithUpdate(video, now, nodes));
        save();
    }

    public static ImportResult importZip(Context context, InputStream input) {
        UtilsKt.checkParameterIsNotNull("input", input);
        LinkedHashMap files = new LinkedHashMap();
        try {
            ZipInputStream zipInputStream = new ZipInputStream(input);
            try {
                ZipEntry nextEntry = zipInputStream.getNextEntry();
                while (nextEntry != null) {
                    String name = nextEntry.getName();
                    UtilsKt.checkNotNull(name);
                    // Skip entries whose names could escape the target directory
                    if (!StringUtils2.contains(name, "..", false) && !StringUtils3.startsWith(name, "/", false) && !StringUtils3.startsWith(name, "\\", false)) {
                        // Each kept entry is read fully into memory; a later entry with the same
                        // name overwrites the earlier one in the map.
                        files.put(name, CommonUtils.readAllBytes(zipInputStream));
                    }
                    zipInputStream.closeEntry();
                    nextEntry = zipInputStream.getNextEntry();
                }
            } catch (Throwable th) {
                Closer.closeFinally(zipInputStream, th);
                throw th;
            }
            zipInputStream.close();
        } catch (Exception e) {
            // Any read failure returns an error with zero counts and imports nothing, because
            // importArchive is never reached.
            return new ImportResult(0, 0, StringUtil.concatString("ZIP read error: ", e.getMessage()));
        }
        return importArchive(context, files);
    }

    /**
     * The parameter entries shadows the static field, which is why the loop below names
     * LocalFavorites.entries.
     */
    public static ImportResult importArchive(Context context, Map entries) {
        byte[] json = (byte[]) entries.get("local-favorites.json");
        if (json != null) {
            // The JSON import runs, and saves, first; if it reports an error, the method returns
            // before any file is written.
            ImportResult importRes = importJson(new String(json, TextCharsets.utf8));
            if (importRes.errorMessage != null) {
                return importRes;
            }
            ArrayList thumbnails = new ArrayList();
            // Thumbnail paths are gathered from every stored video after the merge, including
            // videos that were present before this import.
            for (LocalFavVideo localFavVideo : LocalFavorites.entries) {
                List nodes = localFavVideo.nodes;
                ArrayList videoThumbnails = new ArrayList(CollectionUtils.sizeOrDefault(nodes, 10));
                Iterator it = nodes.iterator();
                while (it.hasNext()) {
                    videoThumbnails.add(((LocalFavNode) it.next()).thumbnailRel);
                }
                CollectionUtilsKt.addAllTo(videoThumbnails, thumbnails);
            }
            Set knownThumbnails = CollectionUtils.toSet(thumbnails);
            for (Map.Entry entry : (Set<Map.Entry>) entries.entrySet()) {
                String path = (String) entry.getKey();
                byte[] data = (byte[]) entry.getValue();
                // A file is written only when some node references it, its path starts with
                // local_fav_thumbs/, and it ends with .jpg; every other archive entry is ignored.
                if (knownThumbnails.contains(path) && StringUtils3.startsWith(path, "local_fav_thumbs/", false) && StringUtils3.endsWith(path, ".jpg", false)) {
                    File file = new File(context.getFilesDir(), path);
                    File parentFile = file.getParentFile();
                    if (parentFile != null) {
                        parentFile.mkdirs();
                    }
                    try {
                        // A failed write is ignored, and the returned result still carries the
                        // JSON import's counts.
                        CacheStore.writeBytes(file, data);
                    } catch (Exception ignored) {
                    }
                }
            }
            return importRes;
        }
        return new ImportResult(0, 0, "ZIP missing local-favorites.json");
    }

    public static ImportResult importJson(String jsonStr) {
        JSONObject root;
        try {
            root = new JSONObject(jsonStr);
        } catch (Exception e) {
            return new ImportResult(0, 0, StringUtil.concatString("JSON parse error: ", e.getMessage()));
        }
        int schemaVersion = root.optInt("schemaVersion", 0);
        // A missing schemaVersion reads as 0 and is accepted; only values above 1 are refused.
        if (schemaVersion > 1) {
            return new ImportResult(0, 0, StringUtil.concatInt("Unsupported schema version: ", schemaVersion));
        }
        JSONArray videos = root.optJSONArray("videos");
        if (videos == null) {
            return new ImportResult(0, 0, "Missing videos array");
        }
        int length = videos.length();
        int added = 0;
        int skipped = 0;
        for (int i = 0; i < length; i++) {
            JSONObject item = videos.optJSONObject(i);
            if (item != null) {
                LocalFavVideo imported;
                try {
                    // Items that are not objects, that fail to parse, or whose bvid is empty are
                    // dropped without touching either count.
                    imported = BiliUtil.parseMediaNodes(item);
                } catch (Exception e) {
                    continue;
                }
                List nodes = imported.nodes;
                String bvid = imported.bvid;
                if (bvid.length() != 0) {
                    ArrayList list = entries;
                    Iterator it = list.iterator();
                    int existingIndex = 0;
                    while (true) {
                        if (!it.hasNext()) {
                            existingIndex = -1;
                            break;
                        }
                        if (UtilsKt.areEqual(((LocalFavVideo) it.next()).bvid, bvid)) {
                            break;
                        }
                        existingIndex++;
                    }
                    // A new bvid adds the whole video and counts all of its nodes as added,
                    // without checking them against each other.
                    if (existingIndex < 0) {
                        list.add(imported);
                        added += nodes.size();
                    } else {
                        LocalFavVideo existing = (LocalFavVideo) list.get(existingIndex);
                        ArrayList merged = CollectionUtils.toMutableList(existing.nodes);
                        Iterator it2 = nodes.iterator();
                        while (it2.hasNext()) {
                            LocalFavNode node = (LocalFavNode) it2.next();
                            boolean isNew = true;
                            // Nodes added earlier in this loop are in merged too, so a repeat
                            // inside the imported list is also counted as skipped. Example: stored
                            // (1, 0) and (1, 5000) plus imported (1, 5000) and (2, 0) give added
                            // 1, skipped 1, and three nodes.
                            if (!merged.isEmpty()) {
                                Iterator it3 = merged.iterator();
                                while (it3.hasNext()) {
                                    LocalFavNode other = (LocalFavNode) it3.next();
                                    if (other.cid == node.cid && other.positionMs == node.positionMs) {
                                        isNew = false;
                                        break;
                                    }
                                }
                            }
                            if (isNew) {
                                merged.add(node);
                                added++;
                            } else {
                                skipped++;
                            }
                        }
                        long importedTime = imported.lastUpdated;
                        long existingTime = existing.lastUpdated;
                        // Keep the metadata of whichever copy was updated last
                        if (importedTime > existingTime) {
                            existing = imported;
                        }
                        // lastUpdated becomes the later of the two times; on a tie the stored
                        // copy's metadata is kept.
                        list.set(existingIndex, LocalFavVideo.copyWithUpdate(existing, Math.max(importedTime, existingTime), merged));
                    }
                }
            }
        }
        // Saves even when nothing was added.
        save();
        return new ImportResult(added, skipped, null);
    }

    public static List getAllVideos() {
        // Returns entries ordered by KeyComparator2(29) rather than in insertion order.
        return CollectionUtils.sortedWith(entries, new KeyComparator2(29));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
