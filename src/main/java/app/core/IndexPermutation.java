/*
 * Holds an index array with its inverse, where inverse[items[i]] is i, and builds larger arrays by
 * inserting new indices at random slots, seeding each new Random from the old one.
 */
package app.core;

import java.util.Arrays;
import java.util.Random;

public final class IndexPermutation {
    public final int[] items;
    public final Random random;
    public final int[] inverse;

    public IndexPermutation(int[] items, Random random) {
        this.items = items;
        this.random = random;
        int[] inv = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            int idx = items[i];
            inv[idx] = i;
        }
        this.inverse = inv;
    }

    public IndexPermutation(Random random) {
        this(new int[0], random);
    }

    // Inserts count new indices at random positions; existing indices are shifted by count.
    public final IndexPermutation insertRandom(int count) {
        int[] positions = new int[count];
        int[] randomIndices = new int[count];
        for (int i = 0; i < count; i++) {
            int slotSize = items.length + 1;
            positions[i] = random.nextInt(slotSize);
            // This inside-out shuffle leaves randomIndices as a random ordering of 0 to count-1.
            int r = random.nextInt(i + 1);
            randomIndices[i] = randomIndices[r];
            randomIndices[r] = i;
        }
        // Sorted slots let one merge pass place every new index; equal slots put the new indices
        // next to each other.
        Arrays.sort(positions);
        int[] result = new int[items.length + count];
        int srcIdx = 0;
        int posIdx = 0;
        for (int dstIdx = 0; dstIdx < items.length + count; dstIdx++) {
            if (posIdx < count && srcIdx == positions[posIdx]) {
                result[dstIdx] = randomIndices[posIdx++];
            } else {
                int val = items[srcIdx++];
                // With count 2, an old 0 becomes 2 so the new indices can take 0 and 1; negative
                // values are kept as they are.
                result[dstIdx] = (val < 0) ? val : val + count;
            }
        }
        return new IndexPermutation(result, new Random(random.nextLong()));
    }
}
