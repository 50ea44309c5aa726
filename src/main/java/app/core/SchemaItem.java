/*
 * Value pair of a DataFolder type and a schema version; the type must not be null. Equality and
 * hashing use both fields.
 */
package app.core;

public final class SchemaItem {
    public final DataFolder type;
    public final int schemaVersion;
    public SchemaItem(DataFolder type, int schemaVersion) {
        UtilsKt.checkParameterIsNotNull("type", type);
        this.type = type;
        this.schemaVersion = schemaVersion;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SchemaItem)) {
            return false;
        }
        SchemaItem item = (SchemaItem) obj;
        // Types are compared by reference, so only the same DataFolder instance matches.
        if (this.type != item.type) {
            return false;
        }
        return this.schemaVersion == item.schemaVersion;
    }

    @Override
    public final int hashCode() {
        // For example, a type hash of 10 with version 3 gives 10*31+3 = 313.
        return (this.type.hashCode() * 31) + this.schemaVersion;
    }

    @Override
    public final String toString() {
        return "Item(type=" + this.type + ", schemaVersion=" + this.schemaVersion + ')';
    }
}
