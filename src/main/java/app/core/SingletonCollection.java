/*
 * Immutable set that holds exactly one non-null element and answers size, membership, hashing and
 * iteration straight from that one field.
 */
package app.core;

public final class SingletonCollection extends ImmutableSetBase {

    public final transient Object element;

    public SingletonCollection(Object obj) {
        // Dereferencing obj makes a null argument fail here with NullPointerException, so element
        // is never null.
        obj.getClass();
        this.element = obj;
    }

    @Override
    public final ImmutableList asList() {
        return ImmutableList.singleton(this.element);
    }

    @Override
    public final int copyIntoArray(int i, Object[] objArr) {
        objArr[i] = this.element;
        // Returns the next free index: for example, i=3 writes slot 3 and returns 4.
        return i + 1;
    }

    @Override
    public final boolean contains(Object obj) {
        return this.element.equals(obj);
    }

    @Override
    public final boolean isPartialView() {
        return false;
    }

    @Override
    public final int hashCode() {
        // A set's hash is the sum of its elements' hashes, which for one element is just that
        // element's hash.
        return this.element.hashCode();
    }

    @Override
    public final UnmodifiableIterator iterator() {
        return new SingleUseIterator(this.element);
    }

    @Override
    public final int size() {
        return 1;
    }

    @Override
    public final String toString() {
        return "[" + this.element.toString() + "]";
    }
}
