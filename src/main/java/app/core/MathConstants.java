package app.core;

import java.math.BigInteger;

/**
 * Exposes one constant flag, which is set to zero when the class is first loaded.
 */
public abstract class MathConstants {
   public static final int DEFAULT_FLAG;

   static {
      DEFAULT_FLAG = 0;
      // These values are computed and discarded.
      new BigInteger("16a09e667f3bcc908b2fb1366ea957d3e3adec17512775099da2f590b0667322a", 16);
      Math.log(10.0D);
      Math.log(2.0D);
   }
}
