/*
 * Does finite-field arithmetic with exponent and log tables. The constructor fills powers of 2
 * reduced by the primitive polynomial, and multiply adds logarithms. Only GF256 is kept as a
 * shared instance.
 */
package app.core;

public final class GaloisField {
   public static final GaloisField GF256;
   public final int[] expTable;
   public final int[] logTable;
   public final GaloisPoly zeroPoly;
   public final int size;
   public final int primitive;
   public final int generatorBase;

   static {
      new GaloisField(4201, 4096, 1);
      new GaloisField(1033, 1024, 1);
      new GaloisField(67, 64, 1);
      new GaloisField(19, 16, 1);
      GF256 = new GaloisField(285, 256, 0);
      new GaloisField(301, 256, 1);
   }

   public GaloisField(int primitive, int size, int generatorBase) {
      this.primitive = primitive;
      this.size = size;
      this.generatorBase = generatorBase;
      this.expTable = new int[size];
      this.logTable = new int[size];
      int value = 1;

      // Doubling past size is reduced by XOR with the primitive and then masked. For size 16 and
      // primitive 19, the table runs 1, 2, 4, 8, 3.
      for(int i = 0; i < size; ++i) {
         this.expTable[i] = value;
         value *= 2;
         if (value >= size) {
            value = (value ^ primitive) & size - 1;
         }
      }

      for(int i = 0; i < size - 1; ++i) {
         this.logTable[this.expTable[i]] = i;
      }

      this.zeroPoly = new GaloisPoly(this, new int[]{0});
   }

   public final int multiply(int left, int right) {
      // Zero has no logarithm, so either operand being zero returns 0. In GF(16), 2 times 8 adds
      // logs 1 and 3 to get 4, and exp[4] is 3.
      return left != 0 && right != 0 ? this.expTable[(this.logTable[left] + this.logTable[right]) % (this.size - 1)] : 0;
   }

   @Override
   public final String toString() {
      return "GF(0x" + Integer.toHexString(this.primitive) + ',' + this.size + ')';
   }
}
