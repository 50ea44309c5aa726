/*
 * A grid span lookup where every item takes one span and its column is position modulo spanCount,
 * so position 7 with 3 spans lands at index 1.
 */
package app.core;

public final class ModuloOp extends SpanSizeLookup {
    @Override
    public final int getSpanIndex(int position, int spanCount) {
        return position % spanCount;
    }

    @Override
    public final int getSpanSize(int position) {
        return 1;
    }
}
