/*
 * Comparator whose sort key depends on kind: QualityDesc quality for 0, CommentGroup comment count
 * for 1, VideoItem viewAt for any other value.
 */
package app.core;

import java.util.Comparator;

public final class DescendingComparator implements Comparator {
   public final int kind;

   public DescendingComparator(int kind) {
      this.kind = kind;
   }

   @Override
   public final int compare(Object first, Object second) {
      switch(kind){
         case 0:
            // Second is passed before first, which reverses nullsFirstCompare's order; every
            // branch makes the same swap.
            return CommonUtils.nullsFirstCompare(((QualityDesc)second).quality, ((QualityDesc)first).quality);
         case 1:
            return CommonUtils.nullsFirstCompare(((CommentGroup)second).comments.size(), ((CommentGroup)first).comments.size());
      }
      return CommonUtils.nullsFirstCompare(((VideoItem)second).viewAt, ((VideoItem)first).viewAt);
   }
}
