/*
 * Turns the BufferedReader held by an IterableWrapper into an iterator of lines. hasNext reads at
 * most one line ahead into nextLine, and next hands that line out and clears it. Once the reader
 * returns null, reachedEnd stops any further reads.
 */
package app.core;

import java.io.BufferedReader;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class LineIterator implements Iterator, EmptyMarker4 {
    public String nextLine;
    public boolean reachedEnd;
    public final IterableWrapper reader;

    public LineIterator(IterableWrapper iterableWrapper) {
        this.reader = iterableWrapper;
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        String readLine;
        try {
            if (this.nextLine == null && !this.reachedEnd && (readLine = ((BufferedReader) this.reader.source).readLine()) != null) {
                this.nextLine = readLine;
            }
            if (this.nextLine != null) {
                return true;
            }
            this.reachedEnd = true;
            return false;
        } catch (Throwable th) {
            throw rethrowChecked(th);
        }
    }

    @Override // java.util.Iterator
    public final Object next() {
        if (hasNext()) {
            String str = this.nextLine;
            // Clearing the slot makes the following hasNext read a new line instead of returning
            // this one again.
            this.nextLine = null;
            UtilsKt.checkNotNull(str);
            return str;
        }
        throw new NoSuchElementException();
    }

    @Override // java.util.Iterator
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    /**
     * Rethrows any Throwable, such as an IOException from readLine, unchanged; the unchecked cast
     * lets checked exceptions pass without being declared or wrapped.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowChecked(Throwable th) throws T {
        throw (T) th;
    }
}
