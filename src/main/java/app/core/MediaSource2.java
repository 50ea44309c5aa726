package app.core;

/**
 * Pairs a required label with an item supplier and an optional load-more transform. equals,
 * hashCode and toString all use the three fields.
 */
public final class MediaSource2 {
   public final ItemSource currentItems;
   public final String label;
   public final ValueTransform loadMore;

   public MediaSource2(String label, ItemSource currentItems, ValueTransform loadMore) {
      // Only label is null-checked. currentItems is still dereferenced in hashCode, so it must be
      // non-null for hashing.
      UtilsKt.checkParameterIsNotNull("label", label);
      this.label = label;
      this.currentItems = currentItems;
      this.loadMore = loadMore;
   }

   @Override
   public final boolean equals(Object other) {
      if(this != other) {
         if(other instanceof MediaSource2) {
            MediaSource2 source = (MediaSource2)other;
            if(UtilsKt.areEqual(this.label, source.label) && UtilsKt.areEqual(this.currentItems, source.currentItems) && UtilsKt.areEqual(this.loadMore, source.loadMore)) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   @Override
   public final int hashCode() {
      int result = this.label.hashCode() * 31;
      int withItems = (this.currentItems.hashCode() + result) * 31;
      ValueTransform loadMore = this.loadMore;
      // A null loadMore contributes 0, so two sources differing only by a null transform hash
      // alike.
      return withItems + (loadMore == null ? 0 : loadMore.hashCode());
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder();
      // The text starts with "Source(", not the class name.
      builder.append("Source(label=");
      builder.append(this.label);
      builder.append(", currentItems=");
      builder.append(this.currentItems);
      builder.append(", loadMore=");
      builder.append(this.loadMore);
      builder.append(")");
      return builder.toString();
   }
}
