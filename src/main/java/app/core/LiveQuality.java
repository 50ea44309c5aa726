/*
 * Immutable pairing of a live stream quality number with its description, compared by value.
 * equals needs both the number and the description to match, and hashCode mixes the same two
 * fields, so equal objects hash alike.
 */
package app.core;


public final class LiveQuality {
  public final int qualityNumber;
  public final String description;

  public LiveQuality(String description, int qn) {
    qualityNumber = qn;
    this.description = description;
  }

  public final String a() {
    return description;
  }

  public final int b() {
    return qualityNumber;
  }

  @Override
  public final boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof LiveQuality)) {
      return false;
    }
    LiveQuality q = (LiveQuality) other;
    if (qualityNumber != q.qualityNumber) {
      return false;
    }
    if (!UtilsKt.areEqual(description, q.description)) {
      return false;
    }
    return true;
  }

  @Override
  public final int hashCode() {
    // For example, qn 80 adds 2480 to the description's hash.
    return description.hashCode() + (qualityNumber * 31);
  }

  @Override
  public final String toString() {
    return "LiveQuality(qn=" + qualityNumber + ", desc=" + description + ")";
  }
}
