/*
 * Iterable that builds a fresh iterator on each iterator() call: kind 0 maps over the iterator a
 * stored supplier returns, and any other kind walks a stored range.
 */
package app.core;

import java.util.Iterator;

public final class IteratorWrapper implements Iterable, EmptyMarker4 {
	public final int kind;
	public final Object source;

	public IteratorWrapper(final int i, final Object source) {
		this.kind = i;
		this.source = source;
	}

	@Override
	public final Iterator iterator() {
		switch (this.kind) {
			case 0:
				return new MappingIterator((Iterator) ((ValueSupplier3) this.source).invoke());
			default:
				RangeSource range = (RangeSource) source;
				return new MatchRangeIterator(range);
		}
	}
}
