/*
 * Immutable options object built from an OptionsBuilder2. On top of what VideoConfig holds, it
 * copies eight boolean flags and two sparse collections and gives value equality over all of them.
 * keyedMaps maps each int key to a map from TrackGroupArray to a value, and keyedFlags holds int
 * keys. hashCode covers the superclass and the flags only.
 */
package app.core;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

import androidx.media3.exoplayer.source.TrackGroupArray;

import java.util.Map;
import java.util.Set;

public final class ConfigOptions extends VideoConfig {
    /**
     * Constant set to 0 in the static block.
     */
    public static final int DEFAULT;
    public final boolean flagOne;
    public final boolean flagTwo;
    public final boolean flagThree;
    public final boolean flagFour;
    public final boolean flagFive;
    public final boolean flagSix;
    public final boolean flagSeven;
    public final boolean flagEight;
    public final SparseArray keyedMaps;
    public final SparseBooleanArray keyedFlags;

    static {
        DEFAULT = 0;
        OptionsBuilder2 optionsBuilder = new OptionsBuilder2();
        new ConfigOptions(optionsBuilder);
        Util.intToKey(1000);
        Util.intToKey(1001);
        Util.intToKey(1002);
        Util.intToKey(1003);
        DrawableUtils.listOf(1004, 1005, 1006, 1007, 1008);
        DrawableUtils.listOf(1009, 1010, 1011, 1012, 1013);
        DrawableUtils.listOf(1014, 1015, 1016, 1017, 1018);
    }

    /**
     * Copies each flag from the builder and stores the builder's keyedMaps and keyedFlags
     * references directly, so both objects refer to the same two collections.
     */
    public ConfigOptions(OptionsBuilder2 optionsBuilder) {
        super(optionsBuilder);
        this.flagOne = optionsBuilder.flagOne;
        this.flagTwo = optionsBuilder.flagTwo;
        this.flagThree = optionsBuilder.flagThree;
        this.flagFour = optionsBuilder.flagFour;
        this.flagFive = optionsBuilder.flagFive;
        this.flagSix = optionsBuilder.flagSix;
        this.flagSeven = optionsBuilder.flagSeven;
        this.flagEight = optionsBuilder.flagEight;
        this.keyedMaps = optionsBuilder.keyedMaps;
        this.keyedFlags = optionsBuilder.keyedFlags;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requires exactly this class, so an object of any other class is never equal.
        if (obj == null || ConfigOptions.class != obj.getClass()) {
            return false;
        }
        ConfigOptions other = (ConfigOptions) obj;
        if (super.equals(other) && this.flagOne == other.flagOne && this.flagTwo == other.flagTwo && this.flagThree == other.flagThree && this.flagFour == other.flagFour && this.flagFive == other.flagFive && this.flagSix == other.flagSix && this.flagSeven == other.flagSeven && this.flagEight == other.flagEight) {
            // keyedFlags match when both hold the same set of keys; the boolean stored at each key
            // is not compared.
            SparseBooleanArray sparseBooleanArray = other.keyedFlags;
            SparseBooleanArray sparseBooleanArray2 = this.keyedFlags;
            int size = sparseBooleanArray2.size();
            if (sparseBooleanArray.size() != size) {
                return false;
            }
            for (int i = 0; i < size; i++) {
                if (sparseBooleanArray.indexOfKey(sparseBooleanArray2.keyAt(i)) < 0) {
                    return false;
                }
            }
            // keyedMaps match when both have the same keys and, for each key, maps of equal size
            // in which every TrackGroupArray key of one is present in the other with a value that
            // Util.areEqual accepts. Example: key 2 mapped to {groupA: x} on one side and {groupA:
            // y} on the other differs unless x equals y.
            SparseArray sparseArray = other.keyedMaps;
            SparseArray sparseArray2 = this.keyedMaps;
            int size2 = sparseArray2.size();
            if (sparseArray.size() != size2) {
                return false;
            }
            for (int i2 = 0; i2 < size2; i2++) {
                int iIndexOfKey = sparseArray.indexOfKey(sparseArray2.keyAt(i2));
                if (iIndexOfKey < 0) {
                    return false;
                }
                Map map = (Map) sparseArray2.valueAt(i2);
                Map map2 = (Map) sparseArray.valueAt(iIndexOfKey);
                int size3 = map.size();
                if (map2.size() != size3) {
                    return false;
                }
                for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                    TrackGroupArray trackGroupArray = (TrackGroupArray) entry.getKey();
                    if (!map2.containsKey(trackGroupArray) || !Util.areEqual(entry.getValue(), map2.get(trackGroupArray))) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    @Override // app.core.VideoConfig
    public final int hashCode() {
        // Mixes the superclass hash with the eight flags, each counted as 0 or 1. The sparse
        // collections are left out, which still gives equal objects equal hashes.
        return (((((((((super.hashCode() + 31) * 31 + (this.flagOne ? 1 : 0)) * 961 + (this.flagTwo ? 1 : 0)) * 961 + (this.flagThree ? 1 : 0)) * 28629151 + (this.flagFour ? 1 : 0)) * 31 + (this.flagFive ? 1 : 0)) * 31 + (this.flagSix ? 1 : 0)) * 31 + (this.flagSeven ? 1 : 0)) * 31 + (this.flagEight ? 1 : 0)) * 31;
    }
}
