/*
 * Selects an ordering by kind for formats, cache keys, cues, groups of track candidates, byte
 * arrays, dimensions, reflected entries and timed segments. Kind 6 builds fresh instances of kinds
 * 8 and 9 to pick the best element of each list. Casts follow the kind, so elements of another
 * type throw ClassCastException.
 */
package app.core;


import java.util.Collections;
import java.util.Comparator;
import java.util.List;

// Holds several comparators; the one used is chosen by kind.
public final class SortComparator2 implements Comparator {

    public final int kind;

    public SortComparator2(int i) {
        this.kind = i;
    }

    @Override // java.util.Comparator
    public final int compare(Object a, Object b) {
        switch (kind) {
            case 0:
                // Descending bitrate: a's bitrate is subtracted from b's.
                return ((androidx.media3.common.Format) b).bitrate - ((androidx.media3.common.Format) a).bitrate;
            case 1: {
                CacheKey2 first = (CacheKey2) a;
                CacheKey2 second = (CacheKey2) b;
                // Narrower width first; equal widths fall back to the path's string order.
                int cmp = Integer.compare(first.width, second.width);
                return cmp == 0 ? first.path.compareTo(second.path) : cmp;
            }
            case 2:
                // Arguments are swapped, so larger positions sort first.
                return Integer.compare(((SubtitleCue) b).position, ((SubtitleCue) a).position);
            case 3: {
                // -1 sorts before every other value
                int aVal = ((Integer) a).intValue();
                int bVal = ((Integer) b).intValue();
                if (aVal == -1) {
                    return bVal == -1 ? 0 : -1;
                } else if (bVal == -1) {
                    return 1;
                } else {
                    // Apart from -1, values sort ascending, e.g. [5, -1, 2] becomes [-1, 2, 5].
                    return aVal - bVal;
                }
            }
            case 4: {
                List<VideoTrackCandidate> firstList = (List<VideoTrackCandidate>) a;
                List<VideoTrackCandidate> secondList = (List<VideoTrackCandidate>) b;
                // Each list is ranked by the pixel count of its first element; an empty list
                // throws IndexOutOfBoundsException.
                return Integer.compare(firstList.get(0).pixelCount, secondList.get(0).pixelCount);
            }
            case 5:
                // Each list is represented by its maximum element; an empty list throws
                // NoSuchElementException. The elements are media3's audio track infos, which
                // are Comparable (their rank order).
                return Collections.max((List) a).compareTo(Collections.max((List) b));
            case 6: {
                List<VideoFormatSupport> firstList = (List<VideoFormatSupport>) a;
                List<VideoFormatSupport> secondList = (List<VideoFormatSupport>) b;
                // Keys in order: the best element of each list under kind 8, then list size, then
                // the best element under kind 9.
                return ComparisonChain.classify(VideoFormatSupport.compareCandidates(Collections.max(firstList, new SortComparator2(8)), Collections.max(secondList, new SortComparator2(8)))).compare(firstList.size(), secondList.size()).compare(Collections.max(firstList, new SortComparator2(9)), Collections.max(secondList, new SortComparator2(9)), new SortComparator2(9)).result();
            }
            case 7:
                // Only the first element of each list is compared.
                return ((TrackCandidate) ((List) a).get(0)).compareWith((TrackCandidate) ((List) b).get(0));
            case 8:
                return VideoFormatSupport.compareCandidates((VideoFormatSupport) a, (VideoFormatSupport) b);
            case 9: {
                VideoFormatSupport first = (VideoFormatSupport) a;
                VideoFormatSupport second = (VideoFormatSupport) b;
                boolean fitsLimits = first.fitsLimits;
                int bitrate = first.bitrate;
                // Both keys use only the first candidate's flags: natural order when it fits the
                // limits and is hardware accelerated, and reversed order otherwise.
                ReversibleComparator order = (fitsLimits && first.isHardwareAccelerated) ? NaturalOrdering.NATURAL : NaturalOrdering.NATURAL.reversed();
                // Throws NullPointerException when the first candidate has no parameters.
                first.parameters.getClass();
                // Pixel count and then bitrate are compared, both in the order chosen above.
                return ComparisonChain.ACTIVE.compare(Integer.valueOf(first.pixelCount), Integer.valueOf(second.pixelCount), order).compare(Integer.valueOf(bitrate), Integer.valueOf(second.bitrate), order).result();
            }
            case 10: {
                byte[] firstBytes = (byte[]) a;
                byte[] secondBytes = (byte[]) b;
                // Shorter arrays sort first, e.g. {1} before {0, 0}; arrays of equal length
                // compare byte by byte as signed values, so -128 sorts before 1.
                if (firstBytes.length == secondBytes.length) {
                    for (int i2 = 0; i2 < firstBytes.length; i2++) {
                        byte firstByte = firstBytes[i2];
                        byte secondByte = secondBytes[i2];
                        if (firstByte != secondByte) {
                            return firstByte - secondByte;
                        }
                    }
                    return 0;
                }
                return firstBytes.length - secondBytes.length;
            }
            case 11:
                // Narrower dimensions sort first.
                return ((Dimensions) a).width - ((Dimensions) b).width;
            case 12:
                // Float.compare puts -0.0 before 0.0 and NaN after every number.
                return Float.compare(((Dimensions) a).scale, ((Dimensions) b).scale);
            case 13: {
                // The entry class of kinds 13 to 15 is not in the program (nothing builds these
                // kinds): they read the named fields of the elements they are given.
                Object first = a;
                Object second = b;
                // Higher secondScore first, then ascending primaryKey, then ascending
                // secondaryKey.
                int compareTo = Integer.compare((Integer) SortComparator.fieldOf(second, "secondScore"), (Integer) SortComparator.fieldOf(first, "secondScore"));
                if (compareTo == 0 && (compareTo = ((Comparable) SortComparator.fieldOf(first, "primaryKey")).compareTo(SortComparator.fieldOf(second, "primaryKey"))) == 0) {
                    compareTo = ((Comparable) SortComparator.fieldOf(first, "secondaryKey")).compareTo(SortComparator.fieldOf(second, "secondaryKey"));
                }
                return compareTo;
            }
            case 14: {
                Object first = a;
                Object second = b;
                // Higher firstScore first; unlike kind 13, ties then sort primaryKey and
                // secondaryKey in descending order.
                int compareTo2 = Integer.compare((Integer) SortComparator.fieldOf(second, "firstScore"), (Integer) SortComparator.fieldOf(first, "firstScore"));
                if (compareTo2 == 0 && (compareTo2 = ((Comparable) SortComparator.fieldOf(second, "primaryKey")).compareTo(SortComparator.fieldOf(first, "primaryKey"))) == 0) {
                    compareTo2 = ((Comparable) SortComparator.fieldOf(second, "secondaryKey")).compareTo(SortComparator.fieldOf(first, "secondaryKey"));
                }
                return compareTo2;
            }
            case 15:
                // Ascending by the order field of each element's entry.
                return Integer.compare((Integer) SortComparator.fieldOf(SortComparator.fieldOf(a, "entry"), "order"), (Integer) SortComparator.fieldOf(SortComparator.fieldOf(b, "entry"), "order"));
            default: {
                TimedSegment first = (TimedSegment) a;
                TimedSegment second = (TimedSegment) b;
                // Any kind not listed orders timed segments by ascending position in microseconds.
                return Long.compare(first.positionUs, second.positionUs);
            }
        }
    }
}
