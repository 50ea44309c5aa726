/*
 * Gathers static helpers used across the app: logging that condenses throwables, index and
 * argument checks, sorted-array searches, set and map equality, span and view builders, and JSON
 * and zip backup handling. Most of its size is dex profile I/O. readProfileFile parses per-dex
 * entries, and readProfileMetadata then merges method indexes and hashes into those same entries.
 * writeProfile serializes them in one of five versions through buildProfileBytes, writeDexHeader,
 * writeMethodFlags, writeClassFlags and buildDexKey. The only shared state is LOCK, the monitor
 * every logging method holds, and readProfileArchive reads zips of the layout writeArchive
 * produces, with a manifest.json listing the stored items.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.elvetix.bt.DynamicDetailActivity;
import com.elvetix.bt.R;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static members; being abstract, it is never instantiated directly.
 */
public abstract class BaseModel {
  /**
   * Four-byte tag whose last byte is zero; PROFILE_META_MAGIC below differs from it only in its
   * third byte.
   */
  public static final byte[] PROFILE_MAGIC = {'p', 'r', 'o', 0};
  public static final byte[] PROFILE_META_MAGIC = {'p', 'r', 'm', 0};
  /**
   * Shared zero-length array, so callers can return an empty result without allocating.
   */
  public static final int[] EMPTY_INTS = new int[0];
  /**
   * Monitor held by each logging method and by formatLogMessage while it walks a cause chain, so
   * concurrent log lines are formatted and emitted one at a time.
   */
  public static final Object LOCK = new Object();

  public static final Object[] EMPTY_OBJECTS = new Object[0];

  /**
   * Returns the text with a foreground colour span over each match of each keyword. Keywords are
   * trimmed first and blank ones skipped, which also keeps an empty keyword from matching at every
   * index with end equal to start and never advancing. Empty text is returned unchanged as the
   * original String rather than a SpannableString, and a null text is rejected by
   * checkParameterIsNotNull.
   */
  public static final CharSequence highlightKeywords(String text, List keywords) {
    UtilsKt.checkParameterIsNotNull("text", text);
    if (text.length() == 0) {
      return text;
    }
    SpannableString highlighted = new SpannableString(text);
    Iterator iterator = keywords.iterator();
    while (iterator.hasNext()) {
      String keyword = StringUtils2.trim((String) iterator.next()).toString();
      if (keyword.length() == 0) {
        continue;
      }
      int end;
      // Each search resumes at the end of the previous match, so matches of one keyword never
      // overlap: "aa" in "aaaa" yields spans 0–2 and 2–4, not also 1–3. A keyword found inside
      // another still gets its own spans, since each keyword rescans the whole text.
      for (int start = StringUtils2.indexOf(text, keyword, 0, true); start >= 0; start = StringUtils2.indexOf(text, keyword, end, true)) {
        end = keyword.length() + start;
        highlighted.setSpan(new ForegroundColorSpan(-10929), start, end, 33);
      }
    }
    return highlighted;
  }

  /**
   * Same as highlightKeywords with a single-element list, so the same trimming and blank-keyword
   * skip apply.
   */
  public static final CharSequence highlightKeyword(String text, String keyword) {
    UtilsKt.checkParameterIsNotNull("text", text);
    UtilsKt.checkParameterIsNotNull("keyword", keyword);
    return highlightKeywords(text, UtilsKt.listOf(keyword));
  }

  public static void logMessage(String message) {
    synchronized (LOCK) {
      formatLogMessage(message, null);
    }
  }

  public static void logDebug(String message) {
    synchronized (LOCK) {
      formatLogMessage(message, null);
    }
  }

  /**
   * True only if every bit of source is set in the event's source mask; a source value combining
   * several bits needs all of them, not just one.
   */
  public static boolean isFromSource(MotionEvent event, int source) {
    return (event.getSource() & source) == source;
  }

  /**
   * Capacity leaves headroom of 5 plus a tenth of the size, e.g. 20 elements give capacity 27; the
   * sum is done in long so a huge length cannot wrap before clampToInt narrows it.
   */
  public static ArrayList newArrayList(Object... elements) {
    int length = elements.length;
    UiHelper.checkNonNegative("arraySize", length);
    int capacity = Preconditions.clampToInt(length + 5L + length / 10);
    ArrayList list = new ArrayList(capacity);
    Collections.addAll(list, elements);
    return list;
  }

  /**
   * Emits a warning whose text comes from formatLogMessage with no throwable, so the message is
   * passed through unchanged.
   */
  public static void logWarning(String tag, String message) {
    synchronized (LOCK) {
      Log.w(tag, formatLogMessage(message, null));
    }
  }

  /**
   * Appends a description of throwable under message. The cause chain is walked first: if any link
   * is an UnknownHostException, only a short no-network note is used instead of a stack trace;
   * otherwise the full stack trace of the outer throwable is used, trimmed and with tabs turned
   * into four spaces. A null throwable, or an empty trace, leaves message unchanged.
   */
  public static String formatLogMessage(String message, Throwable throwable) {
    String throwableMessage = null;
    if (throwable != null) {
      synchronized (LOCK) {
        Object throwableObj = throwable;
        while (true) {
          if (throwableObj != null) {
            if (!(throwableObj instanceof UnknownHostException)) {
              // getCause returns null at the end of the chain, which ends the walk through the
              // else branch below.
              throwableObj = ((Throwable) throwableObj).getCause();
            } else {
              throwableMessage = "UnknownHostException (no network)";
              break;
            }
          } else {
            throwableMessage = Log.getStackTraceString(throwable).trim().replace("\t", "    ");
            break;
          }
        }
      }
    }
    // Every trace line is indented by two spaces and a newline ends the text; e.g. message "load
    // failed" with trace "A\nB" gives "load failed\n  A\n  B\n".
    return !TextUtils.isEmpty(throwableMessage) ? new StringBuilder().append(message).append("\n  ").append(throwableMessage.replace("\n", "\n  ")).append('\n').toString() : message;
  }

  /**
   * Same as logWarning but with the throwable's short note or stack trace appended by
   * formatLogMessage.
   */
  public static void logWarningWithThrowable(String tag, String message, Throwable tr) {
    synchronized (LOCK) {
      Log.w(tag, formatLogMessage(message, tr));
    }
  }

  /**
   * Error-level variant of logWarningWithThrowable.
   */
  public static void logErrorWithThrowable(String tag, String message, Throwable tr) {
    synchronized (LOCK) {
      Log.e(tag, formatLogMessage(message, tr));
    }
  }

  /**
   * Error-level variant of logWarning, with the message passed through unchanged.
   */
  public static void logErrorMessage(String tag, String message) {
    synchronized (LOCK) {
      Log.e(tag, formatLogMessage(message, null));
    }
  }

  /**
   * Adds each element's hash with int overflow wrapping and null counting as zero, the rule the
   * Set contract uses for hashCode, so two equal sets give the same sum whatever their iteration
   * order.
   */
  public static int sumHashCodes(Set set) {
    int sum = 0;
    Iterator iterator = set.iterator();
    while (iterator.hasNext()) {
      Object el = iterator.next();
      sum += el != null ? el.hashCode() : 0;
    }
    return sum;
  }

  /**
   * Throws IllegalArgumentException when expression is false, with value substituted into the
   * template by ViewUtils.format; the template is only formatted on failure.
   */
  public static void checkArgumentLong(long value, String errorMessageTemplate, boolean expression) {
    if (!expression) {
      throw new IllegalArgumentException(ViewUtils.format(errorMessageTemplate, value));
    }
  }

  /**
   * Position check: index may equal size, since a position lies between elements; for size 3,
   * positions 0 through 3 pass and 4 fails. The message is built by describeBadPosition with the
   * label "index".
   */
  public static void checkPositionIndex(int index, int size) {
    if (index < 0 || index > size) {
      throw new IndexOutOfBoundsException(BaseModel.describeBadPosition(index, size, "index"));
    }
  }

  /**
   * Element check: index must be strictly below size, so for size 3 only 0, 1 and 2 pass. A
   * negative index is reported before size is looked at; a negative size with a non-negative index
   * raises IllegalArgumentException instead of IndexOutOfBoundsException.
   */
  public static void checkElementIndex(int index, int size) {
    if (index >= 0 && index < size) {
      return;
    }
    String message;
    if (index >= 0) {
      if (size < 0) {
        throw new IllegalArgumentException(StringUtil.concatInt("negative size: ", size));
      }
      message = ViewUtils.format("%s (%s) must be less than size (%s)", "index", Integer.valueOf(index), Integer.valueOf(size));
    } else {
      message = ViewUtils.format("%s (%s) must not be negative", "index", Integer.valueOf(index));
    }
    throw new IndexOutOfBoundsException(message);
  }

  /**
   * Adds in long, then narrows: the result fits only if narrowing gives back the same value. For
   * 2147483647 + 1 the long sum 2147483648 narrows to -2147483648, which differs, so
   * ArithmeticException is thrown naming both operands.
   */
  public static int checkedAdd(int a, int b) {
    long sum = ((long) a) + ((long) b);
    int fits = ((long) ((int) sum)) == sum ? 1 : 0;
    if (fits != 0) {
      return ((int) sum);
    }
    throw new ArithmeticException(new StringBuilder("overflow: checkedAdd(").append(a).append(", ").append(b).append(")").toString());
  }

  /**
   * Orders null before any non-null value; the same reference, including two nulls, compares as 0
   * without calling compareTo.
   */
  public static int nullsFirstCompare(Comparable elem1, Comparable elem2) {
    int result;
    if (elem1 != elem2) {
      if (elem1 == null) {
        result = -1;
      } else if (elem2 == null) {
        result = 1;
      } else {
        result = elem1.compareTo(elem2);
      }
    } else {
      result = 0;
    }
    return result;
  }

  /**
   * Builds the message for a position that already failed its check, testing index for negativity
   * before size; for a non-negative index it reports that index exceeds size. desc labels the
   * value, e.g. "start index".
   */
  public static String describeBadPosition(int index, int size, String desc) {
    if (index < 0) {
      return ViewUtils.format("%s (%s) must not be negative", desc, Integer.valueOf(index));
    }
    if (size < 0) {
      throw new IllegalArgumentException(StringUtil.concatInt("negative size: ", size));
    }
    return ViewUtils.format("%s (%s) must not be greater than size (%s)", desc, Integer.valueOf(index), Integer.valueOf(size));
  }

  /**
   * Accepts a range with 0 ≤ start ≤ end ≤ size; for size 5, start 2 and end 5 pass while start 3
   * and end 2 fail. The message blames start first, then end, and only when both lie within
   * 0..size does it report the reversed order.
   */
  public static void checkPositionIndexes(int start, int end, int size) {
    String message;
    if (start < 0 || end < start || end > size) {
      if (start < 0 || start > size) {
        message = BaseModel.describeBadPosition(start, size, "start index");
      } else if (end < 0 || end > size) {
        message = BaseModel.describeBadPosition(end, size, "end index");
      } else {
        message = ViewUtils.format("end index (%s) must not be less than start index (%s)", Integer.valueOf(end), Integer.valueOf(start));
      }
      throw new IndexOutOfBoundsException(message);
    }
  }

  /**
   * Equal when the other object is a Map with an equal entry set, so map implementation and
   * insertion order do not matter.
   */
  public static boolean mapsEqual(Map<?, ?> map, Object object) {
    return map == object || (object instanceof Map && map.entrySet().equals(((Map) object).entrySet()));
  }

  /**
   * Equal sizes plus containment in one direction suffice because sets hold no duplicates.
   * containsAll may throw when the other set holds nulls or elements of a type this set cannot
   * handle; such sets are treated as unequal.
   */
  public static boolean setsEqual(Set set, Object object) {
    if (set != object) {
      if (object instanceof Set) {
        Set other = (Set) object;
        try {
          if (set.size() == other.size() && set.containsAll(other)) {
            return true;
          }
        } catch (NullPointerException | ClassCastException ignored) {
          // Sets that reject the other set's elements are not equal.
        }
      }
      return false;
    }
    return true;
  }

  /**
   * Searches array[0..size-1], which must be sorted ascending, and returns a matching index or
   * ~insertion point; the size parameter is reused as the upper bound. For {1, 3, 5} and key 4:
   * mid 1 holds 3, so low becomes 2; mid 2 holds 5, so the bound becomes 1; the loop ends and ~2,
   * i.e. -3, is returned. With duplicate keys any matching index may be returned.
   */
  public static final int binarySearchInts(int size, int key, int[] array) {
    int mid;
    size--;
    int low = 0;
    while (low <= size) {
      // Addition binds tighter than >>>, so this is (low + size) >>> 1; the unsigned shift keeps
      // the midpoint correct even if the sum overflows int.
      mid = low + size >>> 1;
      int value = array[mid];
      if (value < key) {
        low = mid + 1;
      } else if (value <= key) {
        return mid;
      } else {
        size = mid - 1;
      }
    }
    return ~low;
  }

  /**
   * Same search over long values; size is the count of leading elements searched, and a negative
   * result is ~insertion point.
   */
  public static final int binarySearchLongs(long[] array, int size, long key) {
    UtilsKt.checkParameterIsNotNull("array", array);
    int high = size - 1;
    int low = 0;
    while (low <= high) {
      int mid = low + high >>> 1;
      long value = array[mid];
      if (value < key) {
        low = mid + 1;
      } else if (value <= key) {
        return mid;
      } else {
        high = mid - 1;
      }
    }
    return ~low;
  }

  /**
   * Picks a hash table capacity that holds expectedSize entries at the 0.75 load factor without
   * rehashing. Sizes below 3 get size + 1 after checkNonNegative; larger sizes get ceil(size /
   * 0.75), e.g. 10 gives 14; from 2^30 upward the result is Integer.MAX_VALUE, since the division
   * would no longer fit an int.
   */
  public static int hashCapacity(int expectedSize) {
    int capacity;
    if (expectedSize < 3) {
      UiHelper.checkNonNegative("expectedSize", expectedSize);
      capacity = expectedSize + 1;
    } else if (expectedSize < 1073741824) {
      capacity = ((int) Math.ceil(((double) expectedSize) / 0.75));
    } else {
      capacity = 2147483647;
    }
    return capacity;
  }

  /**
   * Returns three initialization buffers: the header as given, the pre-skip in nanoseconds and a
   * fixed 80,000,000 ns value, the last two as 8-byte longs. The header needs at least 12 bytes.
   * Example: bytes 0x38 and 0x01 at offsets 10 and 11 give 312 samples, and 312 × 1,000,000,000 /
   * 48,000 is 6,500,000 ns.
   */
  public static ArrayList buildOpusHeaders(byte[] header) {
    // Pre-skip (little-endian at offset 10) converted from 48 kHz samples to nanoseconds.
    long preSkipNs = (((long) (((short) ((header[10] & 255) | ((header[11] & 255) << 8))) & 65535)) * 1000000000) / 48000;
    ArrayList headers = new ArrayList(3);
    headers.add(header);
    // Both longs use native byte order, so readers must decode them with the device's order rather
    // than a fixed one.
    headers.add(ByteBuffer.allocate(8).order(ByteOrder.nativeOrder()).putLong(preSkipNs).array());
    headers.add(ByteBuffer.allocate(8).order(ByteOrder.nativeOrder()).putLong(80000000).array());
    return headers;
  }

  /**
   * Reads count unsigned 16-bit deltas and returns their running sums; deltas 5, 2 and 10 give 5,
   * 7 and 17. A count of 0 reads nothing and returns an empty array.
   */
  public static int[] readDeltaEncodedInts(ByteArrayInputStream stream, int count) throws IOException {
    int[] result = new int[count];
    int value = 0;
    for (int i = 0; i < count; i++) {
      value += ((int) Closer.readUnsigned(stream, 2));
      result[i] = value;
    }

    return result;
  }

  /**
   * Reads a metadata file of the given version and adds its per-dex data to entries, which came
   * from the matching profile. For METADATA_VERSION_V2 the dex count is one byte and parsing goes
   * to readMetaDexFilesV1; for METADATA_VERSION_V1 it is two bytes and parsing goes to
   * readMetaDexFilesV2; any other version raises IllegalStateException. In both cases two 4-byte
   * sizes follow and readChecked supplies the payload, which is parsed from memory.
   */
  public static DexProfileEntry[] readProfileMetadata(FileInputStream stream, byte[] version, byte[] profileVersion, DexProfileEntry[] entries) throws IOException {
    byte[] metadataV2 = Preconditions.METADATA_VERSION_V2;
    if (Arrays.equals(version, metadataV2)) {
      // Metadata of this version cannot be combined with a profile of version PROFILE_VERSION_V2,
      // so that pairing fails before anything more is read.
      if (Arrays.equals(Preconditions.PROFILE_VERSION_V2, profileVersion)) {
        throw new IllegalStateException("Requires new Baseline Profile Metadata. Please rebuild the APK with Android Gradle Plugin 7.2 Canary 7 or higher");
      }
      if (!Arrays.equals(version, metadataV2)) {
        throw new IllegalStateException("Unsupported meta version");
      }
      int entrySize = ((int) Closer.readUnsigned(stream, 1));
      long sizeA = Closer.readUnsigned(stream, 4);
      byte[] entryB = Closer.readChecked(stream, ((int) Closer.readUnsigned(stream, 4)), ((int) sizeA));
      // read() returns -1 at end of file; a further byte with a positive value means the file
      // holds more than its declared payload.
      if (stream.read() > 0) {
        throw new IllegalStateException("Content found after the end of file");
      }
      try (ByteArrayInputStream byteStreamA = new ByteArrayInputStream(entryB)) {
        return readMetaDexFilesV1(byteStreamA, entrySize, entries);
      }
    }
    if (!Arrays.equals(version, Preconditions.METADATA_VERSION_V1)) {
      throw new IllegalStateException("Unsupported meta version");
    }

    int entrySize = ((int) Closer.readUnsigned(stream, 2));
    long sizeA = Closer.readUnsigned(stream, 4);
    byte[] entryB = Closer.readChecked(stream, ((int) Closer.readUnsigned(stream, 4)), ((int) sizeA));
    if (stream.read() > 0) {
      throw new IllegalStateException("Content found after the end of file");
    }

    try (ByteArrayInputStream byteStreamA = new ByteArrayInputStream(entryB)) {
      return readMetaDexFilesV2(byteStreamA, profileVersion, entrySize, entries);
    }
  }

  /**
   * Walks dexCount records of 2 skipped bytes, a 2-byte key length, the UTF-8 key, a 4-byte hash
   * and a 2-byte method count followed by that many delta-encoded method indexes. Each record is
   * matched to an entry by dexName, which is the key after its first '!' or, if there is none, its
   * first ':', unless that separator sits at index 0; "base.apk!classes2.dex" matches
   * "classes2.dex". An empty payload returns an empty array, not entries.
   */
  public static DexProfileEntry[] readMetaDexFilesV2(ByteArrayInputStream stream, byte[] profileVersion, int dexCount, DexProfileEntry[] entries) throws IOException {
      DexProfileEntry dexEntry;
      int methodCount;
      if (stream.available() == 0) {
        return new DexProfileEntry[0];
      } else if (dexCount != entries.length) {
        throw new IllegalStateException("Mismatched number of dex files found in metadata");
      } else {
        for (int i = 0; i < dexCount; ++i) {
          Closer.readUnsigned(stream, 2);
          int keylen = ((int) Closer.readUnsigned(stream, 2));
          String dexKey = new String(Closer.readBytes(stream, keylen), StandardCharsets.UTF_8);
          long hash = Closer.readUnsigned(stream, 4);
          methodCount = ((int) Closer.readUnsigned(stream, 2));
          String dexName = null;
          dexEntry = null;
          if (entries.length > 0) {
            int dexNameStartIdx = dexKey.indexOf("!");
            if (dexNameStartIdx < 0) {
              dexNameStartIdx = dexKey.indexOf(":");
            }
            dexName = dexNameStartIdx > 0 ? dexKey.substring(dexNameStartIdx + 1) : dexKey;
            for (DexProfileEntry entry : entries) {
              if (entry.dexName.equals(dexName)) {
                dexEntry = entry;
                break;
              }
            }
          }

          // A key with no matching entry aborts the whole merge, while entries updated earlier in
          // this loop keep their changes.
          if (dexEntry == null) {
            throw new IllegalStateException("Missing profile key: ".concat(dexKey));
          }

          dexEntry.hash = hash;
          // The index list is always read so the stream stays aligned with the next record; it
          // replaces the entry's indexes only for PROFILE_VERSION_V5 profiles, while the hash is
          // stored for every version.
          int[] methodIndexes = readDeltaEncodedInts(stream, methodCount);
          if (Arrays.equals(profileVersion, Preconditions.PROFILE_VERSION_V5)) {
            dexEntry.methodCount = methodCount;
            dexEntry.methodIndexes = methodIndexes;
          }
        }

        return entries;
      }
    }

    /**
     * Parses a profile payload in two passes over the same stream: first dexCount fixed headers
     * (2-byte name length, 2-byte method count, three 4-byte values, then the name), then one body
     * per entry in the same order. Each body fills classFlags from the class data block, then
     * methodIndexes, then the class bitmap flags. An empty payload returns an empty array.
     */
    public static DexProfileEntry[] readProfileEntries(ByteArrayInputStream stream, String profileName, int dexCount) throws IOException {
          if (stream.available() == 0) {
              return new DexProfileEntry[0];
          } else {
              DexProfileEntry[] entries = new DexProfileEntry[dexCount];
              for (int i = 0; i < dexCount; i++) {
                  int dexNameLength = ((int) Closer.readUnsigned(stream, 2));
                  int methodCount = ((int) Closer.readUnsigned(stream, 2));
                  long numClasses = Closer.readUnsigned(stream, 4);
                  long crc = Closer.readUnsigned(stream, 4);
                  long profileSize = Closer.readUnsigned(stream, 4);

                  byte[] dexNameBytes = Closer.readBytes(stream, dexNameLength);
                  String dexName = new String(dexNameBytes, StandardCharsets.UTF_8);
                  entries[i] = new DexProfileEntry(profileName, dexName, crc, methodCount, (int) numClasses, (int) profileSize, new int[methodCount], new TreeMap<>());
              }
              for (int i = 0; i < dexCount; i++) {
                  DexProfileEntry entry = entries[i];
                  int startPosition = stream.available();
                  int classDataSize = entry.classDataSize;
                  TreeMap classFlags = entry.classFlags;
                  // The class data block is classDataSize bytes long, so reading stops when
                  // available() falls to this mark; reading past it trips the check after the
                  // loop.
                  int remainingBytes = startPosition - classDataSize;
                  int classIndexAccumulator = 0;

                  while (stream.available() > remainingBytes) {
                      // Class indexes are stored as 16-bit deltas from the previous one; each
                      // listed class gets flag 1, overwriting any earlier value for that index.
                      classIndexAccumulator += (int) Closer.readUnsigned(stream, 2);
                      classFlags.put(classIndexAccumulator, 1);

                      int methodFlags = (int) Closer.readUnsigned(stream, 2);

                      while (methodFlags > 0) {
                          Closer.readUnsigned(stream, 2);
                          methodFlags--;
                          int inlineFlags = (int) Closer.readUnsigned(stream, 1);
                          // Values 6 and 7 carry no nested list; any other value is the number of
                          // nested groups, each a skipped byte, a count byte and that many skipped
                          // 2-byte values.
                          if (inlineFlags != 6 && inlineFlags != 7) {
                              while (inlineFlags > 0) {
                                  Closer.readUnsigned(stream, 1);
                                  int inlineCount = (int) Closer.readUnsigned(stream, 1);
                                  inlineFlags--;

                                  while (inlineCount > 0) {
                                      Closer.readUnsigned(stream, 2);
                                      inlineCount--;
                                  }
                              }
                          }
                      }
                  }

                  if (stream.available() != remainingBytes) {
                      throw new IllegalStateException("Read too much data during profile line parse");
                  }

                  entry.methodIndexes = readDeltaEncodedInts(stream, entry.methodCount);
                  // The bitmap holds two bits per class rounded up to whole bytes: classCount 5
                  // needs 10 bits, (10 + 7) & ~7 is 16, so 2 bytes are read. Bit idx adds flag 2
                  // and bit classCount + idx adds flag 4, merged with flag 1 from the class data.
                  int length = (entry.classCount * 2 + 7) & ~7;
                  byte[] bytes = Closer.readBytes(stream, length / 8);
                  BitSet valueOf = BitSet.valueOf(bytes);

                  for (int idx = 0; idx < entry.classCount; idx++) {
                      int flag = 0;
                      if (valueOf.get(idx)) flag |= 2;
                      if (valueOf.get(entry.classCount + idx)) flag |= 4;
                      if (flag != 0) {
                          // Only classes with a bitmap bit set are touched here, so classes absent
                          // from both the class data and the bitmap stay out of classFlags.
                          Integer existingFlag = (Integer) classFlags.get(idx);
                          if (existingFlag == null) existingFlag = 0;
                          classFlags.put(idx, flag | existingFlag);
                      }
                  }
              }

              return entries;
          }
      }

    /**
     * Reads a profile of PROFILE_VERSION_V1 only: a one-byte dex count and two 4-byte sizes handed
     * to readChecked, whose bytes readProfileEntries then parses. Content after the payload is
     * rejected as in readProfileMetadata.
     */
    public static DexProfileEntry[] readProfileFile(FileInputStream stream, byte[] version, String profileName) throws IOException {
          if (!Arrays.equals(version, Preconditions.PROFILE_VERSION_V1)) {
              throw new IllegalStateException("Unsupported version");
          } else {

              int dexCount = ((int) Closer.readUnsigned(stream, 1));
              long blockSize = Closer.readUnsigned(stream, 4);
              int uncompressedSize = ((int) Closer.readUnsigned(stream, 4));
              byte[] compressedData = Closer.readChecked(stream, uncompressedSize, (int) blockSize);

              if (stream.read() > 0) {
                  throw new IllegalStateException("Content found after the end of file");
              } else {
                  try (ByteArrayInputStream byteStream = new ByteArrayInputStream(compressedData)) {
                      return readProfileEntries(byteStream, profileName, dexCount);
                  }
              }
          }
      }

  /**
   * Reads all dexCount headers first (2-byte key length, 2-byte method count, UTF-8 key) and only
   * then the delta-encoded method index lists, in the same order. Unlike readMetaDexFilesV2, each
   * key must equal the dexName of the entry at the same position, so the metadata must list dex
   * files in exactly the profile's order. An empty payload returns an empty array.
   */
  public static DexProfileEntry[] readMetaDexFilesV1(ByteArrayInputStream stream, int dexCount, DexProfileEntry[] entries) throws IOException {
    int availableBytes = stream.available();
    if (availableBytes == 0) {
      return new DexProfileEntry[0];
    }

    if (dexCount != entries.length) {
      throw new IllegalStateException("Mismatched number of dex files found in metadata");
    }

    String[] dexKeys = new String[dexCount];
    int[] methodCounts = new int[dexCount];
    for (int i = 0; i < dexCount; i++) {
      int keyLength = (int) Closer.readUnsigned(stream, 2);
      int count = (int) Closer.readUnsigned(stream, 2);
      methodCounts[i] = count;

      byte[] keyBytes = Closer.readBytes(stream, keyLength);
      dexKeys[i] = new String(keyBytes, StandardCharsets.UTF_8);
    }

    for (int i = 0; i < dexCount; i++) {
      DexProfileEntry entry = entries[i];

      if (entry.dexName.equals(dexKeys[i])) {
        entry.methodCount = methodCounts[i];
        entry.methodIndexes = readDeltaEncodedInts(stream, entry.methodCount);
      } else {
        throw new IllegalStateException("Order of dexfiles in metadata did not match baseline");
      }
    }

    return entries;
  }

  /**
   * Serializes entries in the layout selected by profileVersion and returns true, or returns false
   * without writing anything when the version is none of the five known ones. Checked exceptions
   * from the streams or compression are rethrown unchecked through sneakyThrow.
   */
  public static boolean writeProfile(ByteArrayOutputStream outputStream, byte[] profileVersion, DexProfileEntry[] entries) {
    try {
        byte[] versionV5 = Preconditions.PROFILE_VERSION_V5;
        byte[] versionV4 = Preconditions.PROFILE_VERSION_V4;
        byte[] versionV2 = Preconditions.PROFILE_VERSION_V2;
        // PROFILE_VERSION_V2 builds three sections in memory (dex file list, method indexes, class
        // and method flags), then writes a table of section descriptors followed by the payloads.
        // The size checks in each section count two bytes for every writeVarint call, so they hold
        // only while writeVarint emits two-byte values.
        if (Arrays.equals(profileVersion, versionV2)) {
            ArrayList<ProfileSection> sections = new ArrayList<>(3);
            ArrayList<byte[]> sectionPayloads = new ArrayList<>(3);
            ProfileSection dexFilesSection;
            try (ByteArrayOutputStream dataStream = new ByteArrayOutputStream()) {
                Closer.writeVarint(dataStream, entries.length);
                int buffer_size = 2;
                for (DexProfileEntry entry : entries) {
                    Closer.writeUnsigned(dataStream, entry.crc, 4);
                    Closer.writeUnsigned(dataStream, entry.hash, 4);
                    Closer.writeUnsigned(dataStream, entry.classCount, 4);
                    String dexKey = buildDexKey(entry.prefix, entry.dexName, versionV2);
                    // Per entry: 2 bytes for the key length plus 12 for the three 4-byte fields,
                    // on top of the 2 counted up front for the entry count; key "base.apk" adds 8,
                    // so one such entry makes the section 24 bytes.
                    buffer_size += 2 + 12;
                    int dexKeyLength = dexKey.getBytes(StandardCharsets.UTF_8).length;
                    Closer.writeVarint(dataStream, dexKeyLength);
                    buffer_size += dexKeyLength;
                    dataStream.write(dexKey.getBytes(StandardCharsets.UTF_8));
                }
                byte[] bytes = dataStream.toByteArray();
                if (buffer_size != bytes.length) {
                    throw new IllegalStateException("Expected size " + buffer_size + ", does not match actual size " + bytes.length);
                }
                dexFilesSection = new ProfileSection(1, false, bytes);
            }
            sections.add(dexFilesSection);

            ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
            ProfileSection classStatsSection;
            try {
                int sizeAccumulator = 0;
                for (int idx = 0; idx < entries.length; idx++) {
                    DexProfileEntry entry = entries[idx];
                    Closer.writeVarint(dataStream, idx);
                    // Two varints per entry (index and method count) take 4 bytes and each method
                    // delta 2 more; the loop writes methodIndexes, so its length must equal
                    // methodCount or the size check fails.
                    sizeAccumulator += 4;
                    Closer.writeVarint(dataStream, entry.methodCount);
                    sizeAccumulator += entry.methodCount * 2;

                    int previousMethodIndex = 0;
                    for (int currentMethodIndex : entry.methodIndexes) {
                        Closer.writeVarint(dataStream, currentMethodIndex - previousMethodIndex);
                        previousMethodIndex = currentMethodIndex;
                    }
                }
                byte[] byteArray = dataStream.toByteArray();
                if (sizeAccumulator != byteArray.length) {
                    throw new IllegalStateException("Expected size " + sizeAccumulator + ", does not match actual size " + byteArray.length);
                }
                classStatsSection = new ProfileSection(3, true, byteArray);
            } catch (Throwable th) {
                try {
                    dataStream.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
                throw th;
            }
            dataStream.close();
            sections.add(classStatsSection);

            ProfileSection methodsSection;
            try (ByteArrayOutputStream classStream = new ByteArrayOutputStream()) {
                int sizeAccumulator = 0;
                for (int idx = 0; idx < entries.length; idx++) {
                    DexProfileEntry entry = entries[idx];
                    Iterator iterator = entry.classFlags.entrySet().iterator();
                    int flagSum = 0;
                    while (iterator.hasNext()) {
                        // flagSum is the OR of every class flag value of this dex and is written
                        // ahead of its flag data.
                        flagSum |= ((Integer) ((Map.Entry) iterator.next()).getValue()).intValue();
                    }

                    byte[] classFlagsBytes;
                    try (ByteArrayOutputStream flagsStream = new ByteArrayOutputStream()) {
                        writeClassFlags(flagsStream, entry);
                        classFlagsBytes = flagsStream.toByteArray();
                    }
                    byte[] methodFlagsBytes;
                    try (ByteArrayOutputStream flagsStream = new ByteArrayOutputStream()) {
                        writeMethodFlags(flagsStream, entry);
                        methodFlagsBytes = flagsStream.toByteArray();
                    }

                    Closer.writeVarint(classStream, idx);
                    // Each dex record is its index and a 4-byte length (the 6 counted next)
                    // followed by totalSize bytes: the 2-byte flagSum, the class bitmap and the
                    // method flag list.
                    int totalSize = classFlagsBytes.length + 2 + methodFlagsBytes.length;
                    sizeAccumulator += 6;
                    Closer.writeUnsigned(classStream, totalSize, 4);
                    Closer.writeVarint(classStream, flagSum);
                    classStream.write(classFlagsBytes);
                    classStream.write(methodFlagsBytes);
                    sizeAccumulator += totalSize;
                }
                byte[] byteArray = classStream.toByteArray();
                if (sizeAccumulator != byteArray.length) {
                    throw new IllegalStateException("Expected size " + sizeAccumulator + ", does not match actual size " + byteArray.length);
                }
                methodsSection = new ProfileSection(4, true, byteArray);
            }
            sections.add(methodsSection);

            // The first payload starts 4 + 16·n bytes into what this branch writes (section count
            // plus one 16-byte descriptor per section); the extra 8 make offsets count from 8
            // bytes before that, giving 60 for three sections.
            long offset = 4 + 4 + 4 + 16 * sections.size();
            Closer.writeUnsigned(outputStream, sections.size(), 4);

            for (int i = 0; i < sections.size(); i++) {
                ProfileSection section = sections.get(i);
                long type;
                // Descriptor type codes are section.type minus one, so sections 1, 3 and 4 here
                // are stored as 0, 2 and 3; an unknown type raises NullPointerException through
                // throw null.
                switch (section.type) {
                    case 1:
                        type = 0L;
                        break;
                    case 2:
                        type = 1L;
                        break;
                    case 3:
                        type = 2L;
                        break;
                    case 4:
                        type = 3L;
                        break;
                    case 5:
                        type = 4L;
                        break;
                    default:
                        throw null;
                }
                Closer.writeUnsigned(outputStream, type, 4);
                Closer.writeUnsigned(outputStream, offset, 4);
                byte[] sectionData = section.data;
                int origSize;
                // Compressed sections record the stored size and the original size; uncompressed
                // ones record their size and 0. The next offset advances by the stored size, so
                // offsets line up with the payloads written in this same order below.
                if (section.compressed) {
                    long length = sectionData.length;
                    byte[] compressed = Closer.compress(sectionData);
                    sectionPayloads.add(compressed);
                    Closer.writeUnsigned(outputStream, compressed.length, 4);
                    Closer.writeUnsigned(outputStream, length, 4);
                    origSize = compressed.length;
                } else {
                    sectionPayloads.add(sectionData);
                    int length = sectionData.length;
                    Closer.writeUnsigned(outputStream, length, 4);
                    Closer.writeUnsigned(outputStream, 0L, 4);
                    origSize = length;
                }
                offset += origSize;
            }

            for (int i = 0; i < sectionPayloads.size(); i++) {
                outputStream.write(sectionPayloads.get(i));
            }

            return true;
        } else if (Arrays.equals(profileVersion, Preconditions.PROFILE_VERSION_V1)) {
            byte[] bytes2 = buildProfileBytes(entries, Preconditions.PROFILE_VERSION_V1);
            Closer.writeUnsigned(outputStream, entries.length, 1);
            Closer.writeUnsigned(outputStream, bytes2.length, 4);
            byte[] compressed = Closer.compress(bytes2);
            Closer.writeUnsigned(outputStream, compressed.length, 4);
            outputStream.write(compressed);
            return true;
        } else if (Arrays.equals(profileVersion, versionV4)) {
            Closer.writeUnsigned(outputStream, entries.length, 1);

            for (DexProfileEntry entry : entries) {
                int sizeAccumulator = entry.classFlags.size() * 4;
                String dexKey = buildDexKey(entry.prefix, entry.dexName, versionV4);
                Closer.writeVarint(outputStream, dexKey.getBytes(StandardCharsets.UTF_8).length);
                Closer.writeVarint(outputStream, entry.methodIndexes.length);
                Closer.writeUnsigned(outputStream, sizeAccumulator, 4);
                Closer.writeUnsigned(outputStream, entry.crc, 4);
                outputStream.write(dexKey.getBytes(StandardCharsets.UTF_8));

                for (Integer classIndex : (Set<Integer>) entry.classFlags.keySet()) {
                    Closer.writeVarint(outputStream, classIndex);
                    Closer.writeVarint(outputStream, 0);
                }

                for (int methodIndex : entry.methodIndexes) {
                    Closer.writeVarint(outputStream, methodIndex);
                }
            }

            return true;
        } else if (Arrays.equals(profileVersion, Preconditions.PROFILE_VERSION_V3)) {
              byte[] profileBytes = buildProfileBytes(entries, Preconditions.PROFILE_VERSION_V3);
              Closer.writeUnsigned(outputStream, entries.length, 1);
              Closer.writeUnsigned(outputStream, profileBytes.length, 4);
              byte[] compressed = Closer.compress(profileBytes);
              Closer.writeUnsigned(outputStream, compressed.length, 4);
              outputStream.write(compressed);
              return true;
        } else if (!Arrays.equals(profileVersion, versionV5)) {
              return false;
          } else {
              // PROFILE_VERSION_V5 writes a varint dex count and, per dex, key length, class
              // count, method count, crc and key, followed by the class indexes in ascending
              // TreeMap order and the absolute method indexes; no class flag values are written.
              Closer.writeVarint(outputStream, entries.length);

              for (DexProfileEntry entry : entries) {
                  String baseline = entry.prefix;
                  TreeMap classFlags = entry.classFlags;

                  String dexKey = buildDexKey(baseline, entry.dexName, versionV5);
                  Closer.writeVarint(outputStream, dexKey.getBytes(StandardCharsets.UTF_8).length);
                  Closer.writeVarint(outputStream, classFlags.size());
                  Closer.writeVarint(outputStream, entry.methodIndexes.length);
                  Closer.writeUnsigned(outputStream, entry.crc, 4);

                  outputStream.write(dexKey.getBytes(StandardCharsets.UTF_8));

                  for (Integer classIndex : (Set<Integer>) classFlags.keySet()) {
                      Closer.writeVarint(outputStream, classIndex);
                  }

                  for (int methodIndex : entry.methodIndexes) {
                      Closer.writeVarint(outputStream, methodIndex);
                  }
              }

              return true;
          }
    } catch (Throwable undeclared) {
        throw sneakyThrow(undeclared);
    }
  }

    /**
     * Reads a zip into a name-to-bytes map in archive order and, if a manifest.json entry exists,
     * parses it into a BackupManifest. Entries whose names contain ".." or start with '/' or '\'
     * are left out of the map, and a later entry with the same name replaces an earlier one's
     * bytes. Any Exception while opening, reading or closing the zip makes the result null, while
     * a bad or missing manifest only leaves the manifest null and keeps the entries.
     */
    public static BackupSource readProfileArchive(InputStream input) {
        UtilsKt.checkParameterIsNotNull("input", input);
        LinkedHashMap entries = new LinkedHashMap();
        ZipInputStream zis;
        try {
            zis = new ZipInputStream(input);
        } catch (Exception e1) {
            return null;
        }
        try {
            for (ZipEntry entry = zis.getNextEntry(); entry != null; entry = zis.getNextEntry()) {
                String name = entry.getName();
                UtilsKt.checkNotNull(name);
                // Skip entries whose names could point outside the archive root.
                if (!StringUtils2.contains(name, "..", false) &&
                        !StringUtils3.startsWith(name, "/", false) &&
                        !StringUtils3.startsWith(name, "\\", false)) {
                    // readAllBytes reads from the zip stream only until the end of the current
                    // entry, so each map value holds exactly that entry's data.
                    entries.put(name, readAllBytes(zis));
                }
                zis.closeEntry();
            }
        } catch (Throwable throwable) {
            // closeSuppressed closes the zip, and rethrowing lets Exception subclasses fall into
            // the catch below and become null; an Error still propagates.
            try {
                Closer.closeSuppressed(zis, throwable);
                throw throwable;
            } catch (Exception e3) {
                return null;
            }
        }
        try {
            zis.close();
        } catch (Exception e2) {
            return null;
        }

        byte[] data = (byte[]) entries.get("manifest.json");
        String manifestJson = data != null ? new String(data, TextCharsets.utf8) : null;
        BackupManifest manifest = null;
        if (manifestJson != null) {
            try {
                JSONObject root = new JSONObject(manifestJson);
                JSONArray arr = root.optJSONArray("items");
                if (arr == null) arr = new JSONArray();
                IntRange range = UtilsKt.exclusiveRange(0, arr.length());
                ArrayList items = new ArrayList();
                Iterator iterator = range.iterator();
                // Items that are not JSON objects, or whose type matches no DataFolder folderName,
                // are dropped; a missing version defaults to 1.
                while (((IntIterator) iterator).hasNext) {
                    JSONObject o = arr.optJSONObject(((IntIterator) iterator).nextInt());
                    SchemaItem item;
                    if (o != null) {
                        String type = o.optString("type");
                        UtilsKt.checkNotNullParam("optString(...)", type);
                        DataFolder folder = null;
                        for (DataFolder candidate : DataFolder.values()) {
                            if (candidate.folderName.equals(type)) {
                                folder = candidate;
                                break;
                            }
                        }
                        if (folder != null) {
                            item = new SchemaItem(folder, o.optInt("version", 1));
                        } else {
                            item = null;
                        }
                    } else {
                        item = null;
                    }
                    if (item != null) items.add(item);
                }
                // Missing top-level fields fall back to schema 1, creation time 0 and an empty app
                // version.
                int schema = root.optInt("schema", 1);
                long createdAtMs = root.optLong("createdAtMs", 0L);
                String appVersion = root.optString("appVersion", "");
                UtilsKt.checkNotNullParam("optString(...)", appVersion);
                manifest = new BackupManifest(schema, items, createdAtMs, appVersion);
            } catch (Exception e4) {
                manifest = null;
            }
        }
        return new BackupSource(entries, manifest);
    }

    /**
     * Loads the rest of the stream into memory; the buffer starts at available() or 8192 bytes,
     * whichever is larger, and grows as needed. The stream is left open, and an IOException
     * surfaces unchecked through sneakyThrow.
     */
    public static final byte[] readAllBytes(InputStream stream) {
        try {
            UtilsKt.checkParameterIsNotNull("<this>", stream);
            ByteArrayOutputStream output = new ByteArrayOutputStream(Math.max(8192, stream.available()));
            copyStream(stream, output);
            byte[] bytes = output.toByteArray();
            UtilsKt.checkNotNullParam("toByteArray(...)", bytes);
            return bytes;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Reduces an http or https URL to scheme, host and path, and returns "" for anything else,
     * including empty input. The path is first cut at the first listed player path found in list
     * order, then at '?' and at '#', and finally trailing slashes are dropped.
     */
    public static String stripUrlParams(String input) {
        String url = DrawableUtils.requireNamed(input, "input", input);
        if (url.length() != 0 && (StringUtils3.startsWith(url, "http://", false) || StringUtils3.startsWith(url, "https://", false))) {
            for (String playerPath : (List<String>) ListUtils.arrayToList(new String[] { "/pgc/player/api/playurl", "/pgc/player/web/playurl", "/pgc/player/api", "/pgc/player" })) {
                int pathIndex = StringUtils2.indexOfText(url, playerPath, 0, false, 6);
                if (pathIndex >= 0) {
                    url = url.substring(0, pathIndex);
                    UtilsKt.checkNotNullParam("substring(...)", url);
                    break;
                }
            }

            int queryIndex = StringUtils2.indexOfChar(url, '?', 0, 6);
            if (queryIndex >= 0) {
                url = url.substring(0, queryIndex);
                UtilsKt.checkNotNullParam("substring(...)", url);
            }

            int fragmentIndex = StringUtils2.indexOfChar(url, '#', 0, 6);
            if (fragmentIndex >= 0) {
                url = url.substring(0, fragmentIndex);
                UtilsKt.checkNotNullParam("substring(...)", url);
            }

            while (StringUtils3.endsWith(url, "/", false)) {
                url = StringUtils2.dropLast(url, 1);
            }

            switch (url) {
                case "http:":
                case "http:/":
                case "https:":
                case "https:/": {
                    return "";
                }
                default:
                    break;
            }

            return url;
        }
        return "";
    }

    /**
     * Opens the detail screen for an article with a positive id; ids of 0 or below do nothing.
     * Cover URLs starting with "//" get an "https:" scheme so each image has an explicit scheme,
     * while other URLs pass unchanged. If the activity cannot be started, a short toast is shown
     * instead of the exception reaching the caller.
     */
    public static void openDynamicDetail(Context context, ArticleItem item) {
        UtilsKt.checkParameterIsNotNull("article", item);

        long id = item.id;
        if (id <= 0L) {
            return;
        }

        Object coverList = item.covers;
        ArrayList<String> imageUrl = new ArrayList<>(CollectionUtils.capacityFor((Iterable) coverList, 10));
        Iterator iterator = ((Iterable) coverList).iterator();
        while (iterator.hasNext()) {
            String url = (String) iterator.next();
            if (StringUtils3.startsWith(url, "//", false)) {
                url = "https:".concat(url);
            }
            imageUrl.add(url);
        }

        Intent intent = new Intent(context, DynamicDetailActivity.class);
        intent.putExtra("title", item.title);
        intent.putExtra("author_name", item.authorName);
        intent.putExtra("author_face", "");
        intent.putExtra("desc", item.summary);
        intent.putStringArrayListExtra("images", new ArrayList<>(imageUrl));
        intent.putExtra("pubdate", Preconditions.formatDate(item.pubTime));
        intent.putExtra("like_text", Preconditions.formatCount(item.like));
        intent.putExtra("comment_text", "0");
        intent.putExtra("comment_oid", id);
        intent.putExtra("comment_type", 12);
        // The id doubles as the comment target and, with a "cv" prefix, as the dynamic id.
        intent.putExtra("dynamic_id", "cv" + id);

        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, R.string.search_open_in_browser_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the profile key for a dex file: versions V4 and V5 join parts with ':' and the others
     * with '!'. With an empty prefix, dexName is returned with the other separator swapped in.
     * With a prefix, "classes.dex" maps to the prefix alone, a plain name becomes prefix +
     * separator + name, a name already holding either separator only has it swapped, and a plain
     * name ending in ".apk" is returned as is. Example: prefix "base.apk" and "classes2.dex" give
     * "base.apk:classes2.dex" for V5 and "base.apk!classes2.dex" for V1.
     */
    public static String buildDexKey(String prefix, String dexName, byte[] profileVersion) {
        byte[] versionV4 = Preconditions.PROFILE_VERSION_V4;
        byte[] versionV5 = Preconditions.PROFILE_VERSION_V5;
        String separator = Arrays.equals(profileVersion, versionV5) || Arrays.equals(profileVersion, versionV4) ? ":" : "!";
        if (prefix.length() <= 0) {
            if ("!".equals(separator)) {
                return dexName.replace(":", "!");
            }
            if (":".equals(separator)) {
                return dexName.replace("!", ":");
            }
        } else {
            if (dexName.equals("classes.dex")) {
                return prefix;
            }
            if (!dexName.contains("!") && !dexName.contains(":")) {
                if (!dexName.endsWith(".apk")) {
                    return DrawableUtils.appendAndBuild(new StringBuilder().append(prefix),
                            Arrays.equals(profileVersion, versionV5) || Arrays.equals(profileVersion, versionV4) ? ":" : "!", dexName);
                }
            } else {
                if ("!".equals(separator)) {
                    return dexName.replace(":", "!");
                }
                if (":".equals(separator)) {
                    return dexName.replace("!", ":");
                }
            }
        }
        return dexName;
    }

  /**
   * Returns a packet's duration from its first byte toc and, when needed, its second byte. The low
   * two bits give the frame count: 0 means one frame, 1 or 2 mean two, and 3 means the count is
   * the low six bits of frameCountByte. The top five bits give a configuration that selects the
   * per-frame duration. Example: toc 0xF8 has configuration 31 and frame code 0, so one frame of
   * 2500 << 3 = 20000.
   */
  public static long decodeSlotDuration(byte toc, byte frameCountByte) {
    long frames;
    switch (toc & 3) {
        case 0: {
            frames = 1;
            break;
        }
        case 1:
        case 2: {
            frames = 2;
            break;
        }
        default: {
            frames = frameCountByte & 63;
            break;
        }
    }

    int config = (toc & 255) >> 3;
    int sizeBits = config & 3;
    // Configurations 16 and up give 2500, 5000, 10000 or 20000 by their low two bits; 12 to 15
    // give 10000 or 20000 by their lowest bit; below 12 the low two bits give 10000, 20000, 40000
    // or, for 3, 60000.
    int frameDuration = config >= 16 ? 2500 << sizeBits : config >= 12 ? 10000 << (config & 1) : sizeBits == 3 ? 60000 : 10000 << sizeBits;
    return frames * frameDuration;
  }

  /**
   * Counts the indexes for which renderer.hasSample reports true, testing every index against the
   * same elapsedRealtime instant; the total and the match count are the last two constructor
   * arguments.
   */
  public static FallbackCounts countActiveSlots(TrackRenderer renderer) {
    long now = SystemClock.elapsedRealtime();
    int length = renderer.length();
    int index = 0;
    int matching = 0;
    while (index < length) {
        if (renderer.hasSample(index, now)) {
            ++matching;
        }

        ++index;
    }

    return new FallbackCounts(1, 0, length, matching);
  }

  /**
   * Resets the holder's size fields to their unset markers and strips size spans from its text.
   * Text that is Spanned but not Spannable is first copied into a SpannableString, because spans
   * can only be removed from a Spannable; text without spans is left as it is. Other span types,
   * such as colours, are kept.
   */
  public static void clearTextSizeSpans(TextSizeHolder holder) {
    // -3.4028235E38 is -Float.MAX_VALUE, the same unset value resolveTextSize recognizes.
    holder.textSize = -3.4028235E38f;
    holder.textSizeUnit = Integer.MIN_VALUE;
    CharSequence text = holder.text;
    if (text instanceof Spanned) {
        if (!(text instanceof Spannable)) {
            holder.text = SpannableString.valueOf(text);
        }
        Spannable spannable = (Spannable) holder.text;
        int length = spannable.length();
        for (Object span : spannable.getSpans(0, length, Object.class)) {
            if ((span instanceof AbsoluteSizeSpan) || (span instanceof RelativeSizeSpan)) {
                spannable.removeSpan(span);
            }
        }
    }
  }

  /**
   * Converts a stored size by its type: 0 scales it by viewHeight, 1 by rawViewHeight, 2 uses it
   * as is, and any other type or an unset size returns the unset marker -Float.MAX_VALUE. Example:
   * 0.05 with type 0 and viewHeight 400 gives 20.
   */
  public static float resolveTextSize(float textSize, int textSizeType, int rawViewHeight, int viewHeight) {
    if (textSize == -3.4028235E38F) {
      return -3.4028235E38F;
    }
    float scale;
    if (textSizeType != 0) {
      if (textSizeType != 1) {
        if (textSizeType != 2) {
          return -3.4028235E38F;
        }
        return textSize;
      }
      scale = rawViewHeight;
    } else {
      scale = viewHeight;
    }
    return textSize * scale;
  }

  /**
   * Builds a centered, focusable text row: text size 18 scaled by the app font scale, and padding
   * of 16 and 8 multiplied by density, e.g. 32 and 16 pixels at density 2. The text colour follows
   * the light or dark theme setting, focus changes go to FocusScaleListener, and clicks run action
   * through ClickDispatcher4.
   */
  public static final TextView createMenuItemView(Activity activity, float density, String text, ClickAction action) {
    TextView view = new TextView(activity);
    view.setText(text);
    // Gravity.CENTER
    view.setGravity(Gravity.CENTER);
    view.setTextColor(AppPrefs.isLightTheme() ? -570425344 : -167772161);
    double baseSize = 18.0F;
    double fontScale = AppPrefs.appFontScale();
    ViewUtils.setTextSize((float) (fontScale * baseSize), view);
    int horizontal = (int) (16 * density);
    int vertical = (int) (8 * density);
    view.setPadding(horizontal, vertical, horizontal, vertical);
    ViewUtils.makeFocusable(view);
    view.setOnFocusChangeListener(new FocusScaleListener(view, density, 0));
    view.setOnClickListener(new ClickDispatcher4(action, 2));
    return view;
  }

  /** A dialog button: styled like the other dialog buttons (ActionDispatcher.styleButton), with the text and click action. */
  public static final TextView createButton(Activity activity, float scale, String text, View.OnClickListener onClick) {
    TextView button = new TextView(activity);
    ActionDispatcher.styleButton(scale, button);
    button.setText(text);
    button.setOnClickListener(onClick);
    return button;
  }

  /**
   * Shows spinners only, with no calendar view, bounded above by maxDate and starting on
   * selectedDate's day. Calendar and DatePicker months are both zero-based, so MONTH passes
   * through unchanged; no change listener is set, so callers read the picker's values later.
   */
  public static final DatePicker createDatePicker(Activity activity, Calendar maxDate, Calendar selectedDate) {
    DatePicker picker = new DatePicker(activity);
    picker.setCalendarViewShown(false);
    picker.setSpinnersShown(true);
    picker.setMaxDate(maxDate.getTimeInMillis());
    picker.init(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DAY_OF_MONTH), null);
    return picker;
  }

  /**
   * Walks the view tree depth-first and appends, in traversal order, each shown and enabled
   * ImageButton to buttons and each shown and enabled NumberPicker to pickers, making each
   * focusable on the way. Recursion continues into every ViewGroup, a matched NumberPicker
   * included.
   */
  public static final void collectFocusableViews(ArrayList buttons, ArrayList pickers, View view) {
    if (view instanceof ImageButton) {
      ImageButton button = (ImageButton) view;
      if (button.isShown() && button.isEnabled()) {
        button.setFocusable(true);
        buttons.add(view);
      }
    } else if (view instanceof NumberPicker) {
      NumberPicker picker = (NumberPicker) view;
      if (picker.isShown() && picker.isEnabled()) {
        picker.setFocusable(true);
        pickers.add(view);
      }
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      int childCount = group.getChildCount();
      for (int i = 0; i < childCount; i++) {
        View child = group.getChildAt(i);
        UtilsKt.checkNotNullParam("getChildAt(...)", child);
        collectFocusableViews(buttons, pickers, child);
      }
    }
  }

  /**
   * Copies in 8 KB chunks until read returns -1 and returns the number of bytes copied; a
   * zero-length read just loops again. Neither stream is closed or flushed here.
   */
  public static final long copyStream(InputStream input, OutputStream output) throws IOException {
    UtilsKt.checkParameterIsNotNull("<this>", input);
    byte[] buffer = new byte[8192];
    int read = input.read(buffer);
    long copied = 0L;
    for (; read >= 0; read = input.read(buffer)) {
      output.write(buffer, 0, read);
      copied += (long) read;
    }
    return copied;
  }

  /**
   * Serializes entries into the uncompressed profile body and checks the result against a size
   * computed up front: per dex 16 header bytes, the key, 2 bytes per method index, classDataSize
   * bytes of class data and the class bitmap. Example: key "base.apk", 3 methods, classDataSize 8
   * and classCount 5 give 16 + 8 + 6 + 8 + 2 = 40. The check holds only when classDataSize is 4
   * bytes per class carrying flag 1 and methodIndexes has methodCount values; otherwise
   * IllegalStateException is thrown.
   */
  public static byte[] buildProfileBytes(DexProfileEntry[] entries, byte[] profileVersion) throws IOException {
    int classFlagsSize;
    int totalSize = 0;
    for (DexProfileEntry dexEntry : entries) {
      classFlagsSize = (dexEntry.classCount * 2 + 7) & ~7;
      totalSize += (dexEntry.methodCount * 2) + dexEntry.classDataSize + 16 + buildDexKey(dexEntry.prefix, dexEntry.dexName, profileVersion).getBytes(StandardCharsets.UTF_8).length + (classFlagsSize / 8);
    }
    ByteArrayOutputStream output = new ByteArrayOutputStream(totalSize);
    // V3 writes each header directly before its body; other versions write all headers first and
    // then all bodies, the order readProfileEntries reads in.
    if (Arrays.equals(profileVersion, Preconditions.PROFILE_VERSION_V3)) {
      for (DexProfileEntry dexEntry : entries) {
        writeDexHeader(output, dexEntry, buildDexKey(dexEntry.prefix, dexEntry.dexName, profileVersion));
        writeMethodFlags(output, dexEntry);
        int previousIndex = 0;
        for (int methodIndex : dexEntry.methodIndexes) {
          Closer.writeVarint(output, methodIndex - previousIndex);
          previousIndex = methodIndex;
        }
        writeClassFlags(output, dexEntry);
      }
    } else {
      for (DexProfileEntry dexEntry : entries) {
        writeDexHeader(output, dexEntry, buildDexKey(dexEntry.prefix, dexEntry.dexName, profileVersion));
      }
      for (DexProfileEntry dexEntry : entries) {
        writeMethodFlags(output, dexEntry);
        int previousIndex = 0;
        for (int methodIndex : dexEntry.methodIndexes) {
          Closer.writeVarint(output, methodIndex - previousIndex);
          previousIndex = methodIndex;
        }
        writeClassFlags(output, dexEntry);
      }
    }
    if (output.size() != totalSize) {
      StringBuilder sb = new StringBuilder();
      sb.append("The bytes saved do not match expectation. actual=");
      sb.append(output.size());
      sb.append(" expected=");
      sb.append(totalSize);
      throw new IllegalStateException(sb.toString());
    }
    return output.toByteArray();
  }

  /**
   * Writes key length, method count, classDataSize, crc and classCount, then the UTF-8 key; with
   * two-byte varints this is the 16 bytes plus key that buildProfileBytes budgets.
   */
  public static void writeDexHeader(ByteArrayOutputStream outputStream, DexProfileEntry dexEntry, String dexKey) throws IOException {
    Closer.writeVarint(outputStream, dexKey.getBytes(StandardCharsets.UTF_8).length);
    Closer.writeVarint(outputStream, dexEntry.methodCount);
    Closer.writeUnsigned(outputStream, dexEntry.classDataSize, 4);
    Closer.writeUnsigned(outputStream, dexEntry.crc, 4);
    Closer.writeUnsigned(outputStream, dexEntry.classCount, 4);
    outputStream.write(dexKey.getBytes(StandardCharsets.UTF_8));
  }

  /**
   * Writes one record per class whose flag has bit 1: its index as a delta from the previously
   * written class and a zero method count. TreeMap iteration is ascending, so deltas are never
   * negative; classes with only flags 2 or 4 are left to writeClassFlags and do not advance the
   * previous index.
   */
  public static void writeMethodFlags(ByteArrayOutputStream outputStream, DexProfileEntry dexEntry) throws IOException {
    int previousClassIndex = 0;
    for (Map.Entry flagEntry : (Set<Map.Entry>) dexEntry.classFlags.entrySet()) {
      int classIndex = (Integer) flagEntry.getKey();
      if ((((Integer) flagEntry.getValue()).intValue() & 1) != 0) {
        Closer.writeVarint(outputStream, classIndex - previousClassIndex);
        Closer.writeVarint(outputStream, 0);
        previousClassIndex = classIndex;
      }
    }
  }

  /**
   * Writes the two-part class bitmap that readProfileEntries reads back: bit classIndex for flag 2
   * and bit classCount + classIndex for flag 4, lowest bit first in each byte as BitSet.valueOf
   * expects. Example: classCount 5 and class 3 with flags 6 set bit 3 of byte 0 and bit 0 of byte
   * 1, giving 0x08 and 0x01. Class indexes must be below classCount to land in the intended half.
   */
  public static void writeClassFlags(ByteArrayOutputStream outputStream, DexProfileEntry dexEntry) throws IOException {
    int length = (dexEntry.classCount * 2 + 7) & ~7;
    byte[] flagsData = new byte[length / 8];
    for (Map.Entry flagEntry : (Set<Map.Entry>) dexEntry.classFlags.entrySet()) {
      int classIndex = (Integer) flagEntry.getKey();
      int flags = (Integer) flagEntry.getValue();
      if ((flags & 2) != 0) {
        flagsData[classIndex / 8] = (byte) (flagsData[classIndex / 8] | (1 << (classIndex % 8)));
      }
      if ((flags & 4) != 0) {
        flagsData[(classIndex + dexEntry.classCount) / 8] = (byte) (flagsData[(classIndex + dexEntry.classCount) / 8] | (1 << ((classIndex + dexEntry.classCount) % 8)));
      }
    }
    outputStream.write(flagsData);
  }

  /**
   * Returns a view of list transformed by mapper, choosing the random-access implementation when
   * isRandomAccess reports that the list supports it.
   */
  public static AbstractList wrapList(List list, Mapper2 mapper) {
    return CollectionChecks.isRandomAccess(list) ? new ReadOnlyTransformedList(list, mapper) : new TransformedList(list, mapper);
  }

  /**
   * Returns the bundle ready to read, or null when it is null or cannot be unparcelled. The class
   * loader is set first so classes defined in this app can be resolved while unparcelling.
   */
  public static Bundle unparcelSafely(Bundle bundle) {
    if (bundle == null) {
      return null;
    }
    bundle.setClassLoader(BaseModel.class.getClassLoader());
    try {
      // Touching the bundle forces it to unparcel its contents.
      bundle.isEmpty();
      return bundle;
    } catch (BadParcelableException unused) {
      Log.e("MediaSessionCompat", "Could not unparcel the data.");
      return null;
    }
  }

  /**
   * Writes a zip backup: each item first writes its own data through a shared CompatHelper, then
   * manifest.json is added last, listing schema 1, one SchemaItem per item from createState and
   * getRetryCount, and the current time. On failure the zip is closed with that error kept as
   * primary and it is rethrown unchecked; on success closing the zip also closes output.
   */
  public static void writeArchive(Context context, OutputStream output, List items) {
    try {
      UtilsKt.checkParameterIsNotNull("output", output);
      UtilsKt.checkParameterIsNotNull("items", items);
      ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(output));
      try {
        CompatHelper helper = new CompatHelper(zipOutputStream);
        for (PlatformAdapter entry : (List<PlatformAdapter>) items) {
          // All prepare calls finish before any manifest item is built, so every item's data is in
          // the archive before the manifest describing it is written.
          entry.prepare(context, helper);
        }
        ArrayList serializedItems = new ArrayList<>(CollectionUtils.capacityFor(items, 10));
        for (PlatformAdapter entry : (List<PlatformAdapter>) items) {
          serializedItems.add(new SchemaItem(entry.createState(), entry.getRetryCount()));
        }
        long createdAtMs = System.currentTimeMillis();
        helper.writeZipEntryText("manifest.json", new BackupManifest(1, serializedItems, createdAtMs, "b48538b").toJson());
      } catch (Throwable th) {
        Closer.closeSuppressed(zipOutputStream, th);
        throw th;
      }
      zipOutputStream.close();
    } catch (Throwable undeclared) {
      throw sneakyThrow(undeclared);
    }
  }

  /**
   * Rejects null with a NullPointerException naming the parameter before building the combined
   * view.
   */
  public static CombinedSet combineSets(Set set1, ImmutableSetBase set2) {
    if (set1 == null) {
      throw new NullPointerException("set1");
    }
    if (set2 == null) {
      throw new NullPointerException("set2");
    }
    return new CombinedSet(set1, set2);
  }

  /**
   * Filters unfiltered by predicate without nesting filters: if unfiltered is already a
   * FilteredSet, its delegate is wrapped once with an AndPredicate of the old and new predicates,
   * in that order. SortedSet input yields a FilteredSortedSet so ordering is kept; other sets
   * yield a plain FilteredSet.
   */
  public static FilteredSet combineFilteredSet(Set unfiltered, Predicate predicate) {
        if (!(unfiltered instanceof SortedSet)) {
            if (unfiltered instanceof FilteredSet) {
                FilteredSet filtered = (FilteredSet) unfiltered;
                Predicate combinedPredicate = filtered.predicate;
                // getClass on a null predicate throws NullPointerException here rather than later
                // during filtering.
                combinedPredicate.getClass();
                List predicates = Arrays.asList(new Predicate[]{combinedPredicate, predicate});
                return new FilteredSet(filtered.delegate, new AndPredicate(predicates));
            } else {
                return new FilteredSet(Objects.requireNonNull(unfiltered), predicate);
            }
        } else {
            SortedSet sortedUnfiltered = (SortedSet) unfiltered;
            if (sortedUnfiltered instanceof FilteredSet) {
                FilteredSet filteredSortedSet = (FilteredSet) sortedUnfiltered;
                Predicate combinedPredicate = filteredSortedSet.predicate;
                combinedPredicate.getClass();
                List predicates = Arrays.asList(new Predicate[]{combinedPredicate, predicate});
                return new FilteredSortedSet((SortedSet) filteredSortedSet.delegate, new AndPredicate(predicates));
            } else {
                return new FilteredSortedSet(Objects.requireNonNull(sortedUnfiltered), predicate);
            }
        }
  }

  /**
   * Builds DayStats from JSON; absent numeric fields become 0 and an absent id becomes empty. Slot
   * data comes from "slotTrans" and "slotEnds" when present; a non-array row becomes an empty
   * array and a missing end becomes -1. Only when "slotTrans" is absent is the older "slots" array
   * used, and it replaces both slot arrays even if "slotEnds" was given.
   */
  public static DayStats parseProcessStats(JSONObject object) {
    String id = object.optString("id");
    UtilsKt.checkNotNullParam("optString(...)", id);
    DayStats stats = new DayStats(id);
    stats.playbackMs = object.optLong("playMs");
    stats.nonPlaybackMs = object.optLong("nonPlayMs");
    stats.idleMs = object.optLong("idleMs");
    stats.rxBytes = object.optLong("rx");
    stats.txBytes = object.optLong("tx");
    stats.maxCpuPercent = (float) object.optDouble("cpuMax", 0.0);
    stats.cpuPercentSum = (float) object.optDouble("cpuSum", 0.0);
    stats.sampleCount = object.optInt("cpuN");
    stats.maxPssKb = object.optLong("memMaxKb");
    stats.pssSumKb = object.optLong("memSumKb");
    stats.pssSampleCount = object.optInt("memN");
    JSONArray trans = object.optJSONArray("slotTrans");
    if (trans != null) {
      int count = trans.length();
      int[][] slotTrans = new int[count][];
      for (int i = 0; i < count; i++) {
        JSONArray row = trans.optJSONArray(i);
        int[] values;
        if (row == null) {
          values = new int[0];
        } else {
          int rowLength = row.length();
          values = new int[rowLength];
          for (int j = 0; j < rowLength; j++) {
            values[j] = row.optInt(j, 0);
          }
        }
        slotTrans[i] = values;
      }
      stats.slotStates = slotTrans;
    }
    JSONArray ends = object.optJSONArray("slotEnds");
    if (ends != null) {
      int count = ends.length();
      int[] slotEnds = new int[count];
      for (int i = 0; i < count; i++) {
        slotEnds[i] = ends.optInt(i, -1);
      }
      stats.slotEnds = slotEnds;
    }
    if (trans == null) {
      JSONArray slots = object.optJSONArray("slots");
      if (slots != null) {
        // One slot per five minutes of a day.
        int n = Math.min(slots.length(), 288);
        int[][] slotTrans = new int[288][];
        for (int i = 0; i < 288; i++) {
          slotTrans[i] = new int[0];
        }
        stats.slotStates = slotTrans;
        int[] slotEnds = new int[288];
        for (int i = 0; i < 288; i++) {
          slotEnds[i] = -1;
        }
        stats.slotEnds = slotEnds;
        for (int i = 0; i < n; i++) {
          int f = slots.optInt(i, 0);
          SlotState none = SlotState.NONE;
          SlotState st;
          // Flags are tested by precedence: 2 (PLAY) wins over 4 (IDLE), which wins over 1
          // (ACTIVE); a value of 6 gives PLAY and 5 gives IDLE.
          if ((f & 2) != 0) {
            st = SlotState.PLAY;
          } else if ((f & 4) != 0) {
            st = SlotState.IDLE;
          } else if ((f & 1) != 0) {
            st = SlotState.ACTIVE;
          } else {
            st = none;
          }
          if (st != none) {
            stats.slotStates[i] = new int[]{st.ordinal()};
            // A flagged slot is marked as lasting its whole five minutes, 300,000 ms.
            stats.slotEnds[i] = 5 * 60 * 1000;
          }
        }
      }
    }
    return stats;
  }

  // Rethrows a checked exception without declaring it.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased, so the original throwable, checked or not, is thrown unchanged; the
    // RuntimeException return type only lets callers write throw sneakyThrow(e) so the compiler
    // treats that path as ending.
    throw (T) thrown;
  }
}
