/*
 * Models a locally saved favorite video: its identity and metadata, a last-updated stamp and a
 * list of nodes, each node holding a position, cid, note and asset paths. toJson writes the whole
 * record, nodes included, as one JSON object. copyWithUpdate makes a new record that keeps the
 * metadata but replaces the stamp and nodes.
 */
package app.core;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LocalFavVideo {
    public final String bvid;
    public final int duration;
    public final long lastUpdated;
    /**
     * Entries must be LocalFavNode objects, because toJson casts them and reads their fields;
     * equals compares the list as a whole, so node order matters.
     */
    public final List nodes;
    public final String ownerName;
    public final long ownerMid;
    public final String pic;
    public final String title;

    /**
     * bvid, title, pic and ownerName go through checkParameterIsNotNull before being stored;
     * ownerMid, duration, lastUpdated and nodes are stored as given.
     */
    public LocalFavVideo(String str, String str2, String str3, String str4, long j, int i, long j2, List list) {
        UtilsKt.checkParameterIsNotNull("bvid", str);
        UtilsKt.checkParameterIsNotNull("title", str2);
        UtilsKt.checkParameterIsNotNull("pic", str3);
        UtilsKt.checkParameterIsNotNull("ownerName", str4);
        this.bvid = str;
        this.title = str2;
        this.pic = str3;
        this.ownerName = str4;
        this.ownerMid = j;
        this.duration = i;
        this.lastUpdated = j2;
        this.nodes = list;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LocalFavVideo)) {
            return false;
        }
        LocalFavVideo localFavVideo = (LocalFavVideo) obj;
        return UtilsKt.areEqual(this.bvid, localFavVideo.bvid) && UtilsKt.areEqual(this.title, localFavVideo.title) && UtilsKt.areEqual(this.pic, localFavVideo.pic) && UtilsKt.areEqual(this.ownerName, localFavVideo.ownerName) && this.ownerMid == localFavVideo.ownerMid && this.duration == localFavVideo.duration && this.lastUpdated == localFavVideo.lastUpdated && UtilsKt.areEqual(this.nodes, localFavVideo.nodes);
    }

    public int hashCode() {
        // Combines fields with a 31 multiplier in constructor order, folding each long by XOR of
        // its high and low halves; nodes.hashCode() means the node list must be non-null here.
        int b = DrawableUtil.mixHash(DrawableUtil.mixHash(DrawableUtil.mixHash(this.bvid.hashCode() * 31, 31, this.title), 31, this.pic), 31, this.ownerName);
        long j = this.ownerMid;
        int i = (((b + ((int) (j ^ (j >>> 32)))) * 31) + this.duration) * 31;
        long j2 = this.lastUpdated;
        return this.nodes.hashCode() + ((i + ((int) (j2 ^ (j2 >>> 32)))) * 31);
    }

    public String toString() {
        StringBuilder appendAll = StringUtil.appendAll("LocalFavVideo(bvid=", this.bvid, ", title=", this.title, ", pic=");
        DrawableUtil.appendFields(appendAll, this.pic, ", ownerName=", this.ownerName, ", ownerMid=");
        DrawableUtil.appendLongInt(appendAll, this.ownerMid, ", duration=", this.duration);
        StringUtil.appendLabeledLong(appendAll, ", lastUpdated=", this.lastUpdated, ", nodes=");
        appendAll.append(this.nodes);
        appendAll.append(")");
        return appendAll.toString();
    }

    public final JSONObject toJson() throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("bvid", this.bvid);
        jSONObject.put("title", this.title);
        jSONObject.put("pic", this.pic);
        jSONObject.put("ownerName", this.ownerName);
        jSONObject.put("ownerMid", this.ownerMid);
        jSONObject.put("duration", this.duration);
        jSONObject.put("lastUpdated", this.lastUpdated);
        JSONArray jSONArray = new JSONArray();
        // Each node becomes its own JSON object in the nodes array, in list order.
        for (LocalFavNode localFavNode : (List<LocalFavNode>) this.nodes) {
            // getClass() on a null entry throws NullPointerException before any field is read.
            localFavNode.getClass();
            JSONObject jSONObject2 = new JSONObject();
            jSONObject2.put("positionMs", localFavNode.positionMs);
            jSONObject2.put("cid", localFavNode.cid);
            jSONObject2.put("note", localFavNode.note);
            jSONObject2.put("subtitleSnippet", localFavNode.subtitleSnippet);
            jSONObject2.put("createdAt", localFavNode.createdAt);
            jSONObject2.put("thumbnailRel", localFavNode.thumbnailRel);
            String str = localFavNode.screenshotRel;
            // screenshotRel is written only when non-empty, so a node without one has no such key
            // rather than an empty string; it must be non-null for length().
            if (str.length() > 0) {
                jSONObject2.put("screenshotRel", str);
            }
            jSONArray.put(jSONObject2);
        }
        jSONObject.put("nodes", jSONArray);
        return jSONObject;
    }

    /**
     * Returns a new record with the same bvid, title, pic, owner and duration but the given
     * lastUpdated and node list; passing 5000 and an empty list yields a copy with lastUpdated
     * 5000 and no nodes, and the source is left unchanged.
     */
    public static LocalFavVideo copyWithUpdate(LocalFavVideo localFavVideo, long j, List list) {
        String str = localFavVideo.bvid;
        String str2 = localFavVideo.title;
        String str3 = localFavVideo.pic;
        String str4 = localFavVideo.ownerName;
        long j2 = localFavVideo.ownerMid;
        int i = localFavVideo.duration;
        UtilsKt.checkParameterIsNotNull("bvid", str);
        UtilsKt.checkParameterIsNotNull("title", str2);
        UtilsKt.checkParameterIsNotNull("pic", str3);
        UtilsKt.checkParameterIsNotNull("ownerName", str4);
        return new LocalFavVideo(str, str2, str3, str4, j2, i, j, list);
    }
}
