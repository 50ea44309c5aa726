/*
 * Mutable builder of media metadata fields, started empty or filled from a MediaMetadata2. The
 * copying constructor takes 23 of the fields, leaving userRating, overallRating, extras and
 * playableType null. setPayload sets artwork data together with its type, so those two fields
 * change as a pair.
 */
package app.core;

public final class MediaInfoBuilder {
   public CharSequence title;
   public CharSequence artist;
   public CharSequence albumTitle;
   public CharSequence albumArtist;
   public CharSequence displayTitle;
   public byte[] artworkData;
   public Integer artworkDataType;
   public Integer trackNumber;
   public Integer totalTrackCount;
   public Integer folderType;
   public Boolean isBrowsable;
   public Integer releaseYear;
   public Integer recordingYear;
   public Integer recordingMonth;
   public Integer recordingDay;
   public Integer writerCount;
   public Integer composerCount;
   public CharSequence writer;
   public CharSequence composer;
   public CharSequence conductor;
   public CharSequence subtitle;
   public CharSequence description;
   public Integer mediaType;
   public CharSequence userRating;
   public CharSequence overallRating;
   public CharSequence extras;
   public Integer playableType;

   public MediaInfoBuilder() {
   }

   public MediaInfoBuilder(MediaMetadata2 metadata) {
      this.title = metadata.title;
      this.artist = metadata.artist;
      this.albumTitle = metadata.albumTitle;
      this.albumArtist = metadata.albumArtist;
      this.displayTitle = metadata.displayTitle;
      // Stores the same array reference, unlike setPayload, which clones its input.
      this.artworkData = metadata.artworkData;
      this.artworkDataType = metadata.artworkDataType;
      this.trackNumber = metadata.trackNumber;
      this.totalTrackCount = metadata.totalTrackCount;
      this.folderType = metadata.folderType;
      this.isBrowsable = metadata.isBrowsable;
      this.releaseYear = metadata.releaseYear;
      this.recordingYear = metadata.recordingYear;
      this.recordingMonth = metadata.recordingMonth;
      this.recordingDay = metadata.recordingDay;
      this.writerCount = metadata.writerCount;
      this.composerCount = metadata.composerCount;
      this.writer = metadata.writer;
      this.composer = metadata.composer;
      this.conductor = metadata.conductor;
      this.subtitle = metadata.subtitle;
      this.description = metadata.description;
      this.mediaType = metadata.mediaType;
   }

   // Existing artwork of type 3 is only replaced by new artwork of type 3.
   public final void setPayload(int type, byte[] data) {
      // Writes when there is no artwork yet, when the new type is 3, or when the stored type is
      // not 3. So stored type 4 with new type 5 is replaced, while stored type 3 with new type 5
      // is kept. Cloning keeps later edits to the caller's array out of the builder; a null data
      // array throws NullPointerException only on this path.
      if (this.artworkData == null || type == 3 || !MediaUtil.areEqual(this.artworkDataType, 3)) {
         this.artworkData = data.clone();
         this.artworkDataType = type;
      }
   }
}
