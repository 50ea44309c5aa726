/*
 * Immutable cache key built from a width, a height, a key string and a path; equals and hashCode
 * both use exactly these four fields.
 */
package app.core;

import java.util.Arrays;

public final class CacheKey2 {
	public final String key;
	public final String path;
	public final int width;
	public final int height;

	/**
	 * Arguments come in width, height, key, path order, which differs from the order in which the
	 * fields are declared.
	 */
	public CacheKey2(int width, int height, String key, String path) {
		this.key = key;
		this.path = path;
		this.width = width;
		this.height = height;
	}

	@Override
	public final boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof CacheKey2)) {
			return false;
		}
		CacheKey2 other = (CacheKey2) o;
		return width == other.width
				&& height == other.height
				&& Closer.safeEquals(key, other.key)
				&& Closer.safeEquals(path, other.path);
	}

	@Override
	public final int hashCode() {
		int i = width;
		int i2 = height;
		return Arrays.hashCode(new Object[] { key, path, i, i2 });
	}
}
