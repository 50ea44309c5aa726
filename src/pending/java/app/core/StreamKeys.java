/*
 * Holds three immutable int values, plus three shared string keys that are built once when the
 * class loads.
 */
package app.core;

public final class StreamKeys implements BundleSource {
	public static final String FIELD_ZERO;
	public static final String FIELD_ONE;
	public static final String FIELD_TWO;
	 public final int size;

	 public final int flags;

	 public final int count;

	static {
		int sdkInt = Util.sdkInt;
		// Keys are base-36 strings, so they are "0", "1" and "2".
		FIELD_ZERO = Integer.toString(0, 36);
		FIELD_ONE = Integer.toString(1, 36);
		FIELD_TWO = Integer.toString(2, 36);
	}

	/**
	 * The arguments come in the order flags, size, count, which differs from the order the fields
	 * are declared in, so callers must pass flags first.
	 */
	public StreamKeys(int flags, int size, int count) {
		this.flags = flags;
		this.size = size;
		this.count = count;
	}
}
