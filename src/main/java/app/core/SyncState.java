/*
 * Immutable record of a sync position: two cursor values, the newest view time and whether
 * bootstrap finished. Equality and hashing use all four fields.
 */
package app.core;

public final class SyncState {
   public final boolean bootstrapComplete;
   public final int cursorViewAt;
   public final int cursorMax;
   public final long newestViewAt;

   /**
    * The flag comes last among the parameters although it is the first field, so callers pass it
    * after newestViewAt.
    */
   public SyncState(int cursorViewAt, int cursorMax, long newestViewAt, boolean bootstrapComplete) {
      this.bootstrapComplete = bootstrapComplete;
      this.cursorViewAt = cursorViewAt;
      this.cursorMax = cursorMax;
      this.newestViewAt = newestViewAt;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof SyncState)) {
         return false;
      } else {
         SyncState state = (SyncState)other;
         if (this.bootstrapComplete != state.bootstrapComplete) {
            return false;
         } else if (this.cursorViewAt != state.cursorViewAt) {
            return false;
         } else if (this.cursorMax != state.cursorMax) {
            return false;
         } else {
            return this.newestViewAt == state.newestViewAt;
         }
      }
   }

   @Override
   public final int hashCode() {
      // Combines the fields with multiplier 31, the flag counting as 1231 or 1237.
      int result = (((this.bootstrapComplete ? 1231 : 1237) * 31 + this.cursorViewAt) * 31 + this.cursorMax) * 31;
      long newest = this.newestViewAt;
      // The long is folded as its high and low 32 bits XORed, the same way Long.hashCode does it.
      return result + (int)(newest ^ newest >>> 32);
   }

   @Override
   public final String toString() {
      return "SyncState(bootstrapComplete=" + this.bootstrapComplete + ", cursorViewAt=" + this.cursorViewAt + ", cursorMax=" + this.cursorMax + ", newestViewAt=" + this.newestViewAt + ')';
   }
}
