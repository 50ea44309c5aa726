/*
 * Supplies uniform random ints in a half-open range, built on two primitives, nextRawInt and
 * nextBits, that subclasses implement; the static implementation field chooses a subclass by SDK
 * level.
 */
package app.core;

public abstract class RandomSource {
  public static final RandomGenerator implementation;

  static {
    Integer sdkInt = Integer.valueOf(android.os.Build.VERSION.SDK_INT);
    // Uses RandomSource2 (a random per thread) below SDK 34. Uses the thread-local provider at 34 or above, or when the
    // level is unknown (null).
    implementation =
        (sdkInt != null && sdkInt.intValue() < 34)
            ? new RandomSource2()
            : new ThreadLocalRandomProvider();
  }

  public abstract int nextRawInt();
  public abstract int nextBits(int bitCount);

  public int nextInt(int from, int until) {
    if (until <= from) {
      Integer num = from;
      Integer num2 = until;
      String message = "Random range is empty: [" + num + ", " + num2 + ").";
      throw new IllegalArgumentException(message);
    }
    // If until - from overflows int, for example from -2 and until Integer.MAX_VALUE, difference
    // comes out negative, and raw ints are drawn until one lands inside the range.
    int difference = until - from;
    if (difference <= 0 && difference != Integer.MIN_VALUE) {
      int rawValue;
      do {
        rawValue = nextRawInt();
      } while (from > rawValue || rawValue >= until);
      return rawValue;
    }
    int randomValue;
    // Power-of-two widths take exactly log2 bits, so from 0 until 8 draws nextBits(3); a width of
    // 2^31 wraps to Integer.MIN_VALUE, passes this test too and draws nextBits(31).
    if ((-difference & difference) == difference) {
      randomValue = nextBits(31 - Integer.numberOfLeadingZeros(difference));
    } else {
      int rawBits;
      int overflow;
      do {
        // Non-negative 31-bit draws whose block of width difference would run past
        // Integer.MAX_VALUE are rejected, so every remainder is equally likely.
        rawBits = nextRawInt() >>> 1;
        randomValue = rawBits % difference;
        overflow = difference - 1;
      } while (overflow + (rawBits - randomValue) < 0);
    }
    return from + randomValue;
  }
}
