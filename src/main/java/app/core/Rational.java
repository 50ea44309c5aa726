/*
 * Holds a fraction as numerator and denominator. A zero denominator is replaced by 0/1, so
 * toString never prints a zero denominator.
 */
package app.core;

public final class Rational {
  public final long numerator, denominator;

  public Rational(long n, long d) {
    if (d == 0) {
      numerator = 0;
      denominator = 1;
      return;
    }
    numerator = n;
    denominator = d;
  }

  @Override
  public final String toString() {
    return numerator + "/" + denominator;
  }
}
