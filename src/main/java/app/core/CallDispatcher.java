/*
 * One class serves several unrelated jobs, chosen by the constructor and recorded in kind. The
 * four Object fields loadingModels, state, entries and slot hold different types for each job, and
 * each method casts them to the types its own job expects, so a method must only be called on an
 * instance built for that job. The EncodingResult constructor builds a registry of class bindings
 * whose factories produce loaders. Kind 5 decodes bitmap subtitle segments into image cues, kind 3
 * forwards a child media source's load events after translating period ids and media times, and
 * kind 4 keeps call queues. The default kinds pick cache keys by a random choice weighted by
 * height, skipping keys that are excluded for a time, and the remaining constructors only fill the
 * fields.
 */
package app.core;

import android.content.ContentResolver;

import androidx.media3.exoplayer.source.TrackGroupArray;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.Pair;
import androidx.media3.common.text.Cue;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.Inflater;

public final class CallDispatcher implements LoadEventListener, SampleDecoder {
   public static final MediaHelper2 DEFAULT_POOL = new MediaHelper2(16);
   /**
    * Returned by buildLoader when no loader was built only because every binding it skipped was
    * already being built further up the call stack.
    */
   public static final ObjectPool EMPTY_LOADER = new ObjectPool(2);
   /**
    * Records which constructor built the instance; toString branches on it. The values 0, 1, 3 and
    * 6 are fixed by their constructors, while the int constructor stores whatever it is given.
    */
   public final int kind;
   /**
    * Per job: bindings currently being built (registry), bitmap pool (kind 1), DRM event
    * dispatcher (kind 3), running deque (kind 4), SubtitleState (kind 5), a boolean array (kind
    * 6), horizontal ScrollState (kind 7), selection cache (default).
    */
   public Object loadingModels;
   /**
    * Per job: EncodingResult (registry), ContentResolver (kind 1), CompositeSourceBase (kind 3),
    * in-flight deque (kind 4), lazily created Inflater (kind 5), a second boolean array (kind 6),
    * vertical ScrollState (kind 7), Random (default).
    */
   public Object state;
   /**
    * Per job: binding list (registry), connection list (kind 1), child id (kind 3), thread pool
    * made by ensureExecutor and null until then (kind 4), input buffer (kind 5), TrackGroupArray
    * (kind 6), vertical ScrollState (kind 7), path exclusion map (default).
    */
   public Object entries;
   /**
    * Per job: DEFAULT_POOL (registry), ThumbnailSource (kind 1), current load event dispatcher
    * (kind 3), ready deque (kind 4), decoded buffer (kind 5), prescient flags (kind 6), horizontal
    * ScrollState (kind 7), width exclusion map (default).
    */
   public Object slot;

   static {
      new MediaHelper2(0);
   }

   /**
    * Registry job: the binding list starts empty and is filled by register, and the EncodingResult
    * is handed to every MultiLoader that buildLoader creates.
    */
   public CallDispatcher(EncodingResult encodingResult) {
      this.kind = 0;
      this.entries = new ArrayList();
      this.loadingModels = new HashSet();
      this.state = encodingResult;
      this.slot = DEFAULT_POOL;
   }

   /**
    * Drops every entry whose Long value is at or before deadline, so a value equal to deadline
    * counts as expired: with deadline 1000, entries holding 999 and 1000 go and 1001 stays.
    */
   public static void removeExpired(long deadline, HashMap expiredMap) {
      ArrayList expiredKeys = new ArrayList();

      for(Map.Entry entry : (Set<Map.Entry>)expiredMap.entrySet()) {
         if ((Long)entry.getValue() <= deadline) {
            expiredKeys.add(entry.getKey());
         }
      }

      // Keys are removed in a second pass because removing from a HashMap while a for-each loop
      // walks its entrySet throws ConcurrentModificationException.
      for(int index = 0; index < expiredKeys.size(); ++index) {
         expiredMap.remove(expiredKeys.get(index));
      }
   }

   /**
    * Each forwarded event takes two steps. updateCaches maps the child's window and period to the
    * composite's and returns false to drop the event when the period has no mapping; then the
    * refreshed dispatcher in slot receives the event, with times mapped by adjustTimes.
    */
   @Override
   public void onLoadStarted(int windowIndex, ItemEntry periodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
      if (this.updateCaches(windowIndex, periodId)) {
         ((MediaSourceEventDispatcher)this.slot).dispatchLoadStarted(loadEventInfo, this.adjustTimes(mediaLoadData, periodId));
      }
   }

   /**
    * The error and the cancel flag pass through unchanged; only the window, the period and the
    * media times are translated.
    */
   @Override
   public void onLoadError(int windowIndex, ItemEntry periodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
      if (this.updateCaches(windowIndex, periodId)) {
         ((MediaSourceEventDispatcher)this.slot).dispatchLoadError(loadEventInfo, this.adjustTimes(mediaLoadData, periodId), error, wasCanceled);
      }
   }

   /**
    * Same forwarding steps as onLoadStarted, for a completed load.
    */
   @Override
   public void onLoadCompleted(int windowIndex, ItemEntry periodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
      if (this.updateCaches(windowIndex, periodId)) {
         ((MediaSourceEventDispatcher)this.slot).dispatchLoadCompleted(loadEventInfo, this.adjustTimes(mediaLoadData, periodId));
      }
   }

   /**
    * Appends at the end, so registration order is the order in which buildLoader, getLoaders and
    * getDataClasses visit bindings. A duplicate registration is kept as a second entry.
    */
   public synchronized void register(Class<?> modelClass, Class<?> dataClass, MediaSourceFactory factory) {
      ClassBinding binding = new ClassBinding(modelClass, dataClass, factory);
      ArrayList bindings = (ArrayList)this.entries;
      bindings.add(bindings.size(), binding);
   }

   /**
    * Kind 5 only. Parses a run of segments, each a one-byte type and a two-byte length followed by
    * its payload. Palette, bitmap and placement build up in the SubtitleState, each end segment
    * may emit an image cue, and all cues from one call reach consumer in one TimedCues.
    */
   @Override
   public void decode(byte[] data, int offset, int length, UnsetPosition outputOptions, TagMatcher consumer) {
      SubtitleState subtitleState = (SubtitleState)this.loadingModels;
      ParsableBytes inputBuffer = (ParsableBytes)this.entries;

      // Setting the limit to offset + length and then the position to offset confines every read
      // to the slice data[offset, offset + length).
      inputBuffer.resetData(offset + length, data);
      inputBuffer.setPosition(offset);

      ParsableBytes decodedBuffer = (ParsableBytes)this.slot;
      // 0x78 marks a zlib stream, which is inflated before parsing
      if (inputBuffer.bytesLeft() > 0 && (inputBuffer.data[inputBuffer.position] & 255) == 120) {
         // The Inflater is created on first use and kept in state for later calls.
         if ((Inflater)this.state == null) {
            this.state = new Inflater();
         }

         // When inflation does not succeed, the original bytes stay in inputBuffer and are parsed
         // as they are.
         if (Util.inflate(inputBuffer, decodedBuffer, (Inflater)this.state)) {
            byte[] decodedData = decodedBuffer.data;
            // The decoded bytes up to the decoded buffer's limit replace the input, so parsing
            // runs on the inflated stream.
            inputBuffer.resetData(decodedBuffer.limit, decodedData);
         }
      }

      // State left from an earlier call is cleared before parsing, so a palette or bitmap fragment
      // never carries across calls.
      subtitleState.planeWidth = 0;
      int[] clut = subtitleState.colors;
      ParsableBytes pixelBuffer = subtitleState.bitmapData;
      subtitleState.planeHeight = 0;
      subtitleState.bitmapX = 0;
      subtitleState.bitmapY = 0;
      subtitleState.bitmapWidth = 0;
      subtitleState.bitmapHeight = 0;
      pixelBuffer.reset(0);
      subtitleState.colorsSet = false;

      ArrayList imageCues = new ArrayList();

      // Three bytes are the smallest segment header; if fewer are left, the loop ends.
      while(inputBuffer.bytesLeft() >= 3) {
         int segmentEnd = inputBuffer.limit;
         int segmentType = inputBuffer.readUnsignedByte();
         int segmentLength = inputBuffer.readUnsignedShort();
         int nextPosition = inputBuffer.position + segmentLength;

         Cue imageCue;

         // A segment that claims more bytes than remain moves the position to the limit, which
         // ends the loop and discards that truncated segment.
         if (nextPosition > segmentEnd) {
            inputBuffer.setPosition(segmentEnd);
            imageCue = null;
         } else {
            // Type 128 closes a display set and may emit a cue; types 20, 21 and 22 only store
            // state, and other types are passed over.
            if (segmentType != 128) {
               switch (segmentType) {
                  case 20: {
                     // A palette payload is two leading bytes plus five-byte entries, so its
                     // length must leave remainder 2 when divided by 5; a length of 12 gives 12 /
                     // 5 = 2 entries after the 2 skipped bytes.
                     if (segmentLength % 5 != 2) {
                        break;
                     }

                     inputBuffer.skipBytes(2);
                     // Clearing first makes every index the segment leaves out a transparent zero.
                     Arrays.fill(clut, 0);
                     int entryCount = segmentLength / 5;

                     for(int idx = 0; idx < entryCount; ++idx) {
                        // Each entry is index, Y, Cr, Cb and alpha, one byte each.
                        int index = inputBuffer.readUnsignedByte();
                        int y = inputBuffer.readUnsignedByte();
                        int cr = inputBuffer.readUnsignedByte();
                        int cb = inputBuffer.readUnsignedByte();
                        int alpha = inputBuffer.readUnsignedByte();
                        double yDouble = (double)y;
                        double crDouble = (double)(cr - 128);
                        double cbDouble = (double)(cb - 128);
                        // YCbCr to RGB with chroma centred on 128: Y 100, Cr 200, Cb 128 gives r =
                        // 100 + 1.402 * 72 = 200 after truncation, g = 100 - 0.71414 * 72 = 48 and
                        // b = 100.
                        int r = (int)(1.402 * crDouble + yDouble);
                        int g = (int)(yDouble - 0.34414 * cbDouble - crDouble * 0.71414);
                        int b = (int)(cbDouble * 1.772 + yDouble);
                        // Each channel is clamped to 0..255 because the conversion can overshoot,
                        // then packed as ARGB with alpha in the top byte.
                        clut[index] = UtilsKt.coerceInInt(r, 0, 255) << 16 | alpha << 24 | UtilsKt.coerceInInt(g, 0, 255) << 8 | UtilsKt.coerceInInt(b, 0, 255);
                     }

                     subtitleState.colorsSet = true;
                     break;
                  }
                  case 21: {
                     // The payload must at least hold the three skipped bytes plus the flag byte.
                     if (segmentLength < 4) {
                        break;
                     }

                     inputBuffer.skipBytes(3);
                     // Bit 128 of the flag byte marks a segment that opens a bitmap with a length
                     // and size header; segments without it append more pixel data to the same
                     // buffer.
                     boolean hasBitmap = (inputBuffer.readUnsignedByte() & 128) != 0;
                     int remaining = segmentLength - 4;
                     if (hasBitmap) {
                        if (remaining < 7) {
                           break;
                        }

                        // The 24-bit length counts the four bytes of width and height. That gives
                        // the buffer size bitmapLength - 4, and 11 header bytes (4 + 3 + 4) are
                        // taken from the segment length.
                        int bitmapLength = inputBuffer.readUnsignedInt24();
                        if (bitmapLength < 4) {
                           break;
                        }

                        subtitleState.bitmapWidth = inputBuffer.readUnsignedShort();
                        subtitleState.bitmapHeight = inputBuffer.readUnsignedShort();
                        pixelBuffer.reset(bitmapLength - 4);
                        remaining = segmentLength - 11;
                     }

                     int position = pixelBuffer.position;
                     int limit = pixelBuffer.limit;
                     if (position < limit && remaining > 0) {
                        // At most the space left in the pixel buffer is copied; any bytes beyond
                        // it are passed over by the jump to nextPosition.
                        int bytesToRead = Math.min(remaining, limit - position);
                        inputBuffer.readBytes(pixelBuffer.data, position, bytesToRead);
                        pixelBuffer.setPosition(position + bytesToRead);
                     }

                     break;
                  }
                  case 22:
                     // 19 bytes cover the fields read here: 2 + 2 for the plane size, 11 skipped,
                     // then 2 + 2 for the bitmap position.
                     if (segmentLength < 19) {
                        break;
                     }

                     subtitleState.planeWidth = inputBuffer.readUnsignedShort();
                     subtitleState.planeHeight = inputBuffer.readUnsignedShort();
                     inputBuffer.skipBytes(11);
                     subtitleState.bitmapX = inputBuffer.readUnsignedShort();
                     subtitleState.bitmapY = inputBuffer.readUnsignedShort();
                     break;
                  default:
                     break;
               }
               imageCue = null;
            } else {
               int bitmapLimit;
               // A cue needs non-zero plane and bitmap sizes, a pixel buffer filled exactly to its
               // limit, and a palette. If any is missing, no cue is produced, but the state is
               // still cleared below.
               if (subtitleState.planeWidth == 0 || subtitleState.planeHeight == 0 || subtitleState.bitmapWidth == 0 || subtitleState.bitmapHeight == 0 || (bitmapLimit = pixelBuffer.limit) == 0 || pixelBuffer.position != bitmapLimit || !subtitleState.colorsSet) {
                  imageCue = null;
               } else {
                  // Rewinds so the run-length data is read from the start of the buffer.
                  pixelBuffer.setPosition(0);
                  int pixelCount = subtitleState.bitmapWidth * subtitleState.bitmapHeight;
                  int[] colors = new int[pixelCount];
                  int x = 0;

                  // Run-length decoding of palette indices into ARGB pixels
                  while (x < pixelCount) {
                     int colorIndex = pixelBuffer.readUnsignedByte();
                     int next;
                     // A non-zero byte is one pixel of that palette index.
                     if (colorIndex != 0) {
                        next = x + 1;
                        colors[x] = clut[colorIndex];
                     } else {
                        // After a zero byte, a switch byte of 0 writes no pixels. Otherwise bit 64
                        // selects a 14-bit run length completed by the next byte, and bit 128
                        // means a palette index follows, else the run uses index 0. For example,
                        // 0x00, 0x8A, 0x03 gives 138 & 63 = 10 pixels of clut[3].
                        int switchBits = pixelBuffer.readUnsignedByte();
                        if (switchBits == 0) {
                           continue;
                        }

                        int runLength = (switchBits & 64) == 0 ? switchBits & 63 : (switchBits & 63) << 8 | pixelBuffer.readUnsignedByte();
                        int runColor = (switchBits & 128) == 0 ? clut[0] : clut[pixelBuffer.readUnsignedByte()];
                        // Runs are clipped at pixelCount, so a long final run cannot write past
                        // the array.
                        next = Math.min(runLength + x, pixelCount);
                        Arrays.fill(colors, x, next, runColor);
                     }

                     x = next;
                  }

                  Bitmap bitmap = Bitmap.createBitmap(colors, subtitleState.bitmapWidth, subtitleState.bitmapHeight, Bitmap.Config.ARGB_8888);
                  float horizontalPosition = (float)subtitleState.bitmapX;
                  float horizontalResolution = (float)subtitleState.planeWidth;
                  float verticalPosition = (float)subtitleState.bitmapY;
                  float verticalResolution = (float)subtitleState.planeHeight;
                  float bitmapWidth = (float)subtitleState.bitmapWidth;
                  float bitmapHeight = (float)subtitleState.bitmapHeight;
                  // Position and size are fractions of the plane: bitmapX 480 on a plane 1920 wide
                  // gives 0.25.
                  // A bitmap cue placed by fractions of the plane, line and position anchored at
                  // their start.
                  imageCue = new Cue.Builder().setBitmap(bitmap).setPosition(horizontalPosition / horizontalResolution).setPositionAnchor(0).setLine(verticalPosition / verticalResolution, 0).setLineAnchor(0).setSize(bitmapWidth / horizontalResolution).setBitmapHeight(bitmapHeight / verticalResolution).build();
               }

               // The state is cleared after every end segment, so the next display set must send
               // its own palette, bitmap and placement.
               subtitleState.planeWidth = 0;
               subtitleState.planeHeight = 0;
               subtitleState.bitmapX = 0;
               subtitleState.bitmapY = 0;
               subtitleState.bitmapWidth = 0;
               subtitleState.bitmapHeight = 0;
               pixelBuffer.reset(0);
               subtitleState.colorsSet = false;
            }

            // Resumes at the segment's declared end whatever the case consumed, so unread payload
            // bytes never shift the next header.
            inputBuffer.setPosition(nextPosition);
         }

         if (imageCue != null) {
            imageCues.add(imageCue);
         }
      }

      // The cue list may be empty; both time arguments are Long.MIN_VALUE + 1.
      consumer.accept(new TimedCues(imageCues, -9223372036854775807L, -9223372036854775807L));
   }

   @Override
   public DecodedBuffer decodeBuffer(byte[] data, int offset, int length) {
      // Copies the slice data[offset, offset + length) into a new array before passing it, with
      // this decoder, to UiHelper.decodeBytes.
      return UiHelper.decodeBytes(this, Arrays.copyOfRange(data, offset, offset + length), length);
   }

   @Override
   public int getBufferedCount() {
      return 2;
   }

   /**
    * First purges expired exclusions from both maps against SystemClock.elapsedRealtime(), which
    * counts from boot and ignores wall-clock changes, so expiry values must use that clock. It
    * then keeps, in order, each candidate whose path and width are both still not excluded.
    */
   public ArrayList filterAvailable(List<CacheKey2> candidates) {
      long currentTime = SystemClock.elapsedRealtime();
      HashMap excludedByPath = (HashMap)this.entries;
      removeExpired(currentTime, excludedByPath);
      HashMap excludedByWidth = (HashMap)this.slot;
      removeExpired(currentTime, excludedByWidth);
      ArrayList result = new ArrayList();

      for(int index = 0; index < candidates.size(); ++index) {
         CacheKey2 candidate = candidates.get(index);
         if (!excludedByPath.containsKey(candidate.path) && !excludedByWidth.containsKey(candidate.width)) {
            result.add(candidate);
         }
      }

      return result;
   }

   /**
    * Builds one loader from every binding whose source class accepts modelClass and whose target
    * class accepts dataClass, in registration order. Several loaders are wrapped in a MultiLoader,
    * one is returned as it is, and none gives EMPTY_LOADER if a binding was skipped or
    * NoLoaderAvailableException otherwise.
    */
   public synchronized ResourceDecoder2 buildLoader(Class<?> modelClass, Class<?> dataClass) {
      try {
         ArrayList loaders = new ArrayList();
         ArrayList bindings = (ArrayList)this.entries;
         int size = bindings.size();
         boolean skippedLoading = false;
         int index = 0;

         while(index < size) {
            ClassBinding classBinding = (ClassBinding)bindings.get(index);
            ++index;
            // A binding in loadingModels is being built further up this thread's stack. Because
            // synchronized is reentrant, a factory that calls back here during build would
            // otherwise recurse on it; skippedLoading is set even when the skipped binding would
            // not have matched.
            if (((HashSet)this.loadingModels).contains(classBinding)) {
               skippedLoading = true;
               continue;
            }

            if (classBinding.sourceClass.isAssignableFrom(modelClass) && classBinding.targetClass.isAssignableFrom(dataClass)) {
               ((HashSet)this.loadingModels).add(classBinding);
               // The binding is marked before build and unmarked after it, so the mark lasts
               // exactly as long as its factory runs.
               loaders.add(classBinding.factory.build(this));
               ((HashSet)this.loadingModels).remove(classBinding);
            }
         }

         if (loaders.size() > 1) {
            EncodingResult encodingResult = (EncodingResult)this.state;
            return new MultiLoader(loaders, encodingResult, 2);
         }

         if (loaders.size() == 1) {
            return (ResourceDecoder2)loaders.get(0);
         }

         if (!skippedLoading) {
            throw new NoLoaderAvailableException("Failed to find any ModelLoaders for model: " + modelClass + " and data: " + dataClass);
         }

         return EMPTY_LOADER;
      } catch (Throwable e) {
         ((HashSet)this.loadingModels).clear();
         throw e;
      }
   }

   /**
    * Like buildLoader, but matches on the model class alone and returns the built loaders as a
    * list, empty when nothing matches, without wrapping or throwing.
    */
   public synchronized ArrayList getLoaders(Class<?> modelClass) {
      try {
         ArrayList loaders = new ArrayList();
         ArrayList bindings = (ArrayList)this.entries;
         int size = bindings.size();
         int index = 0;

         while(index < size) {
            ClassBinding classBinding = (ClassBinding)bindings.get(index);
            ++index;
            if (((HashSet)this.loadingModels).contains(classBinding) || !classBinding.sourceClass.isAssignableFrom(modelClass)) {
               continue;
            }

            ((HashSet)this.loadingModels).add(classBinding);
            loaders.add(classBinding.factory.build(this));
            ((HashSet)this.loadingModels).remove(classBinding);
         }

         return loaders;
      } catch (Throwable e) {
         ((HashSet)this.loadingModels).clear();
         throw e;
      }
   }

   /**
    * Adds straight to the in-flight deque in state with no limit check; finished removes the call
    * again.
    */
   public synchronized void enqueue(HttpCall call) {
      ((ArrayDeque)this.state).add(call);
   }

   /**
    * Creates the pool once and keeps it in entries. It has no core threads and no practical thread
    * cap, idle threads end after 60 seconds, and the SynchronousQueue hands each task straight to
    * a thread instead of queuing it.
    */
   public synchronized void ensureExecutor() {
      if (this.entries == null) {
         TimeUnit unit = TimeUnit.SECONDS;
         SynchronousQueue syncQueue = new SynchronousQueue();
         
         java.util.concurrent.ThreadFactory factory = runnable -> new Thread(runnable, "OkHttp Dispatcher");
         this.entries = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, unit, syncQueue, factory);
      }
   }

   /**
    * Removal happens under the lock, and a call that is not in state, such as one finished twice,
    * raises AssertionError. promoteCalls runs after the lock is released and takes the lock again
    * itself.
    */
   public void finished(HttpCall call) {
      ArrayDeque deque = (ArrayDeque)this.state;
      synchronized(this) {
         if (!deque.remove(call)) {
            throw new AssertionError("Call wasn't in-flight!");
         }
      }

      this.promoteCalls();
   }

   /**
    * Returns the distinct target classes of bindings whose source class accepts modelClass, in
    * registration order; the contains check drops repeats.
    */
   public synchronized ArrayList getDataClasses(Class<?> modelClass) {
      ArrayList result = new ArrayList();
      ArrayList bindings = (ArrayList)this.entries;
      int size = bindings.size();
      int index = 0;

      while(index < size) {
         ClassBinding binding = (ClassBinding)bindings.get(index);
         ++index;
         if (!result.contains(binding.targetClass) && binding.sourceClass.isAssignableFrom(modelClass)) {
            result.add(binding.targetClass);
         }
      }

      return result;
   }

   /**
    * Translates a child event's period id through the composite source and returns false when that
    * gives null, so the caller drops the event. A null period id stays null and always passes.
    */
   public boolean updateCaches(int windowIndex, ItemEntry periodId) {
      Object childId = this.entries;
      CompositeSourceBase source = (CompositeSourceBase)this.state;
      ItemEntry resolvedPeriodId;
      if (periodId != null) {
         resolvedPeriodId = source.translateId(childId, periodId);
         if (resolvedPeriodId == null) {
            return false;
         }
      } else {
         resolvedPeriodId = null;
      }

      // The window index is mapped as well. The cached dispatcher is replaced only when its window
      // index or its stored period (field handler) differs from the new pair, so repeated events
      // for one period reuse the same dispatcher.
      int adjustedWindowIndex = source.getWindowIndex(windowIndex, childId);
      MediaSourceEventDispatcher mediaSourceEventDispatcher2 = (MediaSourceEventDispatcher)this.slot;
      if (mediaSourceEventDispatcher2.windowIndex != adjustedWindowIndex || !UtilsKt.areEqual(mediaSourceEventDispatcher2.handler, resolvedPeriodId)) {
         MediaSourceEventDispatcher eventDispatcher = source.eventDispatcher;
         this.slot = new MediaSourceEventDispatcher(eventDispatcher.listeners, adjustedWindowIndex, resolvedPeriodId);
      }

      // The DRM dispatcher in loadingModels is refreshed by the same test, built from the source's
      // DRM listeners.
      MediaSourceEventDispatcher mediaSourceEventDispatcher1 = (MediaSourceEventDispatcher)this.loadingModels;
      if (mediaSourceEventDispatcher1.windowIndex != adjustedWindowIndex || !UtilsKt.areEqual(mediaSourceEventDispatcher1.handler, resolvedPeriodId)) {
         MediaSourceEventDispatcher drmEventDispatcher = source.drmEventDispatcher;
         this.loadingModels = new MediaSourceEventDispatcher(drmEventDispatcher.listeners, adjustedWindowIndex, resolvedPeriodId);
      }

      return true;
   }

   /**
    * Maps both media times into the composite's timeline for periodId. When neither changes, the
    * same object is returned; otherwise a copy is made with only the two times replaced.
    */
   public MediaLoadData adjustTimes(MediaLoadData mediaLoadData, ItemEntry periodId) {
      CompositeSourceBase source = (CompositeSourceBase)this.state;
      Object childId = this.entries;
      long startTime = mediaLoadData.mediaStartTimeMs;
      long adjustedStart = source.getMediaPeriodPosition(childId, startTime, periodId);
      long endTime = mediaLoadData.mediaEndTimeMs;
      long adjustedEnd = source.getMediaPeriodPosition(childId, endTime, periodId);

      return adjustedStart != startTime || adjustedEnd != endTime ? new MediaLoadData(mediaLoadData.dataType, mediaLoadData.trackType, mediaLoadData.trackFormat, mediaLoadData.trackSelectionReason, mediaLoadData.trackSelectionData, adjustedStart, adjustedEnd) : mediaLoadData;
   }

   /**
    * Under the lock, moves entries from the ready deque in slot to the running deque in
    * loadingModels, collects them in toPromote, and acts on them after releasing the lock.
    */
   public void promoteCalls() {
      ArrayList toPromote = new ArrayList();
      synchronized(this) {
         Iterator iterator = ((ArrayDeque)this.slot).iterator();

         // Only null entries are accepted in the queues; anything else is rejected
         while(iterator.hasNext()) {
            if (iterator.next() != null) {
               throw new ClassCastException();
            }

            // At most 64 entries may be running; once that count is reached, the rest stay queued.
            if (((ArrayDeque)this.loadingModels).size() >= 64) {
               break;
            }

            Iterator runningIterator = ((ArrayDeque)this.loadingModels).iterator();
            if (!runningIterator.hasNext()) {
               iterator.remove();
               toPromote.add(null);
               ((ArrayDeque)this.loadingModels).add(null);
               continue;
            }

            if (runningIterator.next() == null) {
               throw null;
            }

            throw new ClassCastException();
         }

         this.runningCount();
      }

      // Nothing was moved, so there is nothing to start.
      if (toPromote.size() <= 0) {
         return;
      }

      if (toPromote.get(0) == null) {
         this.ensureExecutor();
         throw null;
      }

      throw new ClassCastException();
   }

   /**
    * Counts the entries of both the running deque and the in-flight deque in state.
    */
   public synchronized int runningCount() {
      return ((ArrayDeque)this.loadingModels).size() + ((ArrayDeque)this.state).size();
   }

   /**
    * Default kind. Drops excluded candidates, sorts the rest with SortComparator2(1), and picks at
    * random, weighted by height, among the leading run that shares the first candidate's width.
    * The pick is cached per group, so the same group keeps returning the same winner.
    */
   public CacheKey2 selectWeighted(List<CacheKey2> candidates) {
      HashMap selectionCache = (HashMap)this.loadingModels;
      ArrayList available = this.filterAvailable(candidates);
      // With zero or one candidate left there is nothing to weigh, so the first candidate or null
      // is returned.
      if (available.size() < 2) {
         return (CacheKey2)IterableHelper.getFirst(available, (CacheKey2)null);
      }

      Collections.sort(available, new SortComparator2(1));
      ArrayList group = new ArrayList();
      int candidate = 0;
      int query = ((CacheKey2)available.get(0)).width;
      int index = 0;

      while(index < available.size()) {
         CacheKey2 cacheKey = (CacheKey2)available.get(index);
         if (query == cacheKey.width) {
            // The group key records the path and height of each same-width candidate. Pair and
            // ArrayList compare by content, so an equal group built later finds the cached pick.
            group.add(new Pair(cacheKey.path, Integer.valueOf(cacheKey.height)));
            ++index;
            continue;
         }

         // When only the first candidate has its width, it is returned directly without caching.
         if (group.size() == 1) {
            return (CacheKey2)available.get(0);
         }

         break;
      }

      CacheKey2 cachedValue = (CacheKey2)selectionCache.get(group);
      if (cachedValue == null) {
         List sameWidth = available.subList(0, group.size());
         int totalWeight = 0;

         for(int i = 0; i < sameWidth.size(); ++i) {
            totalWeight += ((CacheKey2)sameWidth.get(i)).height;
         }

         // nextInt draws from 0 to totalWeight - 1 and throws IllegalArgumentException when the
         // heights sum to zero or less. Heights 1 and 3 give a total of 4: a draw of 0 picks the
         // first, draws 1 to 3 pick the second.
         int random = ((Random)this.state).nextInt(totalWeight);
         int cumulative = 0;
         CacheKey2 winner;

         while(true) {
            // Falls back to the last candidate if the cumulative sum never exceeds the draw.
            if (candidate >= sameWidth.size()) {
               winner = (CacheKey2)IterableHelper.getLast(sameWidth);
               break;
            }

            winner = (CacheKey2)sameWidth.get(candidate);
            cumulative += winner.height;
            if (random < cumulative) {
               break;
            }

            ++candidate;
         }

         selectionCache.put(group, winner);
         return winner;
      }

      return cachedValue;
   }

   @Override
   public void reset() {
   }

   /**
    * Only kind 7 has its own form, printing the horizontal and then the vertical ScrollState.
    */
   @Override
   public String toString() {
      switch(this.kind) {
      case 7:
         return "horizontal=" + (ScrollState)this.slot + "; vertical=" + (ScrollState)this.entries;
      default:
         return super.toString();
      }
   }

   /**
    * Same forwarding steps as onLoadStarted, for data discarded upstream.
    */
   @Override
   public void onUpstreamDiscarded(int windowIndex, ItemEntry periodId, MediaLoadData mediaLoadData) {
      if (this.updateCaches(windowIndex, periodId)) {
         ((MediaSourceEventDispatcher)this.slot).dispatchUpstreamDiscarded(this.adjustTimes(mediaLoadData, periodId));
      }
   }

   /**
    * Same forwarding steps, for a cancelled load.
    */
   @Override
   public void onLoadCanceled(int windowIndex, ItemEntry periodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
      if (this.updateCaches(windowIndex, periodId)) {
         ((MediaSourceEventDispatcher)this.slot).dispatchLoadCanceled(loadEventInfo, this.adjustTimes(mediaLoadData, periodId));
      }
   }

   /**
    * Same forwarding steps; a format change is sent through dispatchMediaLoad.
    */
   @Override
   public void onDownstreamFormatChanged(int windowIndex, ItemEntry periodId, MediaLoadData mediaLoadData) {
      if (this.updateCaches(windowIndex, periodId)) {
         ((MediaSourceEventDispatcher)this.slot).dispatchMediaLoad(this.adjustTimes(mediaLoadData, periodId));
      }
   }

   /**
    * Kind 1 only stores what it is given: connections in entries, source in slot, the pool in
    * loadingModels and the resolver in state.
    */
   public CallDispatcher(ArrayList connections, ThumbnailSource source, ArrayPool bitmapPool, ContentResolver contentResolver) {
      this.kind = 1;

      this.slot = source;
      this.loadingModels = bitmapPool;
      this.state = contentResolver;
      this.entries = connections;
   }

   /**
    * Kind 4 creates the ready, running and in-flight deques. Kind 5 creates the input and decoded
    * buffers and the SubtitleState, leaving the Inflater for decode to create. Kind 7 creates two
    * ScrollStates, with entries also in state and slot also in loadingModels. Any other value
    * creates the Random and the three HashMaps used by selectWeighted and filterAvailable.
    */
   public CallDispatcher(int kind) {
      this.kind = kind;
      switch (kind) {
         case 4:
            this.slot = new ArrayDeque();
            this.loadingModels = new ArrayDeque();
            this.state = new ArrayDeque();
            return;
         case 5:
            this.entries = new ParsableBytes();
            this.slot = new ParsableBytes();
            this.loadingModels = new SubtitleState();
            return;
         case 7:
            ScrollState vertical = (ScrollState)(this.entries = new ScrollState());
            this.loadingModels = this.slot = new ScrollState();
            this.state = vertical;
            return;
         default:
            Random random = new Random();
            this.loadingModels = new HashMap();
            this.state = random;
            this.entries = new HashMap();
            this.slot = new HashMap();
            return;
      }
   }

   /**
    * Kind 3 starts with dispatchers for no period, the DRM one at window 0, which updateCaches
    * replaces as events arrive. value is the child id handed to the source's translate calls.
    */
   public CallDispatcher(CompositeSourceBase sourceBase, Object value) {
      this.kind = 3;
      this.state = sourceBase;
      this.slot = sourceBase.createEventDispatcher((ItemEntry)null);
      MediaSourceEventDispatcher drmEventDispatcher = sourceBase.drmEventDispatcher;
      this.loadingModels = new MediaSourceEventDispatcher(drmEventDispatcher.listeners, 0, (ItemEntry)null);
      this.entries = value;
   }

   /**
    * Kind 6 keeps the groups and the given flags, and allocates two boolean arrays with one entry
    * per group, all false.
    */
   public CallDispatcher(TrackGroupArray groupArray, boolean[] prescientTrackSelectionStates) {
      this.kind = 6;
      this.entries = groupArray;
      this.slot = prescientTrackSelectionStates;
      int rendererCount = groupArray.length;
      this.loadingModels = new boolean[rendererCount];
      this.state = new boolean[rendererCount];
   }
}
