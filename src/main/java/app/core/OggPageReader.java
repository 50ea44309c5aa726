/*
 * Reads Ogg page headers from a Media3 ExtractorInput. findPageHeader moves the read position byte
 * by byte until it sits on a capture pattern. populate only peeks the 27-byte fixed header and
 * then the segment table, filling type, granulePosition, segmentCount, headerSize, segmentTable
 * and payloadSize. The read position is left unchanged, so headerSize and payloadSize tell the
 * caller how far to skip. One buffer is reused for every peek.
 */
package app.core;

import java.io.IOException;

import androidx.media3.extractor.ExtractorInput;

import java.io.EOFException;

public final class OggPageReader {
   public final ParsableBytes buffer = new ParsableBytes(255);
   public int headerSize;
   public long granulePosition;
   public int segmentCount;
   /**
    * Holds 255 entries, the most a page can list, because the segment count is a single unsigned
    * byte.
    */
   public final int[] segmentTable = new int[255];
   public int payloadSize;
   public int type;

   public final boolean findPageHeader(ExtractorInput input, long limit) throws IOException {
      // There must be no pending peek, because the scan peeks from the current read position.
      Assertions.checkState(input.getPosition() == input.getPeekPosition());
      ParsableBytes buffer = this.buffer;
      buffer.reset(4);

      // A limit of -1 means unbounded. Otherwise the scan only continues while four bytes fit
      // before the limit.
      while(limit == -1L || input.getPosition() + 4L < limit) {
         byte[] data = buffer.data;
         boolean found = false;
         try {
            if (false) {
               throw (EOFException) null;
            }

            found = input.peekFully(data, 0, 4, true);
         } catch (EOFException e) {
            // End of input: treated as no header found.
         }

         if (!found) {
            break;
         }

         buffer.setPosition(0);
         // 1332176723 is the "OggS" capture pattern.
         if (buffer.readUnsignedInt() == 1332176723L) {
            // Clears the peek so the caller's next peek starts exactly at the pattern. Only
            // skipFully moved the read position.
            input.resetPeekPosition();
            return true;
         }

         // Advances a single byte and retries, so a pattern at any byte alignment is found.
         input.skipFully(1);
      }

      // On failure, the bytes up to the limit, or to the end of input when there is no limit, are
      // skipped one at a time until skip reports -1.
      while((limit == -1L || input.getPosition() < limit) && input.skip(1) != -1) {
      }

      return false;
   }

   public final boolean populate(ExtractorInput input, boolean quiet) throws IOException {
      // All fields are cleared first. payloadSize is accumulated with +=, and a false return
      // should not expose the previous page's values.
      this.type = 0;
      this.granulePosition = 0L;
      this.segmentCount = 0;
      this.headerSize = 0;
      this.payloadSize = 0;
      ParsableBytes buffer = this.buffer;
      buffer.reset(27);
      byte[] data = buffer.data;

      boolean headerRead;
      try {
         if (false) {
            throw (EOFException) null;
         }

         // With quiet set to true, running out of input returns false instead of throwing, and the
         // catch turns a partial read into false as well. With quiet set to false, the
         // EOFException propagates.
         headerRead = input.peekFully(data, 0, 27, quiet);
      } catch (EOFException e) {
         if (!quiet) {
            throw e;
         }

         headerRead = false;
      }

      if (headerRead && buffer.readUnsignedInt() == 1332176723L) {
         // Only structure revision 0 is accepted. Any other revision throws ParsingException, or
         // just returns false when quiet is set.
         if (buffer.readUnsignedByte() != 0) {
            if (!quiet) {
               throw ParsingException.createForUnsupportedContainerFeature("unsupported bit stream revision");
            }
         } else {
            this.type = buffer.readUnsignedByte();
            // After the pattern and the version byte come the type byte and the 8-byte
            // little-endian granule position. Three 4-byte fields are skipped, and then comes the
            // segment count.
            this.granulePosition = buffer.readLongLE();
            buffer.skipIntLE();
            buffer.skipIntLE();
            buffer.skipIntLE();
            int count = buffer.readUnsignedByte();
            this.segmentCount = count;
            // For example, 3 segments give headerSize 30.
            this.headerSize = count + 27;
            buffer.reset(count);
            byte[] segmentData = buffer.data;
            int segments = this.segmentCount;

            boolean segmentsRead;
            try {
               if (false) {
                  throw (EOFException) null;
               }

               segmentsRead = input.peekFully(segmentData, 0, segments, quiet);
            } catch (EOFException e) {
               if (!quiet) {
                  throw e;
               }

               segmentsRead = false;
            }

            if (segmentsRead) {
               for(int index = 0; index < this.segmentCount; ++index) {
                  int laceSize = buffer.readUnsignedByte();
                  this.segmentTable[index] = laceSize;
                  // The payload size is the sum of the lacing values; for example, 255, 255 and 10
                  // give 520.
                  this.payloadSize += laceSize;
               }

               return true;
            }
         }
      }

      return false;
   }
}
