/*
 * Immutable record of a key, a label resource id and a source index, with equality and hash built
 * from all three fields.
 */
package app.core;

/**
 * 动态分类
 */
public final class DynamicCategory {
	public final String key;
	public final int labelRes;
	public final int sourceIndex;

	public DynamicCategory(int labelRes, int sourceIndex, String key) {
		this.key = key;
		this.labelRes = labelRes;
		this.sourceIndex = sourceIndex;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof DynamicCategory other)) return false;
		// The key must be non-null, because both equals and hashCode call methods on it.
		return key.equals(other.key) && labelRes == other.labelRes && sourceIndex == other.sourceIndex;
	}

	@Override
	public int hashCode() {
		int result = key.hashCode();
		result = 31 * result + labelRes;
		result = 31 * result + sourceIndex;
		return result;
	}

	@Override
	public String toString() {
		return "DynamicCategory(key=" + key + ", labelRes=" + labelRes + ", sourceIndex=" + sourceIndex + ")";
	}
}
