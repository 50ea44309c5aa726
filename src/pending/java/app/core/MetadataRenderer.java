/*
 * Renderer for timed metadata. render pulls samples, decodes them into an EntryList, flattens
 * wrapped entries, and holds one pending list until playback reaches its time. A due list is
 * posted to the output looper's handler, or dispatched inline when there is none, and
 * dispatchMetadata then merges it into the player's metadata. onStreamChanged must supply a
 * decoder and offset before render can decode.
 */
package app.core;

import androidx.media3.common.Format;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

// Decodes metadata entries and dispatches them to the player.
public final class MetadataRenderer extends BaseRenderer implements Handler.Callback {
   /**
    * Null when no looper is given, in which case render dispatches on its own thread.
    */
   public final Handler handler;
   public final MediaHelper formatSupport;
   public final InputBuffer inputBuffer;
   public boolean inputEnded;
   /**
    * Stream offset subtracted from sample times; it holds the unset sentinel until onStreamChanged
    * runs and again after reset.
    */
   public long offsetUs;
   public boolean outputEnded;
   public final RendererHost player;
   /**
    * The decoded EntryList waiting for its presentation time, or null; while it is set, render
    * reads no new sample.
    */
   public EntryList pendingDecoder;
   public Preconditions decoder;
   public long subsampleOffsetUs;

   public MetadataRenderer(RendererHost output, Looper outputLooper) {
      super(5);
      this.player = output;
      Handler callbackHandler;
      if (outputLooper == null) {
         callbackHandler = null;
      } else {
         callbackHandler = new Handler(outputLooper, this);
      }

      this.handler = callbackHandler;
      this.formatSupport = MediaHelper.MARKER_15;
      this.inputBuffer = new InputBuffer();
      this.offsetUs = -9223372036854775807L;
   }

   // Unwraps nested metadata entries into the given list.
   public final void decodeWrappedMetadata(EntryList metadata, ArrayList entries) {
      int i = 0;

      // Depth first: an entry whose wrapped format is a metadata type is replaced by its decoded
      // contents, at any nesting depth, and any other entry is appended as is, so order is kept.
      for(int count = metadata.entries.length; i < count; ++i) {
         Format wrappedFormat = metadata.entries[i].getWrappedMetadataFormat();
         boolean wrapped = false;
         if (wrappedFormat != null) {
            MediaHelper decoderFactory = this.formatSupport;
            wrapped = decoderFactory.isMetadataMime(wrappedFormat);
         }

         if (wrapped) {
            // Each wrapped entry gets a new decoder, and the shared inputBuffer is cleared, sized,
            // filled and flipped for reading before decoding.
            Preconditions decoder = this.formatSupport.createDecoder(wrappedFormat);
            byte[] wrappedMetadataBytes = metadata.entries[i].getWrappedMetadataBytes();
            wrappedMetadataBytes.getClass();
            InputBuffer inputBuffer = this.inputBuffer;
            inputBuffer.clear();
            inputBuffer.ensureSpaceForWrite(wrappedMetadataBytes.length);
            inputBuffer.data.put(wrappedMetadataBytes);
            inputBuffer.flip();
            EntryList nested = decoder.decode(this.inputBuffer);
            if (nested != null) {
               this.decodeWrappedMetadata(nested, entries);
            }
         } else {
            entries.add(metadata.entries[i]);
         }
      }
   }

   /**
    * Both values must be set, or checkArgument fails. For example, position 5,000,000 with offset
    * 1,000,000 gives 4,000,000.
    */
   public final long toPresentationTimeUs(long positionUs) {
      Assertions.checkArgument(positionUs != -9223372036854775807L);
      Assertions.checkArgument(offsetUs != -9223372036854775807L);
      return positionUs - offsetUs;
   }

   public final void dispatchMetadata(EntryList metadata) {
      RendererHost output = this.player;
      ExoPlayer2 playerImpl = output.playerImpl;
      MediaMetadata2 playlistMetadata = playerImpl.playlistMetadata;
      ListenerSet listeners = playerImpl.listeners;
      playlistMetadata.getClass();
      // Seeded from the current playlist metadata, so each entry adds to what is already set.
      MediaInfoBuilder builder = new MediaInfoBuilder(playlistMetadata);

      for(int i = 0; i < metadata.entries.length; ++i) {
         MetadataEntry entry = metadata.entries[i];
         entry.populateMediaMetadata(builder);
      }

      MediaMetadata2 extraPlaylistMetadata = new MediaMetadata2(builder);
      playerImpl.playlistMetadata = extraPlaylistMetadata;
      MediaMetadata2 mediaMetadata = playerImpl.buildMediaMetadata();
      // The host event is queued only when the rebuilt media metadata differs, while the
      // raw-entries event is queued on every call; the flush happens after both are queued.
      if (!mediaMetadata.equals(playerImpl.mediaMetadata)) {
         playerImpl.mediaMetadata = mediaMetadata;
         listeners.queueEvent(14, new ForwardingAction(10, output));
      }

      listeners.queueEvent(28, new ForwardingAction(11, metadata));
      listeners.flushEvents();
   }

   @Override
   public final boolean handleMessage(Message message) {
      if (message.what == 1) {
         this.dispatchMetadata((EntryList)message.obj);
         return true;
      } else {
         throw new IllegalStateException();
      }
   }

   @Override
   public final String getName() {
      return "MetadataRenderer";
   }

   @Override
   public final boolean isEnded() {
      return this.outputEnded;
   }

   @Override
   public final boolean isReady() {
      return true;
   }

   @Override
   public final void onPositionReset(long positionUs, boolean joining) {
      // Dropping the pending list and both ended flags lets render read from the new position
      // instead of emitting stale metadata.
      this.pendingDecoder = null;
      this.inputEnded = false;
      this.outputEnded = false;
   }

   @Override
   public final void onStreamChanged(Format[] formats, long startPositionUs, long offsetUs) {
      Format format = formats[0];
      this.decoder = this.formatSupport.createDecoder(format);
      EntryList pending = this.pendingDecoder;
      if (pending != null) {
         long presentationTimeUs = pending.presentationTimeUs;
         // Rebases the pending time onto the new offset while keeping its absolute time: old
         // offset 1000, time 500 and new offset 3000 give 1000 + 500 - 3000 = -1500.
         long adjustedTimeUs = this.offsetUs + presentationTimeUs - offsetUs;
         if (presentationTimeUs != adjustedTimeUs) {
            pending = new EntryList(adjustedTimeUs, pending.entries);
         }

         this.pendingDecoder = pending;
      }

      this.offsetUs = offsetUs;
   }

   @Override
   public final void render(long positionUs, long elapsedRealtimeUs) {
      boolean shouldContinue = true;
      while (shouldContinue) {
         // A sample is read only when input remains and nothing is pending, so a decoded list is
         // never overwritten before it is dispatched.
         if (!this.inputEnded && this.pendingDecoder == null) {
            InputBuffer inputBuffer = this.inputBuffer;
            inputBuffer.clear();
            FormatHolder format = this.formatBuffer;
            format.clear();
            int result = this.readSource(format, inputBuffer, 0);
            // The -4 branch handles a filled buffer, the -5 branch only updates subsampleOffsetUs
            // from the new format, and any other result reads nothing on this pass.
            if (result == -4) {
               if (inputBuffer.isEndOfStream()) {
                  this.inputEnded = true;
               } else if (inputBuffer.timeUs >= this.lastResetPositionUs) {
                  inputBuffer.subsampleOffsetUs = this.subsampleOffsetUs;
                  inputBuffer.flip();
                  Preconditions decoder = this.decoder;
                  int keyFrameFlag = FingerprintRegistry.BUFFER_FLAG_KEY_FRAME;
                  EntryList decoded = decoder.decode(inputBuffer);
                  if (decoded != null) {
                     ArrayList entries = new ArrayList(decoded.entries.length);
                     this.decodeWrappedMetadata(decoded, entries);
                     if (!entries.isEmpty()) {
                        long presentationTimeUs = this.toPresentationTimeUs(inputBuffer.timeUs);
                        MetadataEntry[] entryArray = (MetadataEntry[])entries.toArray(new MetadataEntry[0]);
                        this.pendingDecoder = new EntryList(presentationTimeUs, entryArray);
                     }
                  }
               }
            } else if (result == -5) {
               Format streamFormat = (Format)format.format;
               streamFormat.getClass();
               this.subsampleOffsetUs = streamFormat.subsampleOffsetUs;
            }
         }

         EntryList pending = this.pendingDecoder;
         // Emits the pending list once its time is at or before the playback position, then loops
         // to read the next sample, so several due samples can go out in one render call.
         if (pending != null && pending.presentationTimeUs <= this.toPresentationTimeUs(positionUs)) {
            pending = this.pendingDecoder;
            Handler outputHandler = this.handler;
            if (outputHandler != null) {
               outputHandler.obtainMessage(1, pending).sendToTarget();
            } else {
               this.dispatchMetadata(pending);
            }

            this.pendingDecoder = null;
            shouldContinue = true;
         } else {
            shouldContinue = false;
         }

         // Output ends only after input has ended and the last pending list has been sent.
         if (this.inputEnded && this.pendingDecoder == null) {
            this.outputEnded = true;
         }
      }

   }

   @Override
   public final void reset() {
      this.pendingDecoder = null;
      // Clears the decoder and offset, so onStreamChanged must run again before render can decode.
      this.decoder = null;
      this.offsetUs = -9223372036854775807L;
   }

   @Override
   public final int supportsFormat(Format format) {
      MediaHelper decoderFactory = this.formatSupport;
      // Only metadata types are supported: cryptoType 0 gives support 4 and any other value gives
      // 2, and each is passed to combineFlags with the other three arguments set to 0.
      if (decoderFactory.isMetadataMime(format)) {
         int support;
         if (format.cryptoType == 0) {
            support = 4;
         } else {
            support = 2;
         }

         return UiHelper.combineFlags(support, 0, 0, 0);
      } else {
         return UiHelper.combineFlags(0, 0, 0, 0);
      }
   }
}
