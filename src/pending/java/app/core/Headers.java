/*
 * Keeps one untyped list that different groups of methods read in different shapes. The header
 * methods use alternating name and value strings. The CueTimeline methods use entries ordered by
 * their start b, each with an end d. getDecoder reads TypedFactory records, and the transcoder
 * lookups read TypePair records. Each method casts the elements it touches to its own type, so an
 * instance should be filled and read through one group only. findIndex, getCues, getNextTime,
 * getPreviousTime and removeBefore all rely on insert keeping the list sorted by b. Only the
 * registry lookups are synchronized.
 */
package app.core;

import app.core.B;
import app.core.Jl;
import app.core.ab;

import java.util.ArrayList;
import java.util.Locale;

public final class Headers implements CueTimeline {
    public final ArrayList entries;

    /**
     * Argument 1 presizes the list for 20 elements; every other value makes an empty default list.
     */
    public Headers(int i) {
        switch (i) {
            case 1:
                this.entries = new ArrayList(20);
                return;
            case 2:
                this.entries = new ArrayList();
                return;
            case 3:
                this.entries = new ArrayList();
                return;
            case 4:
                this.entries = new ArrayList();
                return;
            case 5:
                this.entries = new ArrayList();
                return;
            default:
                this.entries = new ArrayList();
                return;
        }
    }

    /**
     * Appends a name and its trimmed value as two consecutive elements, names at even indexes,
     * without validating or replacing, so duplicate names can coexist.
     */
    public void addHeader(String str, String str2) {
        ArrayList arrayList = this.entries;
        arrayList.add(str);
        arrayList.add(str2.trim());
    }

    @Override
    public void clear() {
        this.entries.clear();
    }

    /**
     * Counts leading entries that start at or before j by stopping at the first b greater than j;
     * with starts 0, 10 and 20 and j 15 it returns 2, and on an empty list it returns 0.
     */
    public int findIndex(long j) {
        ArrayList arrayList;
        int i = 0;
        while (true) {
            arrayList = this.entries;
            if (i >= arrayList.size() || j < ((ab) arrayList.get(i)).b) {
                return i;
            }
            i++;
        }
    }

    @Override
    public ImmutableList getCues(long j) {
        int findIndex = findIndex(j);
        // Index 0 means nothing has started by j, so there are no cues.
        if (findIndex == 0) {
            ReadOnlyListIterator readOnlyListIterator = ImmutableList.EMPTY_ITERATOR;
            return ImmutableObjectArray.EMPTY;
        }
        // The last entry started by j supplies the cues unless its end d is set and j has reached
        // it; start 10, end 12 and j 15 give the empty list.
        ab cue = (ab) this.entries.get(findIndex - 1);
        long j2 = cue.d;
        if (j2 != -9223372036854775807L && j >= j2) {
            ReadOnlyListIterator readOnlyListIterator2 = ImmutableList.EMPTY_ITERATOR;
            return ImmutableObjectArray.EMPTY;
        }
        return cue.a_3;
    }

    @Override
    public long getNextTime(long j) {
        ArrayList arrayList = this.entries;
        // Long.MIN_VALUE marks that no later start or end time exists.
        if (arrayList.isEmpty()) {
            return Long.MIN_VALUE;
        }
        if (j < ((ab) arrayList.get(0)).b) {
            return ((ab) arrayList.get(0)).b;
        }
        // At the first entry starting after j, the previous entry's end wins if it falls strictly
        // between j and that start: starts 0 and 10, first end 8 and j 5 give 8, while an end of
        // 12 gives 10.
        for (int i = 1; i < arrayList.size(); i++) {
            long j2 = ((ab) arrayList.get(i)).b;
            long j3 = ((ab) arrayList.get(i)).b;
            if (j < j2) {
                long j4 = ((ab) arrayList.get(i - 1)).d;
                if (j4 != -9223372036854775807L && j4 > j && j4 < j3) {
                    return j4;
                }
                return j3;
            }
        }
        // Past every start only the last entry's end can remain; an unset end or one not after j
        // gives Long.MIN_VALUE.
        long j5 = ((ab) Jl.D(arrayList)).d;
        if (j5 == -9223372036854775807L || j >= j5) {
            return Long.MIN_VALUE;
        }
        return j5;
    }

    @Override
    public long getPreviousTime(long j) {
        ArrayList arrayList = this.entries;
        if (arrayList.isEmpty() || j < ((ab) arrayList.get(0)).b) {
            return -9223372036854775807L;
        }
        // An exact start match returns j itself; otherwise the entry before the first later start
        // decides, giving its end if set and not after j, else its start. With starts 0 and 10,
        // first end 5 and j 7 the result is 5; with end 9 it is 0.
        for (int i = 1; i < arrayList.size(); i++) {
            long j2 = ((ab) arrayList.get(i)).b;
            if (j == j2) {
                return j2;
            }
            if (j < j2) {
                ab cue = (ab) arrayList.get(i - 1);
                long j3 = cue.d;
                return (j3 == -9223372036854775807L || j3 > j) ? cue.b : j3;
            }
        }
        // Beyond the last start the same rule applies to the last entry.
        ab cue2 = (ab) Jl.D(arrayList);
        long j4 = cue2.d;
        return (j4 == -9223372036854775807L || j < j4) ? cue2.b : j4;
    }

    @Override
    public boolean insert(ab cue, long j) {
        long j2 = cue.b;
        // The start b must not be the sentinel value.
        Assertions.checkArgument(j2 != -9223372036854775807L);
        long j3;
        // The result begins true only when the new entry covers j: b is at or before j, and d is
        // unset or after j.
        boolean z2 = j2 <= j && ((j3 = cue.d) == -9223372036854775807L || j < j3);
        ArrayList arrayList = this.entries;
        // Scanning from the end places the entry after the last one with an equal or smaller
        // start, so equal starts keep arrival order, and with no such entry it goes first. Passing
        // any entry that starts at or before j clears the result; with starts 0 and 8, a new start
        // 5 and j 9, passing 8 makes it false.
        for (int size = arrayList.size() - 1; size >= 0; size--) {
            if (j2 >= ((ab) arrayList.get(size)).b) {
                arrayList.add(size + 1, cue);
                return z2;
            }
            if (((ab) arrayList.get(size)).b <= j) {
                z2 = false;
            }
        }
        arrayList.add(0, cue);
        return z2;
    }

    @Override
    public void removeBefore(long j) {
        // Drops every entry that starts at or before j, including one still active at j;
        // later-starting entries stay.
        int findIndex = findIndex(j);
        if (findIndex > 0) {
            this.entries.subList(0, findIndex).clear();
        }
    }

    /**
     * Returns the factory of the first TypedFactory whose type is cls or a supertype, so earlier
     * registrations win; null when none matches.
     */
    public synchronized FormatProbe getDecoder(Class cls) {
        int size = this.entries.size();
        for (int i = 0; i < size; i++) {
            TypedFactory typedFactory = (TypedFactory) this.entries.get(i);
            if (typedFactory.type.isAssignableFrom(cls)) {
                return typedFactory.factory;
            }
        }
        return null;
    }

    public synchronized Transformer getTranscoder(Class cls, Class cls2) {
        // When cls already is a cls2, MediaHelper.MARKER_23 is returned without scanning;
        // otherwise the first TypePair accepting cls and producing a subtype of cls2 wins, and no
        // match throws.
        if (cls2.isAssignableFrom(cls)) {
            return MediaHelper.MARKER_23;
        }
        ArrayList arrayList = this.entries;
        int size = arrayList.size();
        int i = 0;
        while (i < size) {
            Object obj = arrayList.get(i);
            i++;
            TypePair typePair = (TypePair) obj;
            if (typePair.firstType.isAssignableFrom(cls) && cls2.isAssignableFrom(typePair.secondType)) {
                return typePair.handler;
            }
        }
        throw new IllegalArgumentException("No transcoder registered to transcode from " + cls + " to " + cls2);
    }

    /**
     * Collects each distinct secondType reachable from cls that fits cls2, in registration order,
     * or just cls2 when no conversion is needed; an empty result means no route.
     */
    public synchronized ArrayList getTranscodableTypes(Class cls, Class cls2) {
        ArrayList arrayList;
        arrayList = new ArrayList();
        if (cls2.isAssignableFrom(cls)) {
            arrayList.add(cls2);
        } else {
            ArrayList entries = this.entries;
            int size = entries.size();
            int i = 0;
            while (i < size) {
                Object obj = entries.get(i);
                i++;
                TypePair typePair = (TypePair) obj;
                if (typePair.firstType.isAssignableFrom(cls) && cls2.isAssignableFrom(typePair.secondType) && !arrayList.contains(typePair.secondType)) {
                    arrayList.add(typePair.secondType);
                }
            }
        }
        return arrayList;
    }

    public void removeHeader(String str) {
        int i = 0;
        while (true) {
            ArrayList arrayList = this.entries;
            if (i >= arrayList.size()) {
                return;
            }
            // Names are compared case-insensitively, and only at even indexes.
            if (str.equalsIgnoreCase((String) arrayList.get(i))) {
                arrayList.remove(i);
                arrayList.remove(i);
                // The two removals shift the next pair down to i, so stepping back 2 before the
                // loop's +2 rechecks the same index; with A,1,A,2 both pairs are removed.
                i -= 2;
            }
            i += 2;
        }
    }

    public void setHeader(String str, String str2) {
        char charAt;
        // Names must be non-empty and use only characters from 0x21 to 0x7E, so space, control and
        // non-ASCII characters fail with their index.
        if (str.isEmpty()) {
            throw new IllegalArgumentException("name is empty");
        }
        int length = str.length();
        for (int i = 0; i < length; i++) {
            char charAt2 = str.charAt(i);
            if (charAt2 <= ' ' || charAt2 >= 127) {
                byte[] tokenChars = HeaderChars.tokenChars;
                throw new IllegalArgumentException(String.format(Locale.US, "Unexpected char %#04x at %d in header name: %s", Integer.valueOf(charAt2), Integer.valueOf(i), str));
            }
        }
        // A null value is rejected before any value character is checked.
        if (str2 == null) {
            throw new NullPointerException(B.b("value for name ", str, " == null"));
        }
        int length2 = str2.length();
        for (int i2 = 0; i2 < length2; i2++) {
            charAt = str2.charAt(i2);
            // Values reject control characters other than tab, and anything from 0x7F up.
            if ((charAt <= 31 && charAt != '\t') || charAt >= 127) {
                byte[] tokenChars = HeaderChars.tokenChars;
                throw new IllegalArgumentException(String.format(Locale.US, "Unexpected char %#04x at %d in %s value: %s", Integer.valueOf(charAt), Integer.valueOf(i2), str, str2));
            }
        }
        // Removing first leaves exactly one pair for this name, matched case-insensitively,
        // appended at the end with its value trimmed.
        removeHeader(str);
        addHeader(str, str2);
    }
}
