/*
 * Defines seven backup items, one for each kind number 0 to 6: accounts, local favorites, plugin
 * configs, screenshots, settings, usage stats and watch history. Each is a shared static instance,
 * and every instance method switches on its kind. prepare writes an item's data into the backup
 * archive through the CompatHelper writer. run reads the same entry names back from a BackupSource
 * and applies them, returning an ApplyResult that holds an error message or a count; isAvailable
 * and getDelay report whether there is data and an estimated size. Static helpers gather what
 * several kinds share: local history in the "app_prefs" preferences, the watch-history database
 * guarded by ViewUtils.dbLock, and screenshots kept as files under the public Pictures/BT folder
 * before SDK 29 or as MediaStore rows from SDK 29. Any kind outside 0 to 5 behaves as watch
 * history, because every switch sends it to the default branch.
 */
package app.core;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import com.elvetix.bt.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PlatformAdapter for one backup item identified by kind. The kind-specific constants
 * below are read only through the switches in the instance methods.
 */
public final class BackupItem implements PlatformAdapter {
   /**
    * This instance is created in its own field initializer, so it exists before the static block
    * builds the other six instances, with kinds 1 through 6 in order.
    */
   public static final BackupItem accounts = new BackupItem(0);
   public static final DataFolder accountsCategory = DataFolder.ACCOUNTS;
   /**
    * Every Schema constant is 1. Each is written as the "schema" field of its JSON entry and
    * returned by getRetryCount. The Title constants are string resource ids, returned by
    * getPriority.
    */
   public static final int accountsSchema;
   public static final int accountsTitle;
   public static final BackupItem localFavorites;
   public static final DataFolder localFavoritesCategory;
   public static final int localFavoritesSchema;
   public static final int localFavoritesTitle;
   public static final BackupItem pluginConfigs;
   public static final DataFolder pluginConfigsCategory;
   public static final int pluginConfigsSchema;
   public static final int pluginConfigsTitle;
   /**
    * The two Hidden flags are both set true in the static block, and they are what supportsResume
    * returns for kinds 2 and 4.
    */
   public static final boolean pluginConfigsHidden;
   public static final BackupItem screenshots;
   public static final DataFolder screenshotsCategory;
   public static final int screenshotsSchema;
   public static final int screenshotsTitle;
   public static final BackupItem settings;
   public static final DataFolder settingsCategory;
   public static final int settingsSchema;
   public static final int settingsTitle;
   public static final boolean settingsHidden;
   public static final BackupItem usageStats;
   public static final DataFolder usageStatsCategory;
   public static final int usageStatsSchema;
   public static final int usageStatsTitle;
   public static final BackupItem watchHistory;
   public static final DataFolder watchHistoryCategory;
   public static final int watchHistorySchema;
   public static final int watchHistoryTitle;
   /**
    * Selects the branch in every switch in this class: 0 accounts, 1 local favorites, 2 plugin
    * configs, 3 screenshots, 4 settings, 5 usage stats, and any other value watch history.
    */
   public final int kind;

   static {
      accountsSchema = 1;
      accountsTitle = R.string.backup_item_accounts;
      localFavorites = new BackupItem(1);
      localFavoritesCategory = DataFolder.LOCAL_FAVORITES;
      localFavoritesSchema = 1;
      localFavoritesTitle = R.string.backup_item_local_favorites;
      pluginConfigs = new BackupItem(2);
      pluginConfigsCategory = DataFolder.PLUGIN_CONFIGS;
      pluginConfigsSchema = 1;
      pluginConfigsTitle = R.string.backup_item_plugin_configs;
      pluginConfigsHidden = true;
      screenshots = new BackupItem(3);
      screenshotsCategory = DataFolder.SCREENSHOTS;
      screenshotsSchema = 1;
      screenshotsTitle = R.string.backup_item_screenshots;
      settings = new BackupItem(4);
      settingsCategory = DataFolder.SETTINGS;
      settingsSchema = 1;
      settingsTitle = R.string.backup_item_settings;
      settingsHidden = true;
      usageStats = new BackupItem(5);
      usageStatsCategory = DataFolder.USAGE_STATS;
      usageStatsSchema = 1;
      usageStatsTitle = R.string.backup_item_usage_stats;
      watchHistory = new BackupItem(6);
      watchHistoryCategory = DataFolder.WATCH_HISTORY;
      watchHistorySchema = 1;
      watchHistoryTitle = R.string.backup_item_watch_history;
   }

   /**
    * No range check is made here, so an unexpected kind silently takes the watch-history branches.
    */
   public BackupItem(int kind) {
      this.kind = kind;
   }

   // Accepts "guest" and "u_<positive mid>" where the digits are the canonical form of the number.
   public static final boolean isAccountKey(String key) {
      // key must be non-null, because equals is called on it. Examples: "u_42" passes. "u_042"
      // parses to 42, but "042" differs from "42", so it fails. "u_0" and "u_-3" fail the positive
      // check, and "user" fails the prefix check.
      if (!key.equals("guest")) {
         if (!StringUtils3.startsWith(key, "u_", false)) {
            // Clearing the local variable makes the block below skip, so any key without the "u_"
            // prefix falls through to false.
            key = null;
         }

         if (key != null) {
            String digits = StringUtils2.removePrefix(key, "u_");
            Long mid = NumberParser.parseLongOrNull(digits);
            if (mid != null) {
               long value = mid;
               if (value > 0L && digits.equals(String.valueOf(value))) {
                  return true;
               }
            }
         }

         return false;
      } else {
         return true;
      }
   }

   /**
    * Resolves name inside the BT folder of the shared Pictures directory, where screenshots are
    * plain files before SDK 29. The folder is not created here; callers that write must create it.
    */
   public static final File pictureFile(String name) {
      File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "BT");
      return new File(dir, name);
   }

   /**
    * Collects per-account local history from "app_prefs". A key qualifies when it starts with
    * "local_history_v1_", its suffix passes isAccountKey, and its value is a String holding a
    * non-empty JSON array. The result maps the account key, for example "guest" or "u_42", to the
    * raw JSON text. Keys that fail a check, hold an empty array or fail to parse are left out.
    */
   public static final Map localHistoryByAccount(Context context) {
      Iterable entries = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getAll().entrySet();
      ArrayList pairs = new ArrayList<>();
      for (Map.Entry entry : (Iterable<Map.Entry>) entries) {
         String key = (String) entry.getKey();
         Object value = entry.getValue();
         // The suffix is computed for every key, but it is only used once the prefix check on the
         // next line has passed.
         String account = StringUtils2.removePrefix(key, "local_history_v1_");
         boolean isHistoryKey = StringUtils3.startsWith(key, "local_history_v1_", false);
         SaveResult pair = null;
         if (isHistoryKey && value instanceof String && isAccountKey(account)) {
            try {
               if (new JSONArray((String) value).length() > 0) {
                  pair = new SaveResult(account, value);
               }
            } catch (Exception e) {
               // malformed stored history is skipped
            }
         }

         if (pair != null) {
            pairs.add(pair);
         }
      }

      return MapUtils.toMap(pairs);
   }

   /**
    * Builds the watch-history backup document, indented by two spaces: "schema", then
    * "accountHistory" as an array of database rows, then "localHistory" as an object from account
    * key to converted items. ViewUtils.historyHelper must already be set, otherwise this throws
    * IllegalStateException; prepare and getDelay create the helper before calling. Any failure,
    * including JSONException, is rethrown unchecked through sneakyThrow.
    */
   public static final String watchHistoryJson(Context context) {
      try {
         JSONObject localHistory = new JSONObject();
         Iterator iterator = localHistoryByAccount(context).entrySet().iterator();
         while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            JSONArray items = new JSONArray();
            // localHistoryByAccount has already parsed this string as a non-empty array. Elements
            // that are not JSON objects are skipped, as are items the conversion rejects.
            JSONArray stored = new JSONArray(value);
            int length = stored.length();
            for (int index = 0; index < length; index++) {
               JSONObject item = stored.optJSONObject(index);
               if (item != null) {
                  try {
                     // Local items carry no account number, so null is passed here, where database
                     // rows pass their account_mid.
                     items.put(ViewUtils.toBackupJson(ViewUtils.parseVideoItem(item), null));
                  } catch (Exception e) {
                     // entries that cannot be converted are left out
                  }
               }
            }

            localHistory.put(key, items);
         }

         JSONObject root = new JSONObject();
         root.put("schema", watchHistorySchema);
         JSONArray accountHistory;
         // The lock is held for the whole query, so other code that takes ViewUtils.dbLock cannot
         // change history rows while they are read.
         synchronized (ViewUtils.dbLock) {
            accountHistory = new JSONArray();
            SQLiteOpenHelper helper = ViewUtils.historyHelper;
            if (helper == null) {
               throw new IllegalStateException("HistoryStore.init(context) must be called first");
            }

            SQLiteDatabase database = helper.getWritableDatabase();
            // Rows come out grouped by account in ascending order, newest view first within each
            // account. record_key breaks ties between rows with the same view time.
            Cursor cursor = database.query("history_entries", new String[]{"account_mid", "payload"}, null,
                  null, null, null, "account_mid ASC, view_at DESC, record_key DESC");
            try {
               while (cursor.moveToNext()) {
                  try {
                     // Column 1 is the payload JSON and column 0 the account_mid, matching the
                     // order of the projection above.
                     accountHistory.put(ViewUtils.toBackupJson(
                           Preconditions.parseHistoryItem(new JSONObject(cursor.getString(1))),
                           Long.valueOf(cursor.getLong(0))));
                  } catch (Exception e) {
                     Log.w("HistoryStore", "Ignoring malformed stored history row during backup", e);
                  }
               }
            } catch (Throwable e) {
               Closer.closeWithSuppressed(cursor, e);
               throw e;
            }

            cursor.close();
         }

         root.put("accountHistory", accountHistory);
         root.put("localHistory", localHistory);
         return root.toString(2);
      } catch (Throwable e) {
         // sneakyThrow never returns. The throw keyword here only lets the compiler see that the
         // method ends.
         throw sneakyThrow(e);
      }
   }

   /**
    * Looks up a screenshot row on the primary external volume by exact display name and a relative
    * path under Pictures/BT/. The trailing % makes the LIKE match any path that starts with that
    * folder. Returns the content URI of the first match, or null when nothing matches or the query
    * returns no cursor. Every caller in this class runs it only on SDK 29 or later.
    */
   public static final Uri findScreenshotUri(Context context, String name) throws IOException {
      Uri contentUri = MediaStore.Images.Media.getContentUri("external_primary");
      String[] projection = new String[]{"_id"};
      String[] selectionArgs = new String[]{name, DrawableUtils.concat(Environment.DIRECTORY_PICTURES, "/BT/%")};
      Cursor cursor = context.getContentResolver()
            .query(contentUri, projection, "_display_name=? AND relative_path LIKE ?", selectionArgs, null);
      if (cursor != null) {
         Uri uri;
         try {
            uri = cursor.moveToFirst()
                  ? ContentUris.withAppendedId(contentUri, cursor.getLong(cursor.getColumnIndexOrThrow("_id")))
                  : null;
         } catch (Throwable e) {
            Closer.closeWithSuppressed(cursor, e);
            throw e;
         }

         cursor.close();
         return uri;
      }

      return null;
   }

   /**
    * Gathers screenshotRel from every node of every local favorite video, drops empty strings and
    * removes duplicates, so two nodes sharing one screenshot yield one name. These names decide
    * what the screenshots item backs up and how its size is estimated.
    */
   public static final List screenshotNames() {
      Iterable videos = LocalFavorites.getAllVideos();
      ArrayList all = new ArrayList<>();
      for (LocalFavVideo video : (Iterable<LocalFavVideo>) videos) {
         Iterable nodes = video.nodes;
         // The capacity hint only sizes the list; it does not limit how many names are added.
         ArrayList names = new ArrayList<>(CollectionUtils.sizeHint(nodes, 10));
         for (LocalFavNode node : (Iterable<LocalFavNode>) nodes) {
            names.add(node.screenshotRel);
         }

         CollectionUtilsKt.addAllTo(names, all);
      }

      ArrayList nonEmpty = new ArrayList<>();
      int size = all.size();
      int index = 0;
      while (index < size) {
         Object name = all.get(index);
         index++;
         if (((String) name).length() > 0) {
            nonEmpty.add(name);
         }
      }

      return ListUtils.distinct(nonEmpty);
   }

   /**
    * Writes data as a MediaStore image called name in Pictures/BT. A row found by
    * findScreenshotUri is overwritten in "wt" mode, which truncates it first. Otherwise a new row
    * is inserted with is_pending 1 and a mime type chosen by a case-insensitive ".png" suffix:
    * "a.PNG" gets image/png and "a.webp" gets image/jpeg. Returns true only after the bytes are
    * written and, for a new row, the pending flag is cleared.
    */
   public static final boolean writeScreenshotToMediaStore(Context context, String name, byte[] data) throws IOException {
      Uri existing = findScreenshotUri(context, name);
      ContentResolver resolver = context.getContentResolver();
      Uri target;
      if (existing == null) {
         Uri contentUri = MediaStore.Images.Media.getContentUri("external_primary");
         ContentValues values = new ContentValues();
         values.put("_display_name", name);
         values.put("mime_type", StringUtils3.endsWith(name, ".png", true) ? "image/png" : "image/jpeg");
         values.put("relative_path", Environment.DIRECTORY_PICTURES + "/BT");
         // The pending flag keeps the half-written image out of other apps' view until the bytes
         // are complete.
         values.put("is_pending", Integer.valueOf(1));
         target = resolver.insert(contentUri, values);
         if (target == null) {
            return false;
         }
      } else {
         target = existing;
      }

      try {
         OutputStream stream = resolver.openOutputStream(target, "wt");
         if (stream == null) {
            return false;
         }

         try {
            stream.write(data);
         } catch (Throwable e) {
            Closer.closeWithSuppressed(stream, e);
            throw e;
         }

         stream.close();
         if (existing == null) {
            ContentValues values = new ContentValues();
            values.put("is_pending", Integer.valueOf(0));
            // Clearing is_pending publishes the new image. An existing row was never marked
            // pending, so it needs no update.
            resolver.update(target, values, null, null);
         }

         return true;
      } catch (Throwable e) {
         // a failed write is cleaned up below
      }

      // Remove the pending entry that was created for this write.
      if (existing == null) {
         // Only a row this call created is deleted. An existing screenshot is kept even if
         // overwriting it failed, and errors from the delete itself are ignored.
         try {
            resolver.delete(target, null, null);
         } catch (Throwable e) {
         }
      }

      return false;
   }

   @Override
   public final DataFolder createState() {
      switch (this.kind) {
         case 0:
            return accountsCategory;
         case 1:
            return localFavoritesCategory;
         case 2:
            return pluginConfigsCategory;
         case 3:
            return screenshotsCategory;
         case 4:
            return settingsCategory;
         case 5:
            return usageStatsCategory;
         default:
            return watchHistoryCategory;
      }
   }

   @Override
   public final void prepare(Context context, CompatHelper writer) throws IOException, InterruptedException, JSONException {
      switch (this.kind) {
         case 0: {
            // Only preference keys in AccountStore.migratedKeys are exported. A value that
            // encodePrefValue cannot encode, returning null, is skipped rather than written.
            Set keys = AccountStore.migratedKeys;
            JSONArray accountsArray = new JSONArray();
            for (Number number : (List<Number>) (List) AccountStore.getAccountIds()) {
               long mid = number.longValue();
               JSONObject fields = new JSONObject();
               Map all = AccountStore.getAccountPrefs(mid).getAll();
               for (Map.Entry entry : (Set<Map.Entry>) all.entrySet()) {
                  String key = (String) entry.getKey();
                  Object value = entry.getValue();
                  if (keys.contains(key) && value != null) {
                     JSONObject json = Preconditions.encodePrefValue(value);
                     if (json == null) {
                        continue;
                     }

                     fields.put(key, json);
                  }
               }

               JSONObject account = new JSONObject();
               // Each array element looks like {"mid": 42, "fields": {...}}. An account with no
               // matching keys still appears, with an empty fields object.
               account.put("mid", mid);
               account.put("fields", fields);
               accountsArray.put(account);
            }

            SharedPreferences prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
            JSONObject root = new JSONObject();
            root.put("schema", accountsSchema);
            // buvid3 and buvid4 are added only when present in app_prefs, so a backup without them
            // leaves run's identifier step skipped.
            root.put("activeMid", AccountStore.getActiveAccountId());
            String buvid3 = prefs.getString("buvid3", null);
            if (buvid3 != null) {
               root.put("buvid3", buvid3);
            }

            String buvid4 = prefs.getString("buvid4", null);
            if (buvid4 != null) {
               root.put("buvid4", buvid4);
            }

            root.put("accounts", accountsArray);
            writer.writeZipEntryText("accounts.json", root.toString(2));
            return;
         }
         case 1: {
            // LocalFavorites.exportZip writes a complete zip, so it is first built in memory and
            // each of its entries is then copied into the backup archive under the same name. The
            // whole export is held in memory, once compressed in buffer and again per entry as
            // bytes.
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            ZipOutputStream zipOut = new ZipOutputStream(buffer);
            try {
               LocalFavorites.exportZip(context, zipOut);
            } catch (Throwable e) {
               Closer.closeWithSuppressed(zipOut, e);
               throw e;
            }

            // Closing finishes the last entry and flushes the zip into buffer, so it must come
            // before toByteArray.
            zipOut.close();
            byte[] bytes = buffer.toByteArray();
            ZipInputStream zipIn = new ZipInputStream(new ByteArrayInputStream(bytes));
            try {
               for (ZipEntry entry = zipIn.getNextEntry(); entry != null; entry = zipIn.getNextEntry()) {
                  String entryName = entry.getName();
                  // ZipInputStream reports end of stream at the end of each entry, so reading
                  // zipIn to its end yields just this entry's bytes.
                  writer.writeZipEntryBytes(entryName, BaseModel.readAllBytes(zipIn));
                  zipIn.closeEntry();
               }
            } catch (Throwable e) {
               Closer.closeWithSuppressed(zipIn, e);
               throw e;
            }

            zipIn.close();
            return;
         }
         case 2: {
            // Splits plugin preferences by prefix. A "plugin_enabled_" key with a Boolean value
            // goes into "enabled", and a "plugin_config_" key with a String value goes into
            // "configs", both with the prefix removed. For example,
            // plugin_enabled_sponsor_block=true becomes enabled.sponsor_block=true. Plugin keys of
            // any other shape or value type are not exported.
            SharedPreferences prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
            JSONObject enabled = new JSONObject();
            JSONObject configs = new JSONObject();
            Map all = prefs.getAll();
            for (Map.Entry entry : (Set<Map.Entry>) all.entrySet()) {
               String key = (String) entry.getKey();
               Object value = entry.getValue();
               if (AppPrefs.isPluginKey(key)) {
                  if (StringUtils3.startsWith(key, "plugin_enabled_", false) && value instanceof Boolean) {
                     enabled.put(StringUtils2.removePrefix(key, "plugin_enabled_"), ((Boolean) value).booleanValue());
                     continue;
                  }

                  if (StringUtils3.startsWith(key, "plugin_config_", false) && value instanceof String) {
                     configs.put(StringUtils2.removePrefix(key, "plugin_config_"), value);
                  }
               }
            }

            JSONObject root = new JSONObject();
            root.put("schema", pluginConfigsSchema);
            root.put("enabled", enabled);
            root.put("configs", configs);
            writer.writeZipEntryText("plugin-configs.json", root.toString(2));
            return;
         }
         case 3:
            // Before SDK 29 each screenshot is read from its file under Pictures/BT; from SDK 29
            // it is read through its MediaStore row. A missing file, a missing row or any read
            // error leaves bytes null, and that screenshot is skipped without failing the backup.
            for (String name : (List<String>) screenshotNames()) {
               byte[] bytes;
               try {
                  if (Build.VERSION.SDK_INT < 29) {
                     File file = pictureFile(name);
                     bytes = file.exists() ? CacheStore.readBytes(file) : null;
                  } else {
                     Uri uri = findScreenshotUri(context, name);
                     InputStream stream = uri != null ? context.getContentResolver().openInputStream(uri) : null;
                     if (stream == null) {
                        bytes = null;
                     } else {
                        try {
                           bytes = BaseModel.readAllBytes(stream);
                        } catch (Throwable e) {
                           Closer.closeWithSuppressed(stream, e);
                           throw e;
                        }

                        stream.close();
                     }
                  }
               } catch (Throwable e) {
                  // unreadable screenshots are left out of the backup
                  bytes = null;
               }

               if (bytes == null) {
                  continue;
               }

               // run strips the "screenshots/" prefix from these names and rejects any name with
               // path separators or "..".
               writer.writeZipEntryBytes("screenshots/" + name, bytes);
            }

            return;
         case 4: {
            // Exports only keys in AppPrefs.exportableKeys that have non-null values
            // encodePrefValue can encode, all under "values".
            SharedPreferences prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
            Set keys = AppPrefs.exportableKeys();
            JSONObject values = new JSONObject();
            Map all = prefs.getAll();
            for (Map.Entry entry : (Set<Map.Entry>) all.entrySet()) {
               String key = (String) entry.getKey();
               Object value = entry.getValue();
               if (keys.contains(key) && value != null) {
                  JSONObject json = Preconditions.encodePrefValue(value);
                  if (json == null) {
                     continue;
                  }

                  values.put(key, json);
               }
            }

            JSONObject root = new JSONObject();
            root.put("schema", settingsSchema);
            root.put("values", values);
            writer.writeZipEntryText("settings.json", root.toString(2));
            return;
         }
         case 5: {
            // When a tracker instance exists, a task is posted to its handler before the files are
            // read. If the latch is not counted down within two seconds, await just returns false
            // and the export goes on with the files as they are.
            AppSharedController tracker = AppSharedController.instance;
            if (tracker != null) {
               // Wait up to two seconds for the tracker's handler to run the posted task.
               CountDownLatch latch = new CountDownLatch(1);
               tracker.handler.post(new LatchRunnable(tracker, latch, 26));
               latch.await(2L, TimeUnit.SECONDS);
            }

            // Insertion order is kept: daily.json first, then the day files in the order listFiles
            // returns them.
            LinkedHashMap files = new LinkedHashMap<>();
            File statsDir = new File(context.getFilesDir(), "usage_stats");
            // mkdirs makes sure the folders exist. With no stats yet, daily.json is simply absent
            // and the days folder is empty.
            statsDir.mkdirs();
            File daily = new File(statsDir, "daily.json");
            if (daily.exists()) {
               files.put("usage-stats/daily.json", CacheStore.readBytes(daily));
            }

            File statsDir2 = new File(context.getFilesDir(), "usage_stats");
            statsDir2.mkdirs();
            File daysDir = new File(statsDir2, "days");
            daysDir.mkdirs();
            File[] dayFiles = daysDir.listFiles();
            // listFiles returns null when the directory cannot be listed, and that case is treated
            // as having no day files.
            if (dayFiles == null) {
               dayFiles = new File[0];
            }

            int length = dayFiles.length;
            for (int index = 0; index < length; index++) {
               File dayFile = dayFiles[index];
               // Only regular files are copied; folders inside days are ignored.
               if (dayFile.isFile()) {
                  files.put(DrawableUtils.concat("usage-stats/days/", dayFile.getName()), CacheStore.readBytes(dayFile));
               }
            }

            for (Map.Entry entry : (Set<Map.Entry>) files.entrySet()) {
               writer.writeZipEntryBytes((String) entry.getKey(), (byte[]) entry.getValue());
            }

            return;
         }
         default:
            // Creates the history helper lazily with a double check, because watchHistoryJson
            // throws when ViewUtils.historyHelper is null. Building it on the application context
            // keeps it from holding a shorter-lived context such as an activity.
            if (ViewUtils.historyHelper == null) {
               synchronized (ViewUtils.initLock) {
                  if (ViewUtils.historyHelper == null) {
                     Context appContext = context.getApplicationContext();
                     ViewUtils.historyHelper = new WatchHistoryDb(appContext);
                  }
               }
            }

            writer.writeZipEntryText("watch-history.json", watchHistoryJson(context));
            return;
      }
   }

   @Override
   public final ApplyResult run(Context context, BackupSource source) throws InterruptedException {
      switch (this.kind) {
         case 0: {
            String text = source.readText("accounts.json");
            ApplyResult result;
            if (text == null) {
               result = new ApplyResult("accounts.json missing", 0);
            } else {
               JSONObject root;
               try {
                  root = new JSONObject(text);
               } catch (Exception e) {
                  return new ApplyResult(DrawableUtils.concat("invalid accounts.json: ", e.getMessage()), 0);
               }

               // Only migratedKeys are restored, matching what prepare exported. The count is the
               // number of accounts with a positive mid and a fields object, not the number of
               // fields.
               Set keys = AccountStore.migratedKeys;
               JSONArray accountsArray = root.optJSONArray("accounts");
               if (accountsArray == null) {
                  accountsArray = new JSONArray();
               }

               int length = accountsArray.length();
               int count = 0;
               for (int index = 0; index < length; index++) {
                  JSONObject account = accountsArray.optJSONObject(index);
                  if (account != null) {
                     long mid = account.optLong("mid", 0L);
                     if (mid > 0L) {
                        JSONObject fields = account.optJSONObject("fields");
                        if (fields != null) {
                           // The account is registered before its preferences are written. An
                           // account entry without fields is skipped entirely and not added.
                           AccountStore.addAccount(mid);
                           SharedPreferences.Editor editor = AccountStore.getAccountPrefs(mid).edit();
                           Iterator<String> iterator = fields.keys();
                           while (iterator.hasNext()) {
                              String key = iterator.next();
                              if (keys.contains(key)) {
                                 JSONObject value = fields.optJSONObject(key);
                                 if (value == null) {
                                    continue;
                                 }

                                 Preconditions.applyPrefValue(editor, key, value);
                              }
                           }

                           // apply updates the in-memory preferences at once and writes them to
                           // disk in the background.
                           editor.apply();
                           count++;
                        }
                     }
                  }
               }

               // The identifiers are restored only when buvid3 is non-empty. An empty buvid4 is
               // stored as null, which removes that key; after that, BuvidManager.init is called.
               String buvid3 = root.optString("buvid3", "");
               if (buvid3.length() > 0) {
                  String buvid4 = root.optString("buvid4", "");
                  context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().putString("buvid3", buvid3)
                        .putString("buvid4", buvid4.length() == 0 ? null : buvid4).apply();
                  BuvidManager.init(context);
               }

               // Fall back to the first account whose session is still valid.
               long activeMid = root.optLong("activeMid", 0L);
               // The saved activeMid is kept only if it is positive, belongs to a known account
               // and its session has not expired. Example: with activeMid 5 expired and accounts
               // [5, 7] where 7 is valid, the result is 7. If every account is expired, or there
               // are none, activeMid becomes 0.
               if (activeMid <= 0L || !AccountStore.getAccountIds().contains(activeMid) || AccountStore.isSessionExpired(activeMid)) {
                  Iterator iterator = AccountStore.getAccountIds().iterator();
                  Object candidate;
                  do {
                     if (!iterator.hasNext()) {
                        candidate = null;
                        break;
                     }

                     candidate = iterator.next();
                  } while (AccountStore.isSessionExpired(((Number) candidate).longValue()));

                  Long fallback = (Long) candidate;
                  activeMid = fallback != null ? fallback.longValue() : 0L;
               }

               // When no usable account remains, setActiveAccount is called with 0.
               AccountStore.setActiveAccount(activeMid);
               result = new ApplyResult(null, count);
            }

            return result;
         }
         case 1: {
            // Only "local-favorites.json" and entries under "local_fav_thumbs/" are passed on.
            // Their names and bytes form the map given to LocalFavorites.importArchive, whose
            // error message and count of added nodes become the result.
            Iterable names = source.entries.keySet();
            ArrayList selected = new ArrayList<>();
            for (Object entryName : names) {
               String name = (String) entryName;
               if (!UtilsKt.areEqual(name, "local-favorites.json") && !StringUtils3.startsWith(name, "local_fav_thumbs/", false)) {
                  continue;
               }

               selected.add(entryName);
            }

            ArrayList pairs = new ArrayList<>();
            int size = selected.size();
            int index = 0;
            while (index < size) {
               Object entryName = selected.get(index);
               index++;
               String name = (String) entryName;
               byte[] bytes = source.readBytes(name);
               SaveResult pair;
               // A name whose bytes cannot be read is left out of the map rather than mapped to
               // null.
               if (bytes != null) {
                  pair = new SaveResult(name, bytes);
               } else {
                  pair = null;
               }

               if (pair != null) {
                  pairs.add(pair);
               }
            }

            ImportResult imported = LocalFavorites.importArchive(context, MapUtils.toMap(pairs));
            return new ApplyResult(imported.errorMessage, imported.addedNodes);
         }
         case 2: {
            // Every key found in the file is written. Plugin keys on the device that are not in
            // the backup stay as they are. The count adds one for each enabled flag and one for
            // each config.
            String text = source.readText("plugin-configs.json");
            ApplyResult result;
            if (text == null) {
               result = new ApplyResult("plugin-configs.json missing", 0);
            } else {
               JSONObject root;
               try {
                  root = new JSONObject(text);
               } catch (Exception e) {
                  return new ApplyResult(DrawableUtils.concat("invalid plugin-configs.json: ", e.getMessage()), 0);
               }

               SharedPreferences prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
               SharedPreferences.Editor editor = prefs.edit();
               JSONObject enabled = root.optJSONObject("enabled");
               int count;
               if (enabled != null) {
                  Iterator<String> iterator = enabled.keys();
                  count = 0;
                  while (iterator.hasNext()) {
                     String key = iterator.next();
                     // A value that cannot be read as a boolean is stored as false.
                     editor.putBoolean(DrawableUtils.concat("plugin_enabled_", key), enabled.optBoolean(key, false));
                     count++;
                  }
               } else {
                  count = 0;
               }

               JSONObject configs = root.optJSONObject("configs");
               if (configs != null) {
                  Iterator<String> iterator = configs.keys();
                  while (iterator.hasNext()) {
                     String key = iterator.next();
                     editor.putString(DrawableUtils.concat("plugin_config_", key), configs.optString(key, "{}"));
                     count++;
                  }
               }

               editor.apply();
               // Let loaded plugins pick up the restored preferences.
               ItemRegistry registry = ItemRegistry.instance;
               // editor.apply above has already updated the in-memory preferences, so each
               // registered plugin reloads the restored values from prefs. Plugins that are not
               // registered are skipped.
               SponsorBlockPlugin sponsorBlock = (SponsorBlockPlugin) registry.findById("sponsor_block");
               if (sponsorBlock != null) {
                  sponsorBlock.loadConfig(prefs);
               }

               BlanaPlugin blana = (BlanaPlugin) registry.findById("blana");
               if (blana != null) {
                  blana.loadConfig(prefs);
               }

               DanmakuBlockPlugin danmakuBlock = (DanmakuBlockPlugin) registry.findById("danmaku_block");
               if (danmakuBlock != null) {
                  danmakuBlock.loadConfig(prefs);
               }

               TitleShieldPlugin titleShield = (TitleShieldPlugin) registry.findById("title_shield");
               if (titleShield != null) {
                  titleShield.loadConfig(prefs);
               }

               RegionUnlockPlugin regionUnlock = (RegionUnlockPlugin) registry.findById("region_unlock");
               if (regionUnlock != null) {
                  regionUnlock.loadConfig(prefs);
               }

               result = new ApplyResult(null, count);
            }

            return result;
         }
         case 3: {
            int count = 0;
            // Each "screenshots/" entry is restored on its own and counted only when written.
            // Entries that fail the name check, have unreadable bytes or throw during the write
            // are skipped silently.
            for (String key : (Set<String>) source.entries.keySet()) {
               if (StringUtils3.startsWith(key, "screenshots/", false)) {
                  String name = StringUtils2.removePrefix(key, "screenshots/");
                  // Only plain file names are restored.
                  if (name.length() == 0 || (StringUtils2.containsChar(name, '/') || StringUtils2.containsChar(name, '\\')
                        || StringUtils2.contains(name, "..", false))) {
                     continue;
                  }

                  byte[] bytes = source.readBytes(key);
                  if (bytes == null) {
                     continue;
                  }

                  boolean written;
                  try {
                     // From SDK 29 the image goes through MediaStore. Before that it is written
                     // straight to the Pictures/BT file, overwriting any existing file, and the
                     // media scanner is told about it with a mime type chosen by the ".png"
                     // suffix.
                     if (Build.VERSION.SDK_INT >= 29) {
                        written = writeScreenshotToMediaStore(context, name, bytes);
                     } else {
                        File file = pictureFile(name);
                        File parent = file.getParentFile();
                        if (parent != null && !parent.exists()) {
                           parent.mkdirs();
                        }

                        FileOutputStream stream = new FileOutputStream(file);
                        try {
                           stream.write(bytes);
                        } catch (Throwable e) {
                           Closer.closeWithSuppressed(stream, e);
                           throw e;
                        }

                        stream.close();
                        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()},
                              new String[]{StringUtils3.endsWith(name, ".png", true) ? "image/png" : "image/jpeg"}, null);
                        written = true;
                     }
                  } catch (Throwable e) {
                     written = false;
                  }

                  if (written) {
                     count++;
                  }
               }
            }

            return new ApplyResult(null, count);
         }
         case 4: {
            // Applies only keys in AppPrefs.exportableKeys whose value is a JSON object, and
            // counts a key only when applyPrefValue returns true. Other keys in the file are
            // ignored, and existing settings absent from the file are kept.
            String text = source.readText("settings.json");
            ApplyResult result;
            if (text == null) {
               result = new ApplyResult("settings.json missing", 0);
            } else {
               JSONObject root;
               try {
                  root = new JSONObject(text);
               } catch (Exception e) {
                  return new ApplyResult(DrawableUtils.concat("invalid settings.json: ", e.getMessage()), 0);
               }

               JSONObject values = root.optJSONObject("values");
               if (values == null) {
                  result = new ApplyResult("settings.json missing 'values'", 0);
               } else {
                  SharedPreferences prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
                  Set keys = AppPrefs.exportableKeys();
                  SharedPreferences.Editor editor = prefs.edit();
                  Iterator<String> iterator = values.keys();
                  int count = 0;
                  while (iterator.hasNext()) {
                     String key = iterator.next();
                     if (keys.contains(key)) {
                        JSONObject value = values.optJSONObject(key);
                        if (value == null) {
                           continue;
                        }

                        if (Preconditions.applyPrefValue(editor, key, value)) {
                           count++;
                        }
                     }
                  }

                  editor.apply();
                  result = new ApplyResult(null, count);
               }
            }

            return result;
         }
         case 5: {
            // Collects every "usage-stats/" entry, daily.json and the day files alike, into a map
            // from entry name to bytes.
            Iterable names = source.entries.keySet();
            ArrayList selected = new ArrayList<>();
            for (Object entryName : names) {
               if (StringUtils3.startsWith((String) entryName, "usage-stats/", false)) {
                  selected.add(entryName);
               }
            }

            ArrayList pairs = new ArrayList<>();
            int size = selected.size();
            int index = 0;
            while (index < size) {
               Object entryName = selected.get(index);
               index++;
               String name = (String) entryName;
               byte[] bytes = source.readBytes(name);
               SaveResult pair;
               if (bytes != null) {
                  pair = new SaveResult(name, bytes);
               } else {
                  pair = null;
               }

               if (pair != null) {
                  pairs.add(pair);
               }
            }

            Map files = MapUtils.toMap(pairs);
            AppSharedController tracker = AppSharedController.instance;
            int count;
            if (tracker != null) {
               // The running tracker imports on its own thread; wait up to two seconds for the result.
               CountDownLatch latch = new CountDownLatch(1);
               // The callback receives the counter and the latch. If two seconds pass first, count
               // is whatever the counter holds at that moment, and the posted import may still
               // finish later on the tracker's thread.
               MutableInt imported = new MutableInt();
               ActionCallback callback = new ActionCallback(imported, latch, 1);
               tracker.handler.post(new TaskRunnable2(tracker, files, callback, 12));
               latch.await(2L, TimeUnit.SECONDS);
               count = imported.value;
            } else {
               // Without a running tracker, the files are imported directly on the calling thread.
               count = ViewUtils.importUsageStats(context, files);
            }

            return new ApplyResult(null, count);
         }
         default: {
            // Restores watch history in two parts, database rows from "accountHistory" and
            // per-account preference history from "localHistory"; the count sums both.
            String text = source.readText("watch-history.json");
            ApplyResult result;
            if (text == null) {
               result = new ApplyResult("watch-history.json missing", 0);
            } else {
               JSONObject root;
               try {
                  root = new JSONObject(text);
               } catch (Exception e) {
                  return new ApplyResult(DrawableUtils.concat("invalid watch-history.json: ", e.getMessage()), 0);
               }

               // initHistory makes sure the database helper exists before writableDatabase is used
               // below.
               ViewUtils.initHistory(context);
               JSONArray accountHistory = root.optJSONArray("accountHistory");
               if (accountHistory == null) {
                  accountHistory = new JSONArray();
               }

               int count;
               synchronized (ViewUtils.dbLock) {
                  // When local history is turned off, the database rows are skipped, but the
                  // localHistory part below still runs.
                  if (!AppPrefs.isLocalHistoryEnabled()) {
                     count = 0;
                  } else {
                     SQLiteDatabase database = ViewUtils.writableDatabase();
                     // All inserts and updates share one transaction. If anything throws before
                     // setTransactionSuccessful, endTransaction rolls back every row and the
                     // exception leaves run.
                     database.beginTransaction();
                     try {
                        int length = accountHistory.length();
                        count = 0;
                        for (int index = 0; index < length; index++) {
                           JSONObject entry = accountHistory.optJSONObject(index);
                           if (entry != null) {
                              long mid = entry.optLong("mid", 0L);
                              if (mid > 0L) {
                                 VideoItem item = ViewUtils.parseVideoItem(entry);
                                 // A row is restored only if it parses and has some identity: a
                                 // non-blank bvid, a positive cachedSize or a positive historyKid.
                                 if (item != null
                                       && (!StringUtils2.isBlankString(item.bvid) || item.cachedSize > 0L || item.historyKid > 0L)) {
                                    ContentValues values = ViewUtils.toContentValues(mid, item);
                                    // Insert new rows; replace existing ones only with a newer view time.
                                    if (database.insertWithOnConflict("history_entries", null, values, 4) >= 0L) {
                                       count++;
                                    } else if (database.update("history_entries", values,
                                          "account_mid=? AND record_key=? AND view_at<?",
                                          new String[]{String.valueOf(mid), ViewUtils.recordKey(item),
                                                String.valueOf(item.viewAt)}) > 0) {
                                       count++;
                                    }
                                 }
                              }
                           }
                        }

                        database.setTransactionSuccessful();
                     } finally {
                        database.endTransaction();
                     }
                  }
               }

               // Account keys are checked with isAccountKey, so malformed keys are dropped. Only
               // items with a non-blank bvid are recorded, and each recorded item adds one to the
               // count.
               JSONObject localHistory = root.optJSONObject("localHistory");
               if (localHistory != null) {
                  Iterator<String> iterator = localHistory.keys();
                  while (iterator.hasNext()) {
                     String account = iterator.next();
                     if (isAccountKey(account)) {
                        JSONArray items = localHistory.optJSONArray(account);
                        if (items == null) {
                           continue;
                        }

                        // At most 300 entries per account are restored.
                        int limit = Math.min(items.length(), 300);
                        for (int index = 0; index < limit; index++) {
                           JSONObject item = items.optJSONObject(index);
                           if (item != null) {
                              VideoItem video = ViewUtils.parseVideoItem(item);
                              if (video != null && !StringUtils2.isBlankString(video.bvid)) {
                                 AppPrefs.recordHistory(video, account, 4);
                                 count++;
                              }
                           }
                        }
                     }
                  }
               }

               result = new ApplyResult(null, count);
            }

            return result;
         }
      }
   }

   @Override
   public final boolean isAvailable(Context context) {
      try {
         boolean empty;
         switch (this.kind) {
            case 0:
               // Accounts, local favorites and screenshots are available exactly when their lists
               // are non-empty.
               empty = AccountStore.getAccountIds().isEmpty();
               break;
            case 1:
               empty = LocalFavorites.getAllVideos().isEmpty();
               break;
            case 2: {
               Set<String> keys = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getAll().keySet();
               for (String key : keys) {
                  if (AppPrefs.isPluginKey(key)) {
                     return true;
                  }
               }

               return false;
            }
            case 3:
               empty = screenshotNames().isEmpty();
               break;
            case 4:
               return true;
            case 5:
               return ViewUtils.historyCount(context) > 0L;
            default: {
               // The row count runs under ViewUtils.dbLock like the other history queries. A query
               // that returns no row counts as zero.
               ViewUtils.initHistory(context);
               int rows;
               synchronized (ViewUtils.dbLock) {
                  Cursor cursor = ViewUtils.writableDatabase().rawQuery("SELECT COUNT(*) FROM history_entries", null);
                  try {
                     rows = cursor.moveToFirst() ? cursor.getInt(0) : 0;
                  } catch (Throwable e) {
                     Closer.closeWithSuppressed(cursor, e);
                     throw e;
                  }

                  cursor.close();
               }

               return rows > 0 || !localHistoryByAccount(context).isEmpty();
            }
         }

         return !empty;
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

   @Override
   public final boolean supportsResume() {
      switch (this.kind) {
         case 0:
            return false;
         case 1:
            return false;
         case 2:
            return pluginConfigsHidden;
         case 3:
            return false;
         case 4:
            return settingsHidden;
         case 5:
            return false;
         default:
            return false;
      }
   }

   @Override
   public final int getPriority() {
      switch (this.kind) {
         case 0:
            return accountsTitle;
         case 1:
            return localFavoritesTitle;
         case 2:
            return pluginConfigsTitle;
         case 3:
            return screenshotsTitle;
         case 4:
            return settingsTitle;
         case 5:
            return usageStatsTitle;
         default:
            return watchHistoryTitle;
      }
   }

   // Estimated backup size; preference entries count as key length + value length + 16.
   @Override
   public final long getDelay(Context context) {
      // These are rough counts, not archive sizes. Example for the preference-based kinds: key
      // "theme" with value "dark" adds 5 + 4 + 16 = 25, and a null value adds only the key length
      // plus 16. The other kinds sum file sizes or lengths as noted below.
      switch (this.kind) {
         case 0: {
            // Counts only the migratedKeys entries of each account, the same keys prepare exports,
            // summed over all accounts.
            Set keys = AccountStore.migratedKeys;
            Iterator iterator = AccountStore.getAccountIds().iterator();
            long total = 0L;
            while (iterator.hasNext()) {
               Iterable entries = AccountStore.getAccountPrefs(((Number) iterator.next()).longValue()).getAll().entrySet();
               ArrayList matching = new ArrayList<>();
               for (Object entry : entries) {
                  if (keys.contains((String) ((Map.Entry) entry).getKey())) {
                     matching.add(entry);
                  }
               }

               int size = matching.size();
               long accountSize = 0L;
               int index = 0;
               while (index < size) {
                  Map.Entry entry = (Map.Entry) matching.get(index);
                  index++;
                  String key = (String) entry.getKey();
                  Object value = entry.getValue();
                  int keyLength = key.length();
                  int valueLength;
                  String text;
                  if (value != null && (text = value.toString()) != null) {
                     valueLength = text.length();
                  } else {
                     valueLength = 0;
                  }

                  accountSize += keyLength + valueLength + 16L;
               }

               total += accountSize;
            }

            return total;
         }
         case 1: {
            // Adds the character length of LocalFavorites.toJson() to the on-disk size of every
            // distinct non-empty thumbnailRel under the app's files directory. Missing thumbnails
            // add 0.
            long indexSize = LocalFavorites.toJson().length();
            Iterable videos = LocalFavorites.getAllVideos();
            ArrayList all = new ArrayList<>();
            for (LocalFavVideo video : (Iterable<LocalFavVideo>) videos) {
               Iterable nodes = video.nodes;
               ArrayList paths = new ArrayList<>(CollectionUtils.sizeHint(nodes, 10));
               for (LocalFavNode node : (Iterable<LocalFavNode>) nodes) {
                  paths.add(node.thumbnailRel);
               }

               CollectionUtilsKt.addAllTo(paths, all);
            }

            ArrayList nonEmpty = new ArrayList<>();
            int size = all.size();
            int index = 0;
            while (index < size) {
               Object path = all.get(index);
               index++;
               if (((String) path).length() > 0) {
                  nonEmpty.add(path);
               }
            }

            Iterator iterator = ListUtils.distinct(nonEmpty).iterator();
            long filesSize = 0L;
            while (iterator.hasNext()) {
               String rel = (String) iterator.next();
               File file = new File(context.getFilesDir(), rel);
               filesSize += file.exists() ? file.length() : 0L;
            }

            return indexSize + filesSize;
         }
         case 2: {
            // Counts every key that passes AppPrefs.isPluginKey, including keys prepare would skip
            // because of their value type.
            Iterable entries = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getAll().entrySet();
            ArrayList matching = new ArrayList<>();
            for (Object entry : entries) {
               String key = (String) ((Map.Entry) entry).getKey();
               if (AppPrefs.isPluginKey(key)) {
                  matching.add(entry);
               }
            }

            long total = 0L;
            int size = matching.size();
            int index = 0;
            while (index < size) {
               Map.Entry entry = (Map.Entry) matching.get(index);
               index++;
               String key = (String) entry.getKey();
               Object value = entry.getValue();
               int keyLength = key.length();
               int valueLength;
               String text;
               if (value != null && (text = value.toString()) != null) {
                  valueLength = text.length();
               } else {
                  valueLength = 0;
               }

               total += keyLength + valueLength + 16L;
            }

            return total;
         }
         case 3: {
            long total = 0L;
            // Sums the size of each screenshot from screenshotNames: the file length before SDK
            // 29, or the descriptor's stat size from SDK 29. A missing file or row, or any error,
            // adds 0.
            for (String name : (List<String>) screenshotNames()) {
               long length;
               try {
                  if (Build.VERSION.SDK_INT < 29) {
                     File file = pictureFile(name);
                     if (!file.exists()) {
                        file = null;
                     }

                     length = file != null ? file.length() : 0L;
                  } else {
                     Uri uri = findScreenshotUri(context, name);
                     ParcelFileDescriptor descriptor = uri != null ? context.getContentResolver().openFileDescriptor(uri, "r") : null;
                     if (descriptor == null) {
                        length = 0L;
                     } else {
                        try {
                           length = descriptor.getStatSize();
                        } catch (Throwable e) {
                           Closer.closeWithSuppressed(descriptor, e);
                           throw e;
                        }

                        descriptor.close();
                     }
                  }
               } catch (Throwable e) {
                  length = 0L;
               }

               total += length;
            }

            return total;
         }
         case 4: {
            SharedPreferences prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
            // Uses the same key filter as the settings export, but null values are counted here as
            // well, each adding the key length plus 16.
            Set keys = AppPrefs.exportableKeys();
            Iterable entries = prefs.getAll().entrySet();
            ArrayList matching = new ArrayList<>();
            for (Object entry : entries) {
               if (keys.contains((String) ((Map.Entry) entry).getKey())) {
                  matching.add(entry);
               }
            }

            long total = 0L;
            int size = matching.size();
            int index = 0;
            while (index < size) {
               Map.Entry entry = (Map.Entry) matching.get(index);
               index++;
               String key = (String) entry.getKey();
               Object value = entry.getValue();
               int keyLength = key.length();
               int valueLength;
               String text;
               if (value != null && (text = value.toString()) != null) {
                  valueLength = text.length();
               } else {
                  valueLength = 0;
               }

               total += keyLength + valueLength + 16L;
            }

            return total;
         }
         case 5:
            // For usage stats, the estimate is the value of ViewUtils.historyCount rather than a
            // byte size.
            return ViewUtils.historyCount(context);
         default: {
            // The helper is created as in prepare. The full watch-history JSON is then built only
            // to measure its UTF-8 byte length, so this estimate costs a complete read of the
            // history table.
            if (ViewUtils.historyHelper == null) {
               synchronized (ViewUtils.initLock) {
                  if (ViewUtils.historyHelper == null) {
                     Context appContext = context.getApplicationContext();
                     ViewUtils.historyHelper = new WatchHistoryDb(appContext);
                  }
               }
            }

            byte[] bytes = watchHistoryJson(context).getBytes(TextCharsets.utf8);
            return bytes.length;
         }
      }
   }

   @Override
   public final int getRetryCount() {
      switch (this.kind) {
         case 0:
            return accountsSchema;
         case 1:
            return localFavoritesSchema;
         case 2:
            return pluginConfigsSchema;
         case 3:
            return screenshotsSchema;
         case 4:
            return settingsSchema;
         case 5:
            return usageStatsSchema;
         default:
            return watchHistorySchema;
      }
   }

   // Rethrows any throwable without declaring checked exceptions.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is unchecked and erased, so any Throwable, checked or not, propagates
      // unchanged. Callers write throw sneakyThrow(e) only so the compiler treats the call as
      // ending the method.
      throw (T) thrown;
   }
}
