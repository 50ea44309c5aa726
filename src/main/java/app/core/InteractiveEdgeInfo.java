/*
 * Value record for one edge: its id, title, cid, four lists (story, questions, hidden vars,
 * preload cids) and a leaf flag. Equality checks every field in order and hashing mixes all of
 * them. title and each list are used through direct equals and hashCode calls, so they must be
 * non-null.
 */
package app.core;

import java.util.ArrayList;

public final class InteractiveEdgeInfo {

   public final long edgeId;
   public final String title;
   public final long cid;
   public final ArrayList storyList;
   public final ArrayList questions;
   public final ArrayList hiddenVars;
   public final ArrayList preloadCids;
   public final boolean isLeaf;

   public InteractiveEdgeInfo(long edgeId, String title, long cid, ArrayList storyList, ArrayList questions, ArrayList hiddenVars, ArrayList preloadCids, boolean isLeaf) {
      this.edgeId = edgeId;
      this.title = title;
      this.cid = cid;
      this.storyList = storyList;
      this.questions = questions;
      this.hiddenVars = hiddenVars;
      this.preloadCids = preloadCids;
      this.isLeaf = isLeaf;
   }

   @Override
   public final boolean equals(Object other) {
      if(this == other) {
         return true;
      } else if(!(other instanceof InteractiveEdgeInfo)) {
         return false;
      } else {
         InteractiveEdgeInfo info = (InteractiveEdgeInfo)other;
         if(this.edgeId != info.edgeId) {
            return false;
         } else if(!this.title.equals(info.title)) {
            return false;
         } else if(this.cid != info.cid) {
            return false;
         } else if(!this.storyList.equals(info.storyList)) {
            return false;
         } else if(!this.questions.equals(info.questions)) {
            return false;
         } else if(!this.hiddenVars.equals(info.hiddenVars)) {
            return false;
         } else if(!this.preloadCids.equals(info.preloadCids)) {
            return false;
         } else {
            return this.isLeaf == info.isLeaf;
         }
      }
   }

   @Override
   public final int hashCode() {
      long edgeId = this.edgeId;
      // Both long ids are folded to ints by xoring their high and low halves before being mixed
      // with the 31 multiplier.
      int result = StringUtils.mixHash((int)(edgeId ^ edgeId >>> 32) * 31, 31, this.title);
      long cid = this.cid;
      // The cid is added before multiplying, then each list hash is added and the total multiplied
      // by 31 in turn.
      result = (this.storyList.hashCode() + (result + (int)(cid ^ cid >>> 32)) * 31) * 31;
      result = (this.questions.hashCode() + result) * 31;
      result = (this.hiddenVars.hashCode() + result) * 31;
      // The boolean contributes 1231 when true and 1237 when false, the same values
      // Boolean.hashCode uses.
      return (this.preloadCids.hashCode() + result) * 31 + (this.isLeaf ? 1231 : 1237);
   }

   @Override
   public final String toString() {
      // newBuilder and appendLong start the text with edgeId, title and cid; the lists and flag
      // are then appended in field order.
      StringBuilder builder = DrawableUtils.newBuilder("InteractiveEdgeInfo(edgeId=", this.edgeId, ", title=", this.title);
      DrawableUtils.appendLong(builder, ", cid=", this.cid, ", storyList=");
      return builder.append(this.storyList).append(", questions=").append(this.questions).append(", hiddenVars=").append(this.hiddenVars)
            .append(", preloadCids=").append(this.preloadCids).append(", isLeaf=").append(this.isLeaf).append(")").toString();
   }
}
