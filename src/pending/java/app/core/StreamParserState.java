/*
 * Mutable parser state: current and previous sample headers, a 128-byte scratch buffer read
 * through a bit reader, per-id stream and track arrays, and timing fields. updateFlags latches
 * keyFrameSeen once a key frame appears.
 */
package app.core;

import android.util.SparseArray;

public final class StreamParserState {
   public boolean keyFrameSeen;
   public final boolean hasVideo;
   public byte[] buffer;
   public boolean hasPending;
   public final StreamSource source;
   public int frameType;
   public SampleInfo previousHeader;
   public boolean finished;
   public final boolean hasAudio;
   public boolean seekable;
   public long durationA;
   public long durationB;
   public long timestampA;
   public long timestampB;
   public final BitReader writer;
   public int sampleIndex;
   public SampleInfo currentHeader;
   public final SparseArray streams = new SparseArray<>();
   public final SparseArray tracks = new SparseArray<>();

   public StreamParserState(StreamSource source, boolean hasVideo, boolean hasAudio) {
      this.source = source;
      this.hasVideo = hasVideo;
      this.hasAudio = hasAudio;
      this.currentHeader = new SampleInfo();
      this.previousHeader = new SampleInfo();
      this.buffer = new byte[128];
      this.writer = new BitReader(this.buffer, 0, 0);
      this.hasPending = false;
      this.finished = false;
      // The previous header starts absent and invalid, so updateFlags finds no key slice until it
      // is filled in.
      this.previousHeader.present = false;
      this.previousHeader.valid = false;
   }

   public final void updateFlags() {
      boolean keySlice;
      if (this.hasVideo) {
         SampleInfo header = this.previousHeader;
         if (header.present) {
            keySlice = header.nalType == 7 || header.nalType == 2;
         } else {
            keySlice = false;
         }
      } else {
         keySlice = this.seekable;
      }

      int type = this.frameType;
      // OR-ing keeps the flag set once it is true. Frame type 5 counts on its own, while type 1
      // counts only when keySlice holds. For video, keySlice needs the previous header to carry
      // nal type 7 or 2; for streams without video, it follows seekable.
      this.keyFrameSeen = this.keyFrameSeen | (type == 5 || keySlice && type == 1);
   }
}
