/*
 * Keeps offline download records as one meta.json per entry folder under an "offline" directory in
 * the app's movies storage. A process-wide list in cachedEntries sits in front of these files;
 * getAllEntries fills it lazily, and saveEntry and deleteEntry patch it instead of rereading disk.
 * updateProgress, updateState and setState all pass through saveEntry, which writes the file,
 * refreshes the cached list and then calls every listener with the new record. Per-video quality
 * size lists are kept apart under "_quality_sizes" and are read by getQualities.
 */
package app.core;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Environment;

import com.elvetix.bt.BTApp;
import com.elvetix.bt.OfflineDownloadService;
import com.elvetix.bt.R;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OfflineCache {
   /**
    * Callbacks get the affected DownloadEntry after every save and every successful delete. The
    * copy-on-write set lets callbacks register or unregister while a notification loop is
    * iterating.
    */
   public static final CopyOnWriteArraySet listeners = new CopyOnWriteArraySet();
   /**
    * Null means not yet loaded, and the next getAllEntries call rescans disk. Writers never mutate
    * a published list: they build a new one and assign it, and volatile makes the new reference
    * visible to other threads.
    */
   public static volatile List cachedEntries;

   public static final File entryDir(Context context, String id) {
      return new File(offlineDir(context), id);
   }

   public static final File audioFile(OfflineDownloadService service, DownloadEntry entry) {
      return new File(entryDir((Context)service, entry.id), entry.audioFileName);
   }

   public static final File videoFile(ContextWrapper context, DownloadEntry entry) {
      return new File(entryDir((Context)context, entry.id), entry.videoFileName);
   }

   public static final File mpdFile(ContextWrapper context, DownloadEntry entry) {
      return new File(entryDir((Context)context, entry.id), entry.mpdFileName);
   }

   public static final File offlineDir(Context context) {
      // getExternalFilesDir returns null when shared storage is not available, and in that case
      // the records go to a "movies" folder in internal storage.
      File externalDir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
      File baseDir =  externalDir != null ? externalDir : new File(context.getFilesDir(), "movies");
      File offlineDir = new File(baseDir, "offline");
      offlineDir.mkdirs();
      return offlineDir;
   }

   public static final boolean deleteEntry(Context context, String id) {
      UtilsKt.checkParameterIsNotNull("id", id);
      // The service's shared sets are updated before anything is removed: the id is marked as
      // deleted and to be stopped, and any pending resume request is withdrawn.
      OfflineDownloadService.deletedIds.add(id);
      OfflineDownloadService.idsToStop.add(id);
      OfflineDownloadService.idsToResume.remove(id);
      OfflineDownloadService inst = OfflineDownloadService.instance;
      // The open HTTP connection is cut only when the service's current download is this id, which
      // ends that transfer. A different running download is not touched.
      if (inst != null && UtilsKt.areEqual(inst.currentId, id)) {
         HttpURLConnection connection = inst.activeConnection;
         if (connection != null) {
            connection.disconnect();
         }
      }

      // Read before the folder is removed, because afterwards neither the cache nor meta.json can
      // supply it. This value, which may be null for an unknown id, is what listeners receive.
      DownloadEntry entry = findEntry(context, id);
      boolean deleted = FileHelper.deleteRecursive(entryDir(context, id));
      // If the recursive delete fails, the cache and listeners are left untouched and false is
      // returned. A still-unloaded cache stays null, so the next read rescans disk.
      if (deleted) {
         List entries = cachedEntries;
         List remaining;
         if (entries != null) {
            remaining = new ArrayList();
            for (Object item : entries) {
               if (!((DownloadEntry) item).id.equals(id)) {
                  remaining.add(item);
               }
            }
         } else {
            remaining = null;
         }
         cachedEntries = remaining;
      }

      // A listener that throws is skipped silently, so the others still run and the delete result
      // is unaffected.
      if (deleted) {
         Iterator iterator = listeners.iterator();

         while(iterator.hasNext()) {
            ValueTransform l = (ValueTransform)iterator.next();

            try {
               l.invoke(entry);
            } catch (Throwable ignored) {
            }
         }
      }

      return deleted;
   }

   public static ArrayList findEntriesForBvid(Context context, String bvid, long cid) {
      List entries = getAllEntries(context);
      ArrayList result = new ArrayList();
      for (Object item : entries) {
         DownloadEntry entry = (DownloadEntry) item;
         // A non-positive cid matches every part of the video
         if (UtilsKt.areEqual(entry.bvid, bvid) && (cid <= 0L || entry.cid == cid)) {
            result.add(item);
         }
      }
      return result;
   }

   public static final List getAllEntries(Context context) {
      List cached = cachedEntries;
      if (cached != null) {
         return cached;
      } else {
         // listFiles returns null when the folder cannot be listed. The resulting empty list is
         // cached like any scan result, so later calls do not retry the scan.
         File[] files = offlineDir(context).listFiles();
         List result;
         if (files != null) {
            List entries = new ArrayList();

            for (File dir : files) {
               DownloadEntry entry = null;
               if (dir.isDirectory()) {
                  Object parsed;
                  try {
                     // A folder without a readable, valid meta.json is dropped rather than failing
                     // the whole scan, and plain files are skipped. The "_quality_sizes" folder
                     // from qualitySizesFile has no meta.json, so it is dropped this way.
                     parsed = entryFromJson(new JSONObject(FileHelper.readText(new File(dir, "meta.json"), TextCharsets.utf8)));
                  } catch (Throwable e) {
                     parsed = new ErrorResult(e);
                  }

                  if (parsed instanceof ErrorResult) {
                     parsed = null;
                  }

                  entry = (DownloadEntry)parsed;
               }

               if (entry != null) {
                  entries.add(entry);
               }
            }

            result = CollectionUtils.sortedWith(entries, new SortComparator(15));
         } else {
            result = EmptyList.INSTANCE;
         }

         cachedEntries = result;
         return result;
      }
   }

   /**
    * Searches the cache first, then reads the id's own meta.json, which also finds records missing
    * from a loaded cache. A record found on disk is returned but not added to the cache.
    */
   public static final DownloadEntry findEntry(Context context, String id) {
      List cached = cachedEntries;
      if (cached != null) {
         Iterator iterator = cached.iterator();

         DownloadEntry found;
         do {
            if (!iterator.hasNext()) {
               found = null;
               break;
            }

            Object obj = iterator.next();
            DownloadEntry e = (DownloadEntry)obj;
            if (e.id.equals(id)) {
               found = e;
               break;
            }
         } while(true);

         if (found != null) {
            return found;
         }
      }

      File metaFile = new File(entryDir(context, id), "meta.json");
      if (!metaFile.exists()) {
         return null;
      } else {
         Object entry;
         try {
            entry = entryFromJson(new JSONObject(FileHelper.readText(metaFile, TextCharsets.utf8)));
         } catch (Throwable e) {
            entry = new ErrorResult(e);
         }

         if (entry instanceof ErrorResult) {
            entry = null;
         }

         return (DownloadEntry)entry;
      }
   }

   /**
    * Example: qn 80, audioQualityId 2, cid 123 and bvid "a.b" give "a_b_123_80_2". Only bvid is
    * sanitized; the numbers need no change.
    */
   public static final String buildQualityKey(int qn, int audioQualityId, long cid, String bvid) {
      return sanitizeFileName(bvid) + "_" + cid + "_" + qn + "_" + audioQualityId;
   }

   public static final String sanitizeFileName(String input) {
      // Each character outside ASCII letters, digits, underscore and hyphen becomes one
      // underscore, so "a/b c" becomes "a_b_c".
      Pattern pattern = Pattern.compile("[^A-Za-z0-9_-]");
      UtilsKt.checkNotNullExpressionValue("compile(...)", pattern);
      UtilsKt.checkParameterIsNotNull("input", input);
      Matcher matcher = pattern.matcher((CharSequence)input);
      String replaced = matcher.replaceAll("_");
      UtilsKt.checkNotNullExpressionValue("replaceAll(...)", replaced);
      return replaced;
   }

   public static final void saveEntry(Context context, DownloadEntry entry) {
      try {
         File dir = entryDir(context, entry.id);
         dir.mkdirs();
         File metaFile = new File(dir, "meta.json");
         // Writing a temporary file and renaming it over meta.json keeps the complete old file in
         // place if writing stops midway. When the rename fails, the JSON is rebuilt, written
         // straight over meta.json, and the temporary file is removed.
         File tmp = new File(dir, "meta.json.tmp");
         FileHelper.writeText(tmp, entryToJson(entry).toString(2));
         if (!tmp.renameTo(metaFile)) {
            FileHelper.writeText(metaFile, entryToJson(entry).toString(2));
            tmp.delete();
         }

         List cached = cachedEntries;
         List updated;
         // In a loaded cache, any record with the same id is replaced by the new one and the list
         // is re-sorted with SortComparator(17). An unloaded cache stays null, so the next read
         // rescans.
         if (cached != null) {
            ArrayList others = new ArrayList();
            for (Object item : cached) {
               if (!((DownloadEntry) item).id.equals(entry.id)) {
                  others.add(item);
               }
            }
            updated = CollectionUtils.sortedWith(ListOps.plusElement(others, entry), new SortComparator(17));
         } else {
            updated = null;
         }
         cachedEntries = updated;
         // Listeners run synchronously on the caller's thread after the cache is replaced, so they
         // already see the saved record.
         Iterator iterator = listeners.iterator();

         while(iterator.hasNext()) {
            ValueTransform l = (ValueTransform)iterator.next();

            try {
               l.invoke(entry);
            } catch (Throwable ignored) {
            }
         }
      } catch (Throwable thrown) {
         // A file or JSON failure is rethrown unchanged to the caller, and in that case neither
         // the cache nor the listeners are updated.
         throw sneakyThrow(thrown);
      }

   }

   public static final DownloadEntry updateProgress(Context context, DownloadEntry entry, long downloaded, long total) {
      // Negative counts are clamped to 0, and the stored total never shrinks: a saved total of
      // 5000 with a new total of 3000 keeps 5000, while 8000 replaces it.
      if (downloaded < 0L) {
         downloaded = 0L;
      }

      DownloadEntry updated = DownloadEntry.copy(entry, total >= entry.totalBytes ? total : entry.totalBytes, downloaded, (String)null, (String)null, System.currentTimeMillis(), false, (String)null, 133644287);
      saveEntry(context, updated);
      return updated;
   }

   public static final DownloadEntry updateState(Context context, DownloadEntry entry, String state, String error) {
      // Saved at once through saveEntry, so every state change is written to disk and sent to
      // listeners.
      DownloadEntry updated = DownloadEntry.copy(entry, 0L, 0L, state, error, System.currentTimeMillis(), false, (String)null, 133496831);
      saveEntry(context, updated);
      return updated;
   }

   /**
    * Strings other than the six known states are returned untranslated, so an unexpected value is
    * still shown as it is.
    */
   public static final String localizedState(Context context, String state) {
      int resId;
      if (UtilsKt.areEqual(state, "queued")) {
         resId = R.string.offline_cache_state_queued;
      } else if (UtilsKt.areEqual(state, "downloading")) {
         resId = R.string.offline_cache_state_downloading;
      } else if (UtilsKt.areEqual(state, "uploading")) {
         resId = R.string.offline_cache_state_uploading;
      } else if (!UtilsKt.areEqual(state, "completed")) {
         if (UtilsKt.areEqual(state, "failed") ) {
            resId = R.string.offline_cache_state_failed;
         } else if (UtilsKt.areEqual(state, "paused") ) {
            resId = R.string.offline_cache_state_paused;
         } else {
            return state;
         }
      } else {
         resId = R.string.offline_cache_state_completed;
      }

      String text = context.getString(resId);
      UtilsKt.checkNotNullExpressionValue("getString(...)", text);
      return text;
   }

   /**
    * downloading and uploading share code 1, and any other string gets 5. A null state throws
    * NullPointerException, as any switch on a null String does.
    */
   public static final int stateToCode(String state) {
      switch (state) {
         case "completed":
            return 0;
         case "failed":
            return 4;
         case "paused":
            return 3;
         case "queued":
            return 2;
         case "downloading":
         case "uploading":
            return 1;
         default:
            return 5;
      }
   }

   public static final String formatBytes(long bytes) {
      if (bytes <= 0L) {
         return "";
      } else {
         String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
         double size = (double)bytes;

         int unitIdx;
         // Zero and negative sizes give an empty string, not "0B". Otherwise the value is divided
         // by 1024 until it drops below 1024 or reaches TB: 1536 gives "1.5KB", 500 stays "500B"
         // with no decimal, and anything beyond 1024 TB is still shown in TB.
         for(unitIdx = 0; size >= (double)1024.0F && unitIdx < 4; ++unitIdx) {
            size /= (double)1024.0F;
         }

         // Locale.US keeps a period as the decimal mark whatever the device locale.
         return unitIdx == 0 ? bytes + "B" : String.format(Locale.US, "%.1f%s", size, units[unitIdx]);
      }
   }

   public static final DownloadEntry setState(Context context, DownloadEntry entry, String state) {
      return updateState(context, entry, state, "");
   }

   /**
    * Entries left "downloading" become "paused", and those left "uploading" become "failed" with a
    * localized message; all others are untouched. The loop walks the list taken before it starts,
    * and each save assigns a fresh cachedEntries list rather than editing that one, so the
    * iteration is not disturbed.
    */
   public static void resetInterruptedDownloads(BTApp app) {
      Iterator iterator = getAllEntries(app).iterator();

      while(iterator.hasNext()) {
         DownloadEntry entry = (DownloadEntry)iterator.next();
         if (entry.state.equals("downloading")) {
            updateState(app, entry, "paused", "");
         } else if (entry.state.equals("uploading")) {
            String message = app.getString(R.string.offline_cache_error_upload_interrupted);
            UtilsKt.checkNotNullExpressionValue("getString(...)", message);
            updateState(app, entry, "failed", message);
         }
      }

   }

   public static List getQualities(Context context, String bvid, long cid) {
      // A blank bvid or a non-positive cid returns an empty list before any file path is built.
      if (StringUtils2.isBlank(bvid)) {
         return EmptyList.INSTANCE;
      } else if (cid <= 0L) {
         return EmptyList.INSTANCE;
      } else {
         File file = qualitySizesFile(context, bvid, cid);
         if (!file.exists()) {
            return EmptyList.INSTANCE;
         } else {
            Object parsed;
            try {
               JSONObject json = new JSONObject(FileHelper.readText(file, TextCharsets.utf8));
               JSONArray arr = json.optJSONArray("qualities");
               // A missing "qualities" array gives an empty list and non-object elements are
               // skipped. Any read or parse error also ends in an empty list rather than an
               // exception.
               if (arr == null) {
                  arr = new JSONArray();
               }

               ArrayList result = new ArrayList();
               int length = arr.length();

               for(int i = 0; i < length; ++i) {
                  JSONObject o = arr.optJSONObject(i);
                  if (o != null) {
                     result.add(qualityFromJson(o));
                  }
               }

               parsed = result;
            } catch (Throwable e) {
               parsed = new ErrorResult(e);
            }

            if (parsed instanceof ErrorResult) {
               parsed = null;
            }

            if ((List)parsed == null) {
               parsed = EmptyList.INSTANCE;
            }

            return (List)parsed;
         }
      }
   }

   /**
    * Key names must stay in step with entryFromJson. A key written under a new name is read back
    * as missing there and falls to its default.
    */
   public static final JSONObject entryToJson(DownloadEntry e) throws JSONException {
      JSONObject o = new JSONObject();
      o.put("id", e.id);
      o.put("bvid", e.bvid);
      o.put("aid", e.aid);
      o.put("cid", e.cid);
      o.put("title", e.title);
      o.put("pic", e.pic);
      o.put("owner_name", e.ownerName);
      o.put("owner_face", e.ownerFace);
      o.put("owner_mid", e.ownerMid);
      o.put("duration_sec", e.durationSec);
      o.put("qn", e.qn);
      o.put("quality_label", e.qualityLabel);
      o.put("codec", e.codec);
      o.put("audio_quality_id", e.audioQualityId);
      o.put("total_bytes", e.totalBytes);
      o.put("downloaded_bytes", e.downloadedBytes);
      o.put("state", e.state);
      o.put("error", e.error);
      o.put("created_at_ms", e.createdAtMs);
      o.put("updated_at_ms", e.updatedAtMs);
      o.put("ep_id", e.epId);
      o.put("is_dash", e.isDash);
      o.put("video_file", e.videoFileName);
      o.put("audio_file", e.audioFileName);
      o.put("mpd_file", e.mpdFileName);
      o.put("to_remote", e.toRemote);
      o.put("remote_base", e.remoteBase);
      return o;
   }

   public static final DownloadEntry entryFromJson(JSONObject o) {
      String id = o.optString("id");
      UtilsKt.checkNotNullExpressionValue("optString(...)", id);
      String bvid = o.optString("bvid");
      UtilsKt.checkNotNullExpressionValue("optString(...)", bvid);
      long aid = o.optLong("aid", 0L);
      long cid = o.optLong("cid", 0L);
      String title = o.optString("title");
      UtilsKt.checkNotNullExpressionValue("optString(...)", title);
      String pic = o.optString("pic");
      UtilsKt.checkNotNullExpressionValue("optString(...)", pic);
      String ownerName = o.optString("owner_name");
      UtilsKt.checkNotNullExpressionValue("optString(...)", ownerName);
      String ownerFace = o.optString("owner_face");
      UtilsKt.checkNotNullExpressionValue("optString(...)", ownerFace);
      long ownerMid = o.optLong("owner_mid", 0L);
      int durationSec = o.optInt("duration_sec", 0);
      // Absent keys take defaults such as qn 80, state "queued", isDash true and the three
      // standard file names, so a record holding only an id still loads.
      int qn = o.optInt("qn", 80);
      String qualityLabel = o.optString("quality_label");
      UtilsKt.checkNotNullExpressionValue("optString(...)", qualityLabel);
      String codec = o.optString("codec");
      UtilsKt.checkNotNullExpressionValue("optString(...)", codec);
      int audioQualityId = o.optInt("audio_quality_id", 0);
      long totalBytes = o.optLong("total_bytes", 0L);
      long downloadedBytes = o.optLong("downloaded_bytes", 0L);
      String state = o.optString("state", "queued");
      UtilsKt.checkNotNullExpressionValue("optString(...)", state);
      String error = o.optString("error");
      UtilsKt.checkNotNullExpressionValue("optString(...)", error);
      long createdAtMs = o.optLong("created_at_ms", 0L);
      long updatedAtMs = o.optLong("updated_at_ms", 0L);
      long epId = o.optLong("ep_id", 0L);
      boolean isDash = o.optBoolean("is_dash", true);
      String videoFile = o.optString("video_file", "video.m4s");
      UtilsKt.checkNotNullExpressionValue("optString(...)", videoFile);
      String audioFile = o.optString("audio_file", "audio.m4s");
      UtilsKt.checkNotNullExpressionValue("optString(...)", audioFile);
      String mpdFile = o.optString("mpd_file", "offline.mpd");
      UtilsKt.checkNotNullExpressionValue("optString(...)", mpdFile);
      boolean toRemote = o.optBoolean("to_remote", false);
      String remoteBase = o.optString("remote_base", "");
      UtilsKt.checkNotNullExpressionValue("optString(...)", remoteBase);
      return new DownloadEntry(id, bvid, aid, cid, title, pic, ownerName, ownerFace, ownerMid, durationSec, qn, qualityLabel, codec, audioQualityId, totalBytes, downloadedBytes, state, error, createdAtMs, updatedAtMs, epId, isDash, videoFile, audioFile, mpdFile, toRemote, remoteBase);
   }

   public static final CacheItemData qualityFromJson(JSONObject o) {
      int qn = o.optInt("qn", 0);
      String label = o.optString("label");
      UtilsKt.checkNotNullExpressionValue("optString(...)", label);
      String codec = o.optString("codec");
      UtilsKt.checkNotNullExpressionValue("optString(...)", codec);
      int audioQualityId = o.optInt("audio_quality_id", 0);
      long bytes = o.optLong("bytes", 0L);
      int width = o.optInt("width", 0);
      int height = o.optInt("height", 0);
      String frameRate = o.optString("frame_rate");
      UtilsKt.checkNotNullExpressionValue("optString(...)", frameRate);
      int videoBandwidth = o.optInt("video_bandwidth", 0);
      int audioBandwidth = o.optInt("audio_bandwidth", 0);
      long updatedAtMs = o.optLong("updated_at_ms", 0L);
      return new CacheItemData(qn, label, codec, audioQualityId, bytes, width, height, frameRate, videoBandwidth, audioBandwidth, updatedAtMs);
   }

   /**
    * Uses the same sanitizing as buildQualityKey: bvid "a.b" with cid 7 gives
    * "_quality_sizes/a_b_7.json" inside offlineDir.
    */
   public static final File qualitySizesFile(Context context, String bvid, long cid) {
      File dir = new File(offlineDir(context), "_quality_sizes");
      dir.mkdirs();
      return new File(dir, sanitizeFileName(bvid) + "_" + cid + ".json");
   }

   // Rethrows checked exceptions such as JSONException without declaring them.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is unchecked at run time, so the original throwable leaves unchanged. The
      // RuntimeException return type only lets callers write throw in front of the call.
      throw (T) thrown;
   }
}
