/*
 * Pairs a payload with an integer order; compareTo uses only order, so sorting arranges items by
 * ascending order with no tiebreak on the payload. Because it implements raw Comparable, comparing
 * against any other type throws ClassCastException.
 */
package app.core;

public final class IndexedItem2 implements Comparable {
    public final int order;
    public final ItemPayload payload;

    public IndexedItem2(int order, ItemPayload payload) {
        this.order = order;
        this.payload = payload;
    }

    @Override
    public final int compareTo(Object obj) {
        IndexedItem2 indexedItem = (IndexedItem2) obj;
        return Integer.compare(this.order, indexedItem.order);
    }
}
