/*
 * Holds a backup archive's schema number, item list, creation time and app version as an immutable
 * value, and serializes them to indented JSON with toJson. Each element of items is written as its
 * type's folder name and its schema version, and equals and hashCode use all four fields.
 */
package app.core;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述一份备份归档的总体信息。
 */
public final class BackupManifest {
    public final int schema;
    /**
     * Raw list; toJson casts every element to SchemaItem, so an element of any other type fails
     * there with ClassCastException.
     */
    public final ArrayList items;
    /**
     * 备份创建时间戳（毫秒）。
     */
    public final long createdAtMs;
    /**
     * 备份创建时的 App 版本号。
     */
    public final String appVersion;

    public BackupManifest(int schema, ArrayList items, long createdAtMs, String appVersion) {
        this.schema = schema;
        this.items = items;
        this.createdAtMs = createdAtMs;
        this.appVersion = appVersion;
    }

    public final String toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("schema", this.schema);
        obj.put("createdAtMs", this.createdAtMs);
        obj.put("appVersion", this.appVersion);
        ArrayList itemsJson = new ArrayList(CollectionUtils.sizeOrDefault(this.items, 10));
        for (Object item : this.items) {
            SchemaItem it = (SchemaItem) item;
            JSONObject itemJson = new JSONObject();
            itemJson.put("type", it.type.folderName);
            itemJson.put("version", it.schemaVersion);
            itemsJson.add(itemJson);
        }
        obj.put("items", new JSONArray(itemsJson));
        // The indent of 2 spaces per level makes the output span several lines.
        return obj.toString(2);
    }

    @Override
    public final boolean equals(Object object) {
        if (this != object) {
            // Both items and appVersion are dereferenced directly, so a null in either on this
            // side throws NullPointerException instead of returning false.
            return (object instanceof BackupManifest) && this.schema == ((BackupManifest) object).schema && this.items.equals(((BackupManifest) object).items) && this.createdAtMs == ((BackupManifest) object).createdAtMs && this.appVersion.equals(((BackupManifest) object).appVersion);
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int result = this.schema;
        // The timestamp folds its high and low 32 bits by XOR: for 0x1_00000005 that gives 5 ^ 1 =
        // 4 before the multiply-by-31 chain.
        return ((result * 31 + this.items.hashCode()) * 31 + (int) (this.createdAtMs ^ (this.createdAtMs >>> 32))) * 31 + this.appVersion.hashCode();
    }

    @Override
    public final String toString() {
        return "BackupManifest(schemaVersion=" + this.schema + ", items=" + this.items + ", createdAtMs=" + this.createdAtMs + ", appVersion=" + this.appVersion + ")";
    }
}
