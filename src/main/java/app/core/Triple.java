package app.core;

import java.io.Serializable;

/**
 * Represents a triple of three values.
 */
public final class Triple implements Serializable {
  /**
   * The first value.
   */
  public final Object first;
  /**
   * The second value.
   */
  public final Number second;
  /**
   * The third value.
   */
  public final Object third;

  /**
   * Constructs a Triple instance with the specified values.
   * @param first the first value
   * @param second the second value
   * @param third the third value
   */
  public Triple(final Object first, final Number second, final Object third) {
    this.first = first;
    this.second = second;
    this.third = third;
  }
  /**
   * Computes the hash code for the Triple instance.
   * @return the hashcode of the Triple.
   */
  @Override
  public final int hashCode() {
    // All three fields must be non-null, or hashCode and equals throw NullPointerException.
    // Example: with hashes 1, 2 and 3, the result is (1*31+2)*31+3 = 1026.
    return (first.hashCode() * 31 + second.hashCode()) * 31 + third.hashCode();
  }

  /**
   * Checks whether two Triple instances are equal.
   * The two instances are equal if the other object is a Triple and the values are equal according to their equality.
   * @param obj the object to check for equality.
   * @return true if the values are equal, false otherwise.
   */
  @Override
  public final boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof Triple)) {
      return false;
    }
    Triple that = (Triple) obj;
    // second uses Number.equals, so Integer 1 and Long 1 are not equal and such triples differ.
    return this.first.equals(that.first) && this.second.equals(that.second) && this.third.equals(that.third);
  }

  /**
   * Returns a string representation of the Triple instance.
   * The string representation consists  of the string representation of the first value, followed by comma,
   * followed by the string representation of the second value, followed by comma,
   * followed by the string representation of the third value,
   * enclosed in parentheses
   * @return the string representation of the instance
   */
  @Override
  public final String toString() {
    // Unlike equals and hashCode, this tolerates null fields, which print as "null".
    return "(" +
      first +
      ", " +
      second +
      ", " +
      third +
      ")";
  }
}
