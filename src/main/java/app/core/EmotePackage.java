/*
 * Value object pairing an emote package id with its emote list. Equality and hashing use both
 * fields.
 */
package app.core;

import java.util.ArrayList;

public final class EmotePackage {
    public final int id;
    public final ArrayList emotes;

    public EmotePackage(int pkgId, ArrayList emotes) {
        this.id = pkgId;
        this.emotes = emotes;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof EmotePackage)) {
            return false;
        }
        EmotePackage pkg = (EmotePackage) obj;
        // Lists compare element by element, so two packages with the same id but different or
        // reordered emotes are not equal.
        return this.id == pkg.id && this.emotes.equals(pkg.emotes);
    }

    @Override
    public final int hashCode() {
        // Matches equals: for example, id 2 with a list hash of 5 gives 2*31+5 = 67.
        return (this.id * 31) + this.emotes.hashCode();
    }

    @Override
    public final String toString() {
        return "ReplyEmotePackage(id=" + this.id + ", emotes=" + this.emotes + ')';
    }
}
