package app.core;

/**
 * A view of part of an immutable list, without copying (Guava's ImmutableList.SubList under the
 * app's name).
 */
public final class ImmutableSubList extends ImmutableList {
    public final ImmutableList parent;
    public final int offset;
    public final int length;

    public ImmutableSubList(ImmutableList parent, int offset, int length) {
        this.parent = parent;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public int size() {
        return length;
    }

    @Override
    public Object get(int index) {
        CommonUtils.checkElementIndex(index, length);
        return parent.get(index + offset);
    }

    @Override
    public ImmutableList subList(int fromIndex, int toIndex) {
        CommonUtils.checkPositionIndexes(fromIndex, toIndex, length);
        return parent.subList(fromIndex + offset, toIndex + offset);
    }

    @Override
    public boolean isPartialView() {
        return true;
    }
}
