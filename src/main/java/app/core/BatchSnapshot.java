/*
 * Value record bundling a video list, an optional fresh index, an optional app recommendation
 * index and a set of shown aids, compared and hashed over all four fields.
 */
package app.core;

import java.util.List;
import java.util.Set;

public final class BatchSnapshot {

   public final List videos;
   public final Integer freshIdx;
   public final Long appRecommendIdx;
   public final Set shownAids;

   public BatchSnapshot(List videos, Integer freshIdx, Long appRecommendIdx, Set shownAids) {
      this.videos = videos;
      this.freshIdx = freshIdx;
      this.appRecommendIdx = appRecommendIdx;
      this.shownAids = shownAids;
   }

   @Override
   public final boolean equals(Object other) {
      if(this == other) {
         return true;
      } else if(!(other instanceof BatchSnapshot)) {
         return false;
      } else {
         BatchSnapshot snapshot = (BatchSnapshot)other;
         if(!UtilsKt.areEqual(this.videos, snapshot.videos)) {
            return false;
         } else if(!UtilsKt.areEqual(this.freshIdx, snapshot.freshIdx)) {
            return false;
         } else if(!UtilsKt.areEqual(this.appRecommendIdx, snapshot.appRecommendIdx)) {
            return false;
         } else {
            return UtilsKt.areEqual(this.shownAids, snapshot.shownAids);
         }
      }
   }

   @Override
   public final int hashCode() {
      // videos and shownAids are dereferenced directly, so both must be non-null for hashing,
      // while the two boxed indexes each contribute 0 when null.
      int result = this.videos.hashCode();
      Integer freshIdx = this.freshIdx;
      int recommendHash = 0;
      int freshHash;
      if(freshIdx == null) {
         freshHash = 0;
      } else {
         freshHash = freshIdx.hashCode();
      }

      // Combined as ((videos * 31 + fresh) * 31 + recommend) * 31 + shownAids, so with every part
      // equal to 1 the result is ((31 + 1) * 31 + 1) * 31 + 1 = 30784.
      result = (result * 31 + freshHash) * 31;
      Long appRecommendIdx = this.appRecommendIdx;
      if(appRecommendIdx != null) {
         recommendHash = appRecommendIdx.hashCode();
      }

      return (result + recommendHash) * 31 + this.shownAids.hashCode();
   }

   @Override
   public final String toString() {
      return "BatchSnapshot(videos=" + this.videos + ", freshIdx=" + this.freshIdx + ", appRecommendIdx=" + this.appRecommendIdx + ", shownAids=" + this.shownAids + ")";
   }
}
