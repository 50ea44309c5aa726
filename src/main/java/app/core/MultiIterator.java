/*
 * Iterates one of three backings chosen by kind, all through one forward index. Kind 0 reads a
 * ReadOnlyList by get, kind 1 reads an Object array, and any other value reads a ViewGroup's
 * children. Only the ViewGroup form supports remove.
 */
package app.core;

import android.view.View;
import android.view.ViewGroup;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class MultiIterator implements Iterator, EmptyMarker4 {
    public final Object array;
    public int index;
    /**
     * The array constructor fixes this at 1. The two-argument constructor accepts any int, and
     * every value other than 0 or 1 is treated as a ViewGroup.
     */
    public final int kind;

    public MultiIterator(Object[] objArr) {
        this.kind = 1;
        UtilsKt.checkParameterIsNotNull("array", objArr);
        this.array = objArr;
    }

    @Override
    public final boolean hasNext() {
        switch (this.kind) {
            case 0:
                return this.index < ((ReadOnlyList) this.array).size();
            case 1:
                return this.index < ((Object[]) this.array).length;
            default:
                return this.index < ((ViewGroup) this.array).getChildCount();
        }
    }

    @Override
    public final Object next() {
        switch (this.kind) {
            case 0:
                if (hasNext()) {
                    Object list = this.array;
                    int current = this.index;
                    this.index = current + 1;
                    return ((ReadOnlyList) list).get(current);
                }
                throw new NoSuchElementException();
            case 1:
                // Advances first and lets the array bounds check detect the end. On overflow the
                // index is restored to the length, and the failure is rethrown as
                // NoSuchElementException.
                try {
                    Object elements = this.array;
                    int current = this.index;
                    this.index = current + 1;
                    return ((Object[]) elements)[current];
                } catch (ArrayIndexOutOfBoundsException e) {
                    this.index--;
                    throw new NoSuchElementException(e.getMessage());
                }
            default:
                Object group = this.array;
                int current = this.index;
                this.index = current + 1;
                // getChildAt gives null past the last child, and by then index has already moved
                // one step.
                View childAt = ((ViewGroup) group).getChildAt(current);
                if (childAt != null) {
                    return childAt;
                }
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public final void remove() {
        switch (this.kind) {
            case 0:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            case 1:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            default:
                // Must follow next(), so that index minus one names the child just returned.
                // Stepping back makes the next call read whichever child now sits at that
                // position.
                int previous = this.index - 1;
                this.index = previous;
                ((ViewGroup) this.array).removeViewAt(previous);
                return;
        }
    }

    public MultiIterator(int kind, Object obj) {
        this.kind = kind;
        this.array = obj;
    }
}
