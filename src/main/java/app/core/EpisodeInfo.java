/*
 * Describes one episode by bvid, cid, epId, title and cover URL, with equals and hashCode built
 * from those five. bvid, title and coverUrl are checked for null on construction. aid is mutable
 * and set outside the constructor.
 */
package app.core;

public final class EpisodeInfo {
   public final String bvid;
   public final long cid;
   public final long epId;
   public final String title;
   public final String coverUrl;
   /** The episode's own video (0 when unknown: it is played by bvid/cid). Not part of equals. */
   public long aid;

   public EpisodeInfo(long cid, long epId, String bvid, String title, String coverUrl) {
      UtilsKt.checkParameterIsNotNull("bvid", bvid);
      UtilsKt.checkParameterIsNotNull("title", title);
      UtilsKt.checkParameterIsNotNull("coverUrl", coverUrl);
      this.bvid = bvid;
      this.cid = cid;
      this.epId = epId;
      this.title = title;
      this.coverUrl = coverUrl;
   }

   @Override
   public final boolean equals(Object other) {
      if(this != other) {
         if(other instanceof EpisodeInfo) {
            EpisodeInfo episode = (EpisodeInfo)other;
            if(UtilsKt.areEqual(this.bvid, episode.bvid) && this.cid == episode.cid && this.epId == episode.epId && UtilsKt.areEqual(this.title, episode.title) && UtilsKt.areEqual(this.coverUrl, episode.coverUrl)) {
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
      int result = this.bvid.hashCode() * 31;
      long cid = this.cid;
      long epId = this.epId;
      // Each long is folded to an int by XOR of its high and low halves, the same as
      // Long.hashCode. The parts are then combined with multiplier 31 in the order bvid, cid,
      // epId, title, coverUrl. Leaving aid out keeps hashCode consistent with equals.
      int withTitle = ((((result + (int)(cid ^ cid >>> 32)) * 31 + (int)(epId ^ epId >>> 32)) * 31) + this.title.hashCode()) * 31;
      return this.coverUrl.hashCode() + withTitle;
   }

   @Override
   public final String toString() {
      // The text starts with "Episode(", not the class name.
      StringBuilder builder = new StringBuilder("Episode(bvid=").append(this.bvid).append(", cid=").append(this.cid);
      DrawableUtils.appendLong(builder, ", epId=", this.epId, ", title=");
      return builder.append(this.title).append(", coverUrl=").append(this.coverUrl).append(")").toString();
   }
}
