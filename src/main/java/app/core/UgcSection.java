/*
 * Wraps a list of episodes. Equality and hash both delegate to the list, so two sections are equal
 * when their lists hold equal elements in the same order.
 */
package app.core;

import java.util.ArrayList;

public final class UgcSection {
    public final ArrayList episodes;

    public UgcSection(ArrayList arrayList) {
        this.episodes = arrayList;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UgcSection)) {
            return false;
        }
        UgcSection other = (UgcSection) obj;
        if (!this.episodes.equals(other.episodes)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.episodes.hashCode();
    }

    @Override
    public final String toString() {
        return "UgcSection(episodes=" + this.episodes + ")";
    }
}
