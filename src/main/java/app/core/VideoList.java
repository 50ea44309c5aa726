/*
 * Holds a list of video items together with a total count, and compares instances by both values.
 */
package app.core;

import java.util.List;

public final class VideoList extends PagedResult {

	public final List items;

	public final long totalCount;

	public VideoList(long totalCount, List items) {
		this.items = items;
		this.totalCount = totalCount;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) return true;
		if (!(other instanceof VideoList)) return false;
		VideoList o = (VideoList) other;
		if (!UtilsKt.areEqual(items, o.items)) return false;
		return totalCount == o.totalCount;
	}

	@Override
	public int hashCode() {
		int h = items.hashCode();
		// Folds the long into an int the same way Long.hashCode does; a total of 5 adds 5 to 31
		// times the list hash.
		return h * 31 + ((int) totalCount ^ (int) (totalCount >>> 32));
	}

	@Override
	public String toString() {
		return "Videos(items=" + items + ", total=" + totalCount + ')';
	}
}
