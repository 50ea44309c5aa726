/*
 * Holds a growable sequence of bits packed into int words, with bit i stored at position i&31 of
 * word i/32. Bits are appended one at a time, or as the low bits of an int taken most significant
 * first. Each append first calls ensureCapacity. bitCount is the logical length, and words may
 * hold spare capacity beyond it.
 */
package app.core;

import java.util.Arrays;

public final class BitVector implements Cloneable {
   /**
    * Shared by every empty vector. It is never written to, because any append of at least one bit
    * makes ensureCapacity replace it first.
    */
   public static final int[] EMPTY_BYTES = new int[0];
   public int bitCount;
   public int[] words;

   public BitVector() {
      this.bitCount = 0;
      this.words = EMPTY_BYTES;
   }

   public BitVector(int bitCount, int[] words) {
      this.words = words;
      this.bitCount = bitCount;
   }

   public final void ensureCapacity(int size) {
      int[] words = this.words;
      if (size > words.length * 32) {
         // Grows to about 4/3 of the requested bits, rounded up to whole words. For example, size
         // 33 gives ceil(33/0.75)=44 bits, so (44+31)/32 = 2 words. Existing words are copied
         // over.
         int[] newWords = new int[((int)Math.ceil((double)((float)size / 0.75F)) + 31) / 32];
         int[] oldWords = this.words;
         System.arraycopy(oldWords, 0, newWords, 0, oldWords.length);
         this.words = newWords;
      }
   }

   public final void appendBit(boolean bit) {
      int size = this.bitCount;
      this.ensureCapacity(size + 1);
      if (bit) {
         int[] words = this.words;
         int index = size / 32;
         // Bit 33 sets bit 1 of word 1. A false bit writes nothing and relies on new words
         // starting at zero.
         words[index] |= 1 << (size & 31);
      }

      this.bitCount = size + 1;
   }

   /**
    * numBits must be between 0 and 32. Bits are taken from position numBits-1 down to 0, so
    * appendBits(5, 3) appends 1, 0, 1.
    */
   public final void appendBits(int value, int numBits) {
      if (numBits >= 0 && numBits <= 32) {
         int nextSize = this.bitCount;
         this.ensureCapacity(nextSize + numBits);

         for(int bit = numBits - 1; bit >= 0; --bit) {
            if ((1 << bit & value) != 0) {
               int[] words = this.words;
               int index = nextSize / 32;
               words[index] |= 1 << (nextSize & 31);
            }

            ++nextSize;
         }

         this.bitCount = nextSize;
      } else {
         throw new IllegalArgumentException("Num bits must be between 0 and 32");
      }
   }

   @Override
   public final Object clone() {
      // The cloned array gives the copy its own storage, so later appends to either vector do not
      // affect the other.
      int[] copy = this.words.clone();
      return new BitVector(this.bitCount, copy);
   }

   @Override
   public final boolean equals(Object other) {
      if (!(other instanceof BitVector)) {
         return false;
      } else {
         BitVector vector = (BitVector)other;
         return this.bitCount == vector.bitCount && Arrays.equals(this.words, vector.words);
      }
   }

   public final boolean getBit(int index) {
      return (1 << (index & 31) & this.words[index / 32]) != 0;
   }

   public final int getByteSize() {
      // Rounds up to whole bytes; for example, 9 bits give 2.
      return (this.bitCount + 7) / 8;
   }

   @Override
   public final int hashCode() {
      return this.bitCount * 31 + Arrays.hashCode(this.words);
   }

   @Override
   public final String toString() {
      int size = this.bitCount;
      StringBuilder builder = new StringBuilder(size / 8 + size + 1);

      for(int index = 0; index < this.bitCount; ++index) {
         // A space comes before each group of eight bits, including the first, so 10 bits print as
         // a space, eight symbols, a space and two symbols.
         if ((index & 7) == 0) {
            builder.append(' ');
         }

         builder.append(this.getBit(index) ? 'X' : '.');
      }

      return builder.toString();
   }
}
