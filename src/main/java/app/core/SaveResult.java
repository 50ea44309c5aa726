/*
 * Serializable pair of two nullable values, equal when both members compare equal and printed as
 * (first, second). ScreenshotSaver returns it as (uri, display name) on success and (null, null)
 * on failure.
 */
package app.core;

import java.io.Serializable;

public final class SaveResult implements Serializable {
   public final Object first;
   public final Object second;

   public SaveResult(Object first, Object second) {
      this.first = first;
      this.second = second;
   }

   public final Object getFirst() {
      return this.first;
   }

   @Override
   public final boolean equals(Object other) {
      if(this == other) {
         return true;
      } else if(!(other instanceof SaveResult)) {
         return false;
      } else {
         SaveResult result = (SaveResult)other;
         if(!UtilsKt.areEqual(this.first, result.first)) {
            return false;
         } else if(!UtilsKt.areEqual(this.second, result.second)) {
            return false;
         } else {
            return true;
         }
      }
   }

   @Override
   public final int hashCode() {
      int firstHash;
      if(this.first == null) {
         firstHash = 0;
      } else {
         firstHash = this.first.hashCode();
      }

      // With hashes 1 and 2 this gives 1 * 31 + 2 = 33; a null member counts as 0.
      return firstHash * 31 + (this.second == null?0:this.second.hashCode());
   }

   @Override
   public final String toString() {
      return "(" + this.first + ", " + this.second + ")";
   }
}
