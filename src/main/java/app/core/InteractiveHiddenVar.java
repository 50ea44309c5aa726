/*
 * Immutable value for one hidden variable: identifier, name, value, visibility flag, random range
 * and type. equals, hashCode and toString all cover all seven fields.
 */
package app.core;

public final class InteractiveHiddenVar {
   public final String idV2;
   public final String name;
   public final int value;
   public final boolean isShow;
   public final int randomMinValue;
   public final int randomMaxValue;
   public final int type;

   public InteractiveHiddenVar(String idV2, String name, int value, boolean isShow, int randomMinValue, int randomMaxValue, int type) {
      this.idV2 = idV2;
      this.name = name;
      this.value = value;
      this.isShow = isShow;
      this.randomMinValue = randomMinValue;
      this.randomMaxValue = randomMaxValue;
      this.type = type;
   }

   @Override
   public final String toString() {
      return "InteractiveHiddenVar(idV2=" + this.idV2 + ", name=" + this.name + ", value=" + this.value + ", isShow=" + this.isShow + ", randomMinValue=" + this.randomMinValue + ", randomMaxValue=" + this.randomMaxValue + ", type=" + this.type + ')';
   }

   @Override
   public final int hashCode() {
      // Fields are folded in declaration order with multiplier 31, and the flag counts as 1231 or
      // 1237. idV2 is hashed directly while name goes through the helper, so equal objects give
      // equal hashes.
      return ((((DrawableUtils.hashWith(this.idV2.hashCode() * 31, 31, this.name) + this.value) * 31 + (this.isShow ? 1231 : 1237)) * 31 + this.randomMinValue) * 31 + this.randomMaxValue) * 31 + this.type;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof InteractiveHiddenVar)) {
         return false;
      } else {
         InteractiveHiddenVar hiddenVar = (InteractiveHiddenVar)other;
         // Fields are checked in declaration order, and the first mismatch returns false. The two
         // strings go through the shared equality helper; the numbers and the flag are compared by
         // value.
         if (!UtilsKt.areEqual(this.idV2, hiddenVar.idV2)) {
            return false;
         } else if (!UtilsKt.areEqual(this.name, hiddenVar.name)) {
            return false;
         } else if (this.value != hiddenVar.value) {
            return false;
         } else if (this.isShow != hiddenVar.isShow) {
            return false;
         } else if (this.randomMinValue != hiddenVar.randomMinValue) {
            return false;
         } else if (this.randomMaxValue != hiddenVar.randomMaxValue) {
            return false;
         } else {
            return this.type == hiddenVar.type;
         }
      }
   }
}
