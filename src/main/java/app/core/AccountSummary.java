/*
 * Immutable record of an account's numeric mid, uname and face, with equality, hashing and a
 * readable string form over all three fields.
 */
package app.core;

public final class AccountSummary {

   public final long mid;
   public final String uname;
   public final String face;

   public AccountSummary(long mid, String uname, String face) {
      this.mid = mid;
      this.uname = uname;
      this.face = face;
   }

   @Override
   public final boolean equals(Object other) {
      if(this == other) {
         return true;
      } else if(!(other instanceof AccountSummary)) {
         return false;
      } else {
         AccountSummary summary = (AccountSummary)other;
         if(this.mid != summary.mid) {
            return false;
         } else if(!UtilsKt.areEqual(this.uname, summary.uname)) {
            return false;
         } else {
            return UtilsKt.areEqual(this.face, summary.face);
         }
      }
   }

   @Override
   public final int hashCode() {
      long mid = this.mid;
      // The 64-bit mid is folded to an int by xoring its high and low halves, then mixed with
      // uname; face.hashCode() is called directly, so a null face throws here.
      int result = StringUtils.mixHash((int)(mid ^ mid >>> 32) * 31, 31, this.uname);
      return this.face.hashCode() + result;
   }

   @Override
   public final String toString() {
      return DrawableUtils.newBuilder("AccountSummary(mid=", this.mid, ", uname=", this.uname).append(", face=").append(this.face).append(")").toString();
   }
}
