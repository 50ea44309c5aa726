/*
 * Read-only list with two backings, chosen by constructor. One is a RegexMatch, whose groups
 * become the elements. The other is a list, shown in reverse order. mode records which backing
 * source holds, and every override branches on it.
 */
package app.core;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public final class ReversibleMatchList extends ReadOnlyList {
    public final Object source;
    public final int mode;

    /**
     * This constructor selects reverse-list mode.
     */
    public ReversibleMatchList(List list) {
        super();
        this.mode = 1;
        this.source = list;
    }

    @Override // app.core.ReadOnlyList
    public final int getSize() {
        switch (this.mode) {
            case 0:
                // Group 0 is the whole match, so a pattern with 2 groups yields 3 elements.
                return ((RegexMatch) this.source).matcher.groupCount() + 1;
            default:
                return ((List) this.source).size();
        }
    }

    @Override // app.core.ReadOnlyList, java.util.List
    public final boolean contains(Object obj) {
        switch (this.mode) {
            case 0:
                // Match groups are DrawableUtils, so any other type is reported absent without a search.
                if (!(obj instanceof String)) {
                    return false;
                }
                return super.contains((String) obj);
            case 1:
                return super.contains(obj);
            default:
                return super.contains(obj);
        }
    }

    @Override // app.core.ReadOnlyList, java.util.List
    public final Object get(int i) {
        switch (this.mode) {
            case 0:
                String group = ((RegexMatch) this.source).matcher.group(i);
                // An unmatched group gives "" instead of null, so elements are never null in match
                // mode.
                return group == null ? "" : group;
            default:
                // Reads the backing list from its end.
                if (i >= 0 && i <= UtilsKt.lastIndexOf(this)) {
                    // For example, source [a, b, c] has last index 2, so get(0) is c and get(2) is
                    // a. With an empty source every index is out of range.
                    return ((List) this.source).get(UtilsKt.lastIndexOf(this) - i);
                }
                throw new IndexOutOfBoundsException("Element index " + i + " must be in range [" + new IntRange2(0, UtilsKt.lastIndexOf(this)) + "].");
        }
    }

    @Override // app.core.ReadOnlyList, java.util.List
    public final int indexOf(Object obj) {
        switch (this.mode) {
            case 0:
                // In match mode a non-String lookup returns -1 at once, matching contains.
                if (!(obj instanceof String)) {
                    return -1;
                }
                return super.indexOf((String) obj);
            case 1:
                return super.indexOf(obj);
            default:
                return super.indexOf(obj);
        }
    }

    @Override // app.core.ReadOnlyList, java.util.List
    public final Iterator iterator() {
        switch (this.mode) {
            case 0:
                return super.iterator();
            case 1:
                // Reverse mode iterates through ListIteratorHolder over this reversed view, not
                // over the backing list.
                return new ListIteratorHolder(this, 0);
            default:
                return super.iterator();
        }
    }

    @Override // app.core.ReadOnlyList, java.util.List
    public final int lastIndexOf(Object obj) {
        switch (this.mode) {
            case 0:
                if (!(obj instanceof String)) {
                    return -1;
                }
                return super.lastIndexOf((String) obj);
            case 1:
                return super.lastIndexOf(obj);
            default:
                return super.lastIndexOf(obj);
        }
    }

    @Override // app.core.ReadOnlyList, java.util.List
    public final ListIterator listIterator() {
        switch (this.mode) {
            case 0:
                return super.listIterator();
            case 1:
                return new ListIteratorHolder(this, 0);
            default:
                return super.listIterator();
        }
    }

    /**
     * This constructor selects regex-match mode.
     */
    public ReversibleMatchList(RegexMatch regexMatch) {
        super();
        this.mode = 0;
        this.source = regexMatch;
    }

    @Override // app.core.ReadOnlyList, java.util.List
    public final ListIterator listIterator(int i) {
        switch (this.mode) {
            case 1:
                // In reverse mode the iterator starts at index i of the reversed view.
                return new ListIteratorHolder(this, i);
            default:
                return super.listIterator(i);
        }
    }
}
