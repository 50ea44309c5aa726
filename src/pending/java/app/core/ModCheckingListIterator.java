/*
 * A fail-fast, two-way list iterator over one of two array-backed lists: mode 0 walks a
 * SubListView, whose elements start at an offset in a shared backing array, and mode 1 walks an
 * ArrayBuilder directly. The cursor sits between elements: next() returns the element at cursor
 * and moves right, and previous() moves left and returns that element. lastRet records the element
 * just returned so that remove and set know which one to change. Each read or write first compares
 * the list's modification count with the snapshot in expectedModCount and throws
 * ConcurrentModificationException on a mismatch. After its own add or remove, the iterator takes a
 * new snapshot so its own changes never trip the check.
 */
package app.core;

import java.util.ConcurrentModificationException;
import java.util.ListIterator;
import java.util.NoSuchElementException;

public final class ModCheckingListIterator implements ListIterator, EmptyMarker4 {

    /**
     * 0 selects the sublist paths. Every switch uses default for the other branch, so any non-zero
     * value behaves like 1.
     */
    public final int mode;
    public final AbstractRemovableList list;
    /**
     * Index of the element last returned by next or previous. It is -1 before any call and after
     * add or remove, which blocks remove and set until the iterator moves again.
     */
    public int lastRet;
    public int expectedModCount;
    /**
     * Ranges over 0 to the list's length; next() returns index cursor and previous() returns index
     * cursor - 1.
     */
    public int cursor;

    /**
     * index is not range-checked here. Starting at the list's length gives an iterator whose
     * hasNext is false, ready to walk backwards.
     */
    public ModCheckingListIterator(SubListView list, int index) {
        this.mode = 0;
        this.list = list;
        this.cursor = index;
        this.lastRet = -1;
        this.expectedModCount = SubListView.modCountOf(list);
    }

    public ModCheckingListIterator(ArrayBuilder list, int index) {
        this.mode = 1;
        this.list = list;
        this.cursor = index;
        this.lastRet = -1;
        this.expectedModCount = ArrayBuilder.modCountOf(list);
    }

    @Override
    public final void add(Object obj) {
        switch (mode) {
                    case 0 -> {
                        checkSubListModCount();
                        SubListView subListView = (SubListView) list;
                        // Inserts at the cursor and moves past the new element. With [a, b] and
                        // cursor 1, add(x) gives [a, x, b] with cursor 2, so next() returns b and
                        // previous() returns x.
                        subListView.add(cursor++, obj);
                        lastRet = -1;
                        // Taking a new snapshot after the insert keeps this iterator's own change
                        // from counting as a concurrent one.
                        expectedModCount = SubListView.modCountOf(subListView);
                    }
                    default -> {
                        checkModCount();
                        ArrayBuilder arrayBuilder = (ArrayBuilder) list;
                        arrayBuilder.add(cursor++, obj);
                        lastRet = -1;
                        expectedModCount = ArrayBuilder.modCountOf(arrayBuilder);
                    }
                }
    }

    public void checkSubListModCount() {
        // Reads the count from the sublist's root list, so changes made through any view of the
        // same root are detected.
        if (ArrayBuilder.modCountOf(((SubListView) list).root) != expectedModCount) {
            throw new ConcurrentModificationException();
        }
    }

    public void checkModCount() {
        if (ArrayBuilder.modCountOf((ArrayBuilder) list) != expectedModCount) {
            throw new ConcurrentModificationException();
        }
    }

    @Override
    public final boolean hasNext() {
        switch (mode) {
                    case 0 -> {
                        // Checks the live length without a modification check, so it reflects the
                        // list's current size.
                        return cursor < ((SubListView) list).length;
                    }
                    default -> {
                        return cursor < ((ArrayBuilder) list).length;
                    }
                }
    }

    @Override
    public final boolean hasPrevious() {
        switch (mode) {
                    case 0 -> {
                        return cursor > 0;
                    }
                    default -> {
                        return cursor > 0;
                    }
                }
    }

    @Override
    public final Object next() {
        switch (mode) {
                    case 0 -> {
                        checkSubListModCount();
                        int index = cursor;
                        SubListView subListView = (SubListView) this.list;
                        if (index >= subListView.length) {
                            throw new NoSuchElementException();
                        }
                        cursor = index + 1;
                        lastRet = index;
                        Object[] array = subListView.backing;
                        // Turns the sublist index into a backing-array index: with offset 3, index
                        // 1 reads backing[4].
                        int position = subListView.offset + index;
                        return array[position];
                    }
                    default -> {
                        checkModCount();
                        int index = cursor;
                        ArrayBuilder arrayBuilder = (ArrayBuilder) this.list;
                        if (index >= arrayBuilder.length) {
                            throw new NoSuchElementException();
                        }
                        cursor = index + 1;
                        lastRet = index;
                        return arrayBuilder.backing[index];
                    }
                }
    }

    @Override
    public final int nextIndex() {
        switch (mode) {
                    case 0 -> {
                        return cursor;
                    }
                    default -> {
                        return cursor;
                    }
                }
    }

    @Override
    public final Object previous() {
        switch (mode) {
                    case 0 -> {
                        checkSubListModCount();
                        int index = cursor;
                        if (index <= 0) {
                            throw new NoSuchElementException();
                        }
                        // previous moves the cursor first and sets lastRet to the new cursor, so
                        // remove() right after it deletes the element just returned and leaves the
                        // cursor where it is.
                        int previousIndex = index - 1;
                        cursor = previousIndex;
                        lastRet = previousIndex;
                        SubListView subListView = (SubListView) this.list;
                        Object[] array = subListView.backing;
                        int position = previousIndex + subListView.offset;
                        return array[position];
                    }
                    default -> {
                        checkModCount();
                        int index = cursor;
                        if (index <= 0) {
                            throw new NoSuchElementException();
                        }
                        int previousIndex = index - 1;
                        cursor = previousIndex;
                        lastRet = previousIndex;
                        return ((ArrayBuilder) this.list).backing[previousIndex];
                    }
                }
    }

    @Override
    public final int previousIndex() {
        switch (mode) {
            case 0 -> {
                return cursor - 1;
            }
            default -> {
                return cursor - 1;
            }
        }
    }

    @Override
    public final void remove() {
        switch (mode) {
                    case 0 -> {
                        SubListView subListView = (SubListView) list;
                        // The modification check comes before the lastRet check, so a concurrent
                        // change is reported ahead of a misuse.
                        checkSubListModCount();
                        int last = lastRet;
                        if (last == -1) {
                            throw new IllegalStateException("Call next() or previous() before removing element from the iterator.");
                        }
                        subListView.removeAt(last);
                        // Moves the cursor back to the removed slot. After next() returned index 2
                        // the cursor was 3; removal shifts later elements left, so cursor 2 now
                        // points at the element that followed.
                        this.cursor = lastRet;
                        lastRet = -1;
                        // Removal changes the list's structure, so the snapshot is retaken here,
                        // as in add.
                        expectedModCount = SubListView.modCountOf(subListView);
                    }
                    default -> {
                        ArrayBuilder arrayBuilder = (ArrayBuilder) list;
                        checkModCount();
                        int last = lastRet;
                        if (last == -1) {
                            throw new IllegalStateException("Call next() or previous() before removing element from the iterator.");
                        }
                        arrayBuilder.removeAt(last);
                        cursor = lastRet;
                        lastRet = -1;
                        expectedModCount = ArrayBuilder.modCountOf(arrayBuilder);
                    }
                }
    }

    @Override
    public final void set(Object obj) {
        switch (mode) {
                    case 0 -> {
                        checkSubListModCount();
                        int last = lastRet;
                        // set leaves the cursor and lastRet unchanged, so it can replace the same
                        // element again without moving the iterator.
                        if (last == -1) {
                            throw new IllegalStateException("Call next() or previous() before replacing element from the iterator.");
                        }
                        ((SubListView) list).set(last, obj);
                    }
                    default -> {
                        checkModCount();
                        int last = lastRet;
                        if (last == -1) {
                            throw new IllegalStateException("Call next() or previous() before replacing element from the iterator.");
                        }
                        ((ArrayBuilder) list).set(last, obj);
                    }
                }
    }
}
