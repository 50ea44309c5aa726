/*
 * Serves a local HTTP configuration backend for the app's plugins. Static handlers take a JSON
 * request body or a query string, find the plugin in ItemRegistry.instance by id, read or change
 * its settings in the "app_prefs" SharedPreferences, and return a ConfigServerResponse holding the
 * status, content type and JSON body. After a successful change, notifyPluginChanged posts a
 * TabRefreshTask to the main looper. writeResponse and sendLatestDump turn results into raw
 * HTTP/1.1 replies on a socket, and readLine reads request lines byte by byte. start2 must run
 * first: it stores the application context that getPrefs and the dump handlers need, binds the
 * server socket and starts the server thread.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.elvetix.bt.BTApp;

import java.util.concurrent.ConcurrentHashMap;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PluginConfigServer {

    /**
     * Copy-on-write list, so readers can iterate over it while other threads add or remove
     * entries, without locking.
     */
    public static final CopyOnWriteArrayList connections = new CopyOnWriteArrayList<>();
    /**
     * Application context set by start2. Until then it is null, and every handler that needs prefs
     * or the cache directory answers 500.
     */
    public static Context context;
    /**
     * Set true by start2 only after a socket is bound; start2 returns early while it is true. It
     * is volatile so other threads see the change.
     */
    public static volatile boolean running;
    /**
     * Bound to the main looper, so tasks posted by notifyPluginChanged run on the UI thread, not
     * on the server thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Preferred port. start2 overwrites it with the port actually bound, which differs from 3323
     * when the fallback to an OS-chosen port is taken.
     */
    public static volatile int port = 3323;
    /**
     * Published by start2 after a successful bind; it stays null if both bind attempts fail.
     */
    public static volatile ServerSocket serverSocket;

    /**
     * Adds an endpoint from a body like {"name":..,"baseUrl":..}. Checks run in a fixed order: the
     * availability gate gives 404, missing prefs gives 500, and any exception after that gives
     * 400. A missing key makes getString throw, which also ends as 400.
     */
    public static ConfigServerResponse addBlanaEntry(String content) {
        if (!isPluginEnabled("blana")) {
            return new ConfigServerResponse(404, "application/json", "{\"error\":\"Plugin not found\"}");
        }
        SharedPreferences prefs = getPrefs();
        if (prefs == null) {
            return new ConfigServerResponse(500, "application/json", "{\"error\":\"No prefs\"}");
        }
        try {
            JSONObject json = new JSONObject(content);
            String name = json.getString("name");
            String baseUrl = json.getString("baseUrl");
            BlanaPlugin plugin = (BlanaPlugin) ItemRegistry.instance.findById("blana");
            if (plugin == null) {
                return new ConfigServerResponse(404, "application/json", "{\"error\":\"Plugin not found\"}");
            }
            plugin.addEndpoint(prefs, name, baseUrl);
            // Listeners are told only after addEndpoint returned normally; if it throws, the catch
            // answers 400 without a refresh.
            notifyPluginChanged("blana");
            return new ConfigServerResponse(200, "application/json", "{\"success\":true}");
        } catch (Exception e) {
            return new ConfigServerResponse(400, "application/json", StringUtils.join("{\"error\":\"", e.getMessage(), "\"}"));
        }
    }

    /**
     * Adds a region entry. Unlike the blana handlers there is no availability gate here, and
     * "area" is optional, defaulting to "". addEntry reports rejection by returning an error
     * string, not by throwing.
     */
    public static ConfigServerResponse addRegionEntry(String content) {
        SharedPreferences prefs = getPrefs();
        if (prefs == null) {
            return new ConfigServerResponse(500, "application/json", "{\"error\":\"No prefs\"}");
        }
        try {
            JSONObject json = new JSONObject(content);
            String name = json.getString("name");
            String baseUrl = json.getString("baseUrl");
            String area = json.optString("area", "");
            RegionUnlockPlugin plugin = (RegionUnlockPlugin) ItemRegistry.instance.findById("region_unlock");
            if (plugin == null) {
                return new ConfigServerResponse(404, "application/json", "{\"error\":\"Plugin not found\"}");
            }
            String error = plugin.addEntry(prefs, name, baseUrl, area);
            // This runs before the error string is checked, so a rejected add still triggers a
            // refresh.
            notifyPluginChanged("region_unlock");
            String str = "\"}";
            if (error != null) {
                // The plugin's error text is placed inside the JSON string as it is, without
                // escaping.
                return new ConfigServerResponse(400, "application/json", "{\"error\":\"" + error + str);
            }
            return new ConfigServerResponse(200, "application/json", "{\"success\":true}");
        } catch (Exception e) {
            return new ConfigServerResponse(400, "application/json", StringUtils.join("{\"error\":\"", e.getMessage(), "\"}"));
        }
    }

    /**
     * Deletes the regular files directly inside cacheDir/danmaku_filter_dumps and reports how many
     * went, as {"deleted":n}. When the directory does not exist, listFiles returns null and the
     * answer is {"deleted":0}.
     */
    public static ConfigServerResponse clearDanmakuFilterDumps() throws JSONException {
        Context ctx = context;
        if (ctx == null) {
            return new ConfigServerResponse(500, "application/json", "{\"error\":\"No context\"}");
        }
        File dir = ctx.getCacheDir();
        File dumpDir = new File(dir, "danmaku_filter_dumps");
        File[] files = dumpDir.listFiles();
        int deleted = 0;
        int i = 0;
        if (files != null) {
            int count = files.length;

            while (i < count) {
                File file = files[i];
                i++;
                // Subdirectories are skipped, and only deletes that succeed are counted. For
                // example, three files, one subdirectory and one file that cannot be removed give
                // {"deleted":2}.
                if (file.isFile() && file.delete()) {
                    deleted++;
                }
            }
        }

        String result = new JSONObject().put("deleted", deleted).toString();
        return new ConfigServerResponse(200, "application/json", result);
    }

    /**
     * Builds a JSON array with one stat object per host, in three groups in this order: hosts seen
     * only in play URLs (sorted), then built-in mirrors in list order, then user-added hosts in
     * list order. Answers 404 when the plugin or its config is missing.
     */
    public static ConfigServerResponse getCustomCdnStats() throws JSONException {
        CustomCdnPlugin plugin = (CustomCdnPlugin) ItemRegistry.instance.findById("custom_cdn");
        if (plugin != null) {
            CdnConfig config = plugin.config;
            if (config != null) {
                List customHosts = config.customHosts;
                ConcurrentHashMap hostStats = MirrorHosts.hostCache;
                // Takes a snapshot of the concurrent cache, so the filter and all three append
                // passes read the same stats even while other threads update it.
                HashMap stats = new HashMap<>(hostStats);
                List builtinHosts = MirrorHosts.mirrorHosts;
                ArrayList playurlEntries = new ArrayList<>();

                // hosts seen in play URLs that are neither built in nor user-added
                for (Object item : stats.entrySet()) {
                    Map.Entry entry = (Map.Entry) item;
                    // Only hosts in neither list count as play-URL hosts. A host in both the
                    // built-in and the custom list is emitted twice, once per group.
                    if (!builtinHosts.contains(entry.getKey()) && !customHosts.contains(entry.getKey())) {
                        playurlEntries.add(item);
                    }
                }

                // Entries are sorted with the comparator before their keys are taken, so the
                // play-URL group keeps that order in the output.
                Iterable sorted = CollectionsKt.sortedWith(playurlEntries, new SortComparator(19));
                ArrayList playurlHosts = new ArrayList<>(CollectionUtils.sizeOrDefault(sorted, 10));
                for (Map.Entry entry : (Iterable<Map.Entry>) sorted) {
                    playurlHosts.add((String) entry.getKey());
                }

                JSONArray arr = new JSONArray();
                int size = playurlHosts.size();
                int index = 0;
                while (index < size) {
                    Object host = playurlHosts.get(index);
                    index++;
                    appendHostStat(stats, arr, config, (String) host, "playurl");
                }

                Iterator builtinIterator = builtinHosts.iterator();
                while (builtinIterator.hasNext()) {
                    appendHostStat(stats, arr, config, (String) builtinIterator.next(), "builtin");
                }

                Iterator customIterator = customHosts.iterator();
                while (customIterator.hasNext()) {
                    appendHostStat(stats, arr, config, (String) customIterator.next(), "custom");
                }

                String result = arr.toString();
                return new ConfigServerResponse(200, "application/json", result);
            }
        }

        return new ConfigServerResponse(404, "application/json", "{\"error\":\"Plugin not found\"}");
    }

    /**
     * Appends one stat object for a host. ttfbMs and kbps are -1 when there is no sample, "seen"
     * is true exactly when a sample exists, "enabled" means the host is not in disabledHosts, and
     * "rejected" means it is in MirrorHosts.pendingHosts. An unsampled custom host that is not
     * disabled gives kind "custom", enabled true, -1, -1, benched false, seen false.
     */
    public static final void appendHostStat(HashMap stats, JSONArray arr, CdnConfig config, String host, String kind) throws JSONException {
        SeenSample sample = (SeenSample) stats.get(host);
        JSONObject entry = new JSONObject();
        entry.put("host", host);
        entry.put("kind", kind);
        boolean enabled = !config.disabledHosts.contains(host);
        entry.put("enabled", enabled);
        long value = sample != null ? sample.ttfbMs : -1L;
        entry.put("ttfbMs", value);
        value = sample != null ? sample.kbps : -1L;
        entry.put("kbps", value);
        boolean flag = sample != null && sample.benched;
        entry.put("benched", flag);
        flag = sample != null;
        entry.put("seen", flag);
        flag = MirrorHosts.pendingHosts.contains(host);
        entry.put("rejected", flag);
        arr.put(entry);
    }

    /**
     * Returns the whole file picked by MediaHelper.findLatestDump as the body, read into memory
     * and decoded as UTF-8. Answers 404 when there is no dump and 500 when reading fails.
     */
    public static ConfigServerResponse getLatestDump() {
        Context ctx = context;
        if (ctx == null) {
            return new ConfigServerResponse(500, "application/json", "{\"error\":\"No context\"}");
        }
        File file = MediaHelper.findLatestDump(ctx);
        if (file == null) {
            return new ConfigServerResponse(404, "application/json", "{\"error\":\"No dump\"}");
        }
        try {
            return new ConfigServerResponse(200, "application/json", new String(java.nio.file.Files.readAllBytes(file.toPath()), TextCharsets.utf8));
        } catch (Exception e) {
            return new ConfigServerResponse(500, "application/json", StringUtils.join("{\"error\":\"", e.getMessage(), "\"}"));
        }
    }

    /**
     * Takes the plugin id from the query as the text after "id=" up to the next '&'. For example,
     * "id=blana&x=1" gives "blana". The blana gate is checked before the switch.
     */
    public static ConfigServerResponse getPluginConfig(String query) {
        String pluginId = StringUtils2.substringBefore(StringUtils2.substringAfter(query, "id=", query), "&");
        if (!isPluginEnabled(pluginId)) {
            return new ConfigServerResponse(404, "application/json", "{\"error\":\"Plugin not found\"}");
        }
        // Each known id looks its plugin up again and returns its config serialised with toJson. A
        // known id whose plugin is missing gives "Plugin not found", while an id outside the
        // switch gives "Unknown plugin". Both are 404.
        switch (pluginId) {
            case "danmaku_block": {
                DanmakuBlockPlugin danmakuPlugin = (DanmakuBlockPlugin) ItemRegistry.instance.findById("danmaku_block");
                if (danmakuPlugin == null) {
                    return new ConfigServerResponse(404, "application/json", "{\"error\":\"Plugin not found\"}");
                }
                String body = danmakuPlugin.config.toJson().toString();
                return new ConfigServerResponse(200, "application/json", body);
            }
            case "region_unlock": {
                RegionUnlockPlugin regionPlugin = (RegionUnlockPlugin) ItemRegistry.instance.findById("region_unlock");
                if (regionPlugin == null) {
                    return new ConfigServerResponse(404, "application/json", "{\"error\":\"Plugin not found\"}");
                }
                String body = regionPlugin.config.toJson().toString();
                return new ConfigServerResponse(200, "application/json", body);
            }
            case "sponsor_block": {
                SponsorBlockPlugin sponsorPlugin = (SponsorBlockPlugin) ItemRegistry.instance.findById("sponsor_block");
                if (sponsorPlugin == null) {
                    return new ConfigServerResponse(404, "application/json", "{\"error\":\"Plugin not found\"}");
                }
                String body = sponsorPlugin.config.toJson().toString();
                return new ConfigServerResponse(200, "application/json", body);
            }
            case "blana": {
                BlanaPlugin blanaPlugin = (BlanaPlugin) ItemRegistry.instance.findById("blana");
                if (blanaPlugin == null) {
                    return new ConfigServerResponse(404, "application/json", "{\"error\":\"Plugin not found\"}");
                }
                String body = blanaPlugin.config.toJson().toString();
                return new ConfigServerResponse(200, "application/json", body);
            }
            case "custom_cdn": {
                CustomCdnPlugin cdnPlugin = (CustomCdnPlugin) ItemRegistry.instance.findById("custom_cdn");
                if (cdnPlugin == null) {
                    return new ConfigServerResponse(404, "application/json", "{\"error\":\"Plugin not found\"}");
                }
                CdnConfig cdnConfig = cdnPlugin.config;
                String body = cdnConfig.toJson().toString();
                return new ConfigServerResponse(200, "application/json", body);
            }
            case "title_shield": {
                TitleShieldPlugin shieldPlugin = (TitleShieldPlugin) ItemRegistry.instance.findById("title_shield");
                if (shieldPlugin == null) {
                    return new ConfigServerResponse(404, "application/json", "{\"error\":\"Plugin not found\"}");
                }
                String body = shieldPlugin.config.toJson().toString();
                return new ConfigServerResponse(200, "application/json", body);
            }
            default:
                break;
        }
        return new ConfigServerResponse(404, "application/json", "{\"error\":\"Unknown plugin\"}");
    }

    /**
     * Lists every registry item whose id passes isPluginEnabled, so blana is left out while its
     * gate is closed. Each item is cast to Plugin, so the registry must hold only Plugin
     * instances.
     */
    public static ConfigServerResponse listPlugins() throws JSONException {
        SharedPreferences prefs = getPrefs();
        if (prefs == null) {
            return new ConfigServerResponse(500, "application/json", "{\"error\":\"No prefs\"}");
        }
        ArrayList plugins = ItemRegistry.instance.items;
        JSONArray arr = new JSONArray();
        int size = plugins.size();
        int index = 0;

        while (index < size) {
            Object item = plugins.get(index);
            index++;
            Plugin p = (Plugin) item;
            if (isPluginEnabled(p.getId())) {
                JSONObject entry = new JSONObject();
                entry.put("id", p.getId());
                entry.put("name", p.getName());
                entry.put("description", p.getDescription());
                entry.put("version", p.getVersion());
                // Always true for every listed plugin.
                entry.put("hasSettings", true);
                // The user's stored on/off switch from PluginPrefs, which is separate from the
                // availability gate that decides whether the plugin is listed at all.
                boolean enabled = PluginPrefs.isPluginEnabled(prefs, p.getId());
                entry.put("enabled", enabled);
                arr.put(entry);
            }
        }

        String result = arr.toString();
        return new ConfigServerResponse(200, "application/json", result);
    }

    /**
     * Private "app_prefs" store shared by all handlers; null before start2 has set the context.
     */
    public static SharedPreferences getPrefs() {
        Context ctx = context;
        if (ctx != null) {
            return ctx.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        }
        return null;
    }

    // Reads one line up to '\n', dropping a trailing '\r'; null at end of stream with nothing read
    public static final String readLine(BufferedInputStream stream) throws IOException {
        // Bytes are gathered first and decoded once at the end, so a multibyte UTF-8 character is
        // never split across reads.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        while (true) {
            int ch = stream.read();
            if (ch == -1) {
                int size = byteArrayOutputStream.size();
                // Keeps a blank line apart from the end of the stream. "\r\n" alone gives "",
                // which can mark the end of headers, while end of stream with nothing buffered
                // gives null. A partial last line such as "abc" followed by end of stream still
                // comes back as "abc".
                return size > 0 ? byteArrayOutputStream.toString("UTF-8") : null;
            }

            if (ch == 10) {
                break;
            }

            byteArrayOutputStream.write(ch);
        }

        String line = byteArrayOutputStream.toString("UTF-8");
        // Only one trailing '\r' is dropped, so "GET / HTTP/1.1\r\n" gives "GET / HTTP/1.1".
        return StringUtils3.endsWith(line, "\r", false) ? StringUtils2.dropLast(line, 1) : line;
    }

    /**
     * Streams a dump file as NDJSON. It prefers the .jsonl sibling of the newest summary and
     * otherwise takes the newest filtered file in the dump directory. It writes its own headers
     * instead of using writeResponse, so the file is never held in memory whole.
     */
    public static void sendLatestDump(Socket socket) throws IOException {
        Context ctx = context;
        if (ctx == null) {
            writeResponse(socket, new ConfigServerResponse(500, "application/json", "{\"error\":\"No context\"}"));
            return;
        }
        File latest = MediaHelper.findLatestDump(ctx);
        File target = null;

        // The labeled block lets a found sibling skip the directory scan below.
        findTarget:
        {
            if (latest != null) {
                String latestName = latest.getName();
                // Strips the summary suffix and adds ".jsonl". For example, "run_summary.json"
                // gives "run.jsonl" in the same directory.
                String jsonlName = StringUtils2.removeSuffix(latestName, "_summary.json").concat(".jsonl");
                File sibling = new File(latest.getParentFile(), jsonlName);
                if (sibling.exists() && sibling.isFile()) {
                    target = sibling;
                    break findTarget;
                }
            }

            // fall back to the most recently modified file in the dump directory
            File[] candidates = MediaHelper.getDumpDirectory(ctx).listFiles(new FileTypeFilter(0));
            if (candidates != null && candidates.length != 0) {
                target = candidates[0];
                long newest = target.lastModified();
                // A linear scan for the largest lastModified. The comparison is strict, so on a
                // tie the earlier file in the listing is kept.
                for (int i = 1; i < candidates.length; i++) {
                    File candidate = candidates[i];
                    long modified = candidate.lastModified();
                    if (newest < modified) {
                        target = candidate;
                        newest = modified;
                    }
                }
            }
        }

        // The exists check also covers a file removed between the listing and this point.
        if (target == null || !target.exists()) {
            writeResponse(socket, new ConfigServerResponse(404, "application/json", "{\"error\":\"No dump\"}"));
            return;
        }
        File file = target;

        try {
            OutputStream out = socket.getOutputStream();
            // Headers go through the PrintWriter and are flushed before any raw file bytes are
            // written to the same stream. Without the flush, buffered headers could reach the
            // socket after the body.
            PrintWriter writer = new PrintWriter(out, false);
            long fileLen = file.length();
            String contentType = "application/x-ndjson; charset=utf-8";
            writer.print("HTTP/1.1 200 OK\r\n");
            writer.print("Content-Type: " + contentType + "\r\n");
            // The length is taken before streaming starts. If the file grows or shrinks
            // afterwards, the body no longer matches this header.
            writer.print("Content-Length: " + fileLen + "\r\n");
            writer.print("Access-Control-Allow-Origin: *\r\n");
            writer.print("Connection: close\r\n");
            writer.print("\r\n");
            writer.flush();
            FileInputStream input = new FileInputStream(file);

            try {
                // The file is copied in 8 KB chunks straight to the socket.
                byte[] buf = new byte[8192];

                int bytesRead;
                while ((bytesRead = input.read(buf)) != -1) {
                    out.write(buf, 0, bytesRead);
                }
            } catch (Throwable t) {
                Closer.closeFinally(input, t);
                throw t;
            }

            input.close();
            out.flush();
        } catch (Exception e) {
            Log.e("PluginConfigServer", "sendFileInlineResponse error", e);
        }
    }

    // "blana" is only offered while discovery is switched on and AuthManager.isVip() is false
    public static boolean isPluginEnabled(String pluginId) {
        if ("blana".equals(pluginId)) {
            return AppPrefs.getBoolPref("blana_discovery_enabled", false) && !AuthManager.isVip();
        }
        // Every other id passes, including ids no plugin has. The getters and saveConfig reject
        // those in their switch, but setPluginEnabled does not and stores a flag for any id.
        return true;
    }

    /**
     * Returns at once. The TabRefreshTask runs later on the main thread, so callers must not
     * expect the refresh to have happened when they respond.
     */
    public static void notifyPluginChanged(String pluginId) {
        TabRefreshTask task = new TabRefreshTask(pluginId, 2);
        mainHandler.post(task);
    }

    /**
     * Moves a blana endpoint identified by name and baseUrl. "direction" is optional and defaults
     * to 0; it is passed to moveEndpoint unchanged.
     */
    public static ConfigServerResponse setBlanaDirection(String content) {
        if (!isPluginEnabled("blana")) {
            return new ConfigServerResponse(404, "application/json", "{\"error\":\"Plugin not found\"}");
        }
        SharedPreferences prefs = getPrefs();
        if (prefs == null) {
            return new ConfigServerResponse(500, "application/json", "{\"error\":\"No prefs\"}");
        }
        try {
            JSONObject json = new JSONObject(content);
            String name = json.getString("name");
            String baseUrl = json.getString("baseUrl");
            int direction = json.optInt("direction", 0);
            BlanaPlugin plugin = (BlanaPlugin) ItemRegistry.instance.findById("blana");
            if (plugin == null) {
                return new ConfigServerResponse(404, "application/json", "{\"error\":\"Plugin not found\"}");
            }
            plugin.moveEndpoint(prefs, name, baseUrl, direction);
            notifyPluginChanged("blana");
            return new ConfigServerResponse(200, "application/json", "{\"success\":true}");
        } catch (Exception e) {
            return new ConfigServerResponse(400, "application/json", StringUtils.join("{\"error\":\"", e.getMessage(), "\"}"));
        }
    }

    /**
     * Same flow as setRegionEntry handlers: there is no availability gate, and "direction"
     * defaults to 0 before it is passed to moveEntry.
     */
    public static ConfigServerResponse setRegionDirection(String content) {
        SharedPreferences prefs = getPrefs();
        if (prefs == null) {
            return new ConfigServerResponse(500, "application/json", "{\"error\":\"No prefs\"}");
        }
        try {
            JSONObject json = new JSONObject(content);
            String name = json.getString("name");
            String baseUrl = json.getString("baseUrl");
            int direction = json.optInt("direction", 0);
            RegionUnlockPlugin plugin = (RegionUnlockPlugin) ItemRegistry.instance.findById("region_unlock");
            if (plugin == null) {
                return new ConfigServerResponse(404, "application/json", "{\"error\":\"Plugin not found\"}");
            }
            plugin.moveEntry(prefs, name, baseUrl, direction);
            notifyPluginChanged("region_unlock");
            return new ConfigServerResponse(200, "application/json", "{\"success\":true}");
        } catch (Exception e) {
            return new ConfigServerResponse(400, "application/json", StringUtils.join("{\"error\":\"", e.getMessage(), "\"}"));
        }
    }

    /**
     * Removes the blana endpoint matching both name and baseUrl, behind the same gate and prefs
     * checks as the other blana handlers.
     */
    public static ConfigServerResponse deleteBlanaEntry(String content) {
        if (!isPluginEnabled("blana")) {
            return new ConfigServerResponse(404, "application/json", "{\"error\":\"Plugin not found\"}");
        }
        SharedPreferences prefs = getPrefs();
        if (prefs == null) {
            return new ConfigServerResponse(500, "application/json", "{\"error\":\"No prefs\"}");
        }
        try {
            JSONObject json = new JSONObject(content);
            String name = json.getString("name");
            String baseUrl = json.getString("baseUrl");
            BlanaPlugin plugin = (BlanaPlugin) ItemRegistry.instance.findById("blana");
            if (plugin == null) {
                return new ConfigServerResponse(404, "application/json", "{\"error\":\"Plugin not found\"}");
            }
            plugin.removeEndpoint(prefs, name, baseUrl);
            notifyPluginChanged("blana");
            return new ConfigServerResponse(200, "application/json", "{\"success\":true}");
        } catch (Exception e) {
            return new ConfigServerResponse(400, "application/json", StringUtils.join("{\"error\":\"", e.getMessage(), "\"}"));
        }
    }

    /**
     * Removes the region entry matching both name and baseUrl. Failures inside removeEntry reach
     * the client only if they throw.
     */
    public static ConfigServerResponse deleteRegionEntry(String content) {
        SharedPreferences prefs = getPrefs();
        if (prefs == null) {
            return new ConfigServerResponse(500, "application/json", "{\"error\":\"No prefs\"}");
        }
        try {
            JSONObject json = new JSONObject(content);
            String name = json.getString("name");
            String baseUrl = json.getString("baseUrl");
            RegionUnlockPlugin plugin = (RegionUnlockPlugin) ItemRegistry.instance.findById("region_unlock");
            if (plugin == null) {
                return new ConfigServerResponse(404, "application/json", "{\"error\":\"Plugin not found\"}");
            }
            plugin.removeEntry(prefs, name, baseUrl);
            notifyPluginChanged("region_unlock");
            return new ConfigServerResponse(200, "application/json", "{\"success\":true}");
        } catch (Exception e) {
            return new ConfigServerResponse(400, "application/json", StringUtils.join("{\"error\":\"", e.getMessage(), "\"}"));
        }
    }

    /**
     * Replaces a plugin's whole config from a body like {"id":..,"config":{..}}. A missing
     * "config" object throws before the switch and gives 400, even for an unknown id. Each case
     * builds the plugin's typed config and passes it to that plugin's saveConfig.
     */
    public static ConfigServerResponse saveConfig(String content) {
        SharedPreferences prefs = getPrefs();
        if (prefs == null) {
            return new ConfigServerResponse(500, "application/json", "{\"error\":\"No prefs\"}");
        }
        try {
            JSONObject json = new JSONObject(content);
            String id = json.getString("id");
            String pluginId = id;
            if (!isPluginEnabled(id)) {
                return new ConfigServerResponse(404, "application/json", "{\"error\":\"Plugin not found\"}");
            }
            JSONObject config = json.getJSONObject("config");
            switch (id) {
                case "danmaku_block":
                    DanmakuBlockPlugin danmakuPlugin = (DanmakuBlockPlugin) ItemRegistry.instance.findById("danmaku_block");
                    if (danmakuPlugin == null) {
                        return new ConfigServerResponse(404, "application/json", "{\"error\":\"Plugin not found\"}");
                    }
                    List partialKeywords = ActionDispatcher.toStringList(config.optJSONArray("partialKeywords"));
                    List exactKeywords = ActionDispatcher.toStringList(config.optJSONArray("exactKeywords"));
                    List regexPatterns = ActionDispatcher.toStringList(config.optJSONArray("regexPatterns"));
                    // Flags missing from the body default to false, and the config is built fresh,
                    // so leaving a flag out switches it off instead of keeping its stored value.
                    boolean devOverlay = config.optBoolean("devOverlay", false);
                    boolean renderStats = config.optBoolean("renderStats", false);
                    boolean cloudSyncEnabled = config.optBoolean("cloudSyncEnabled", false);
                    danmakuPlugin.saveConfig(prefs, new DanmakuBlockConfig(partialKeywords, exactKeywords, regexPatterns, devOverlay, renderStats, cloudSyncEnabled));
                    break;
                case "region_unlock":
                    RegionUnlockPlugin regionPlugin = (RegionUnlockPlugin) ItemRegistry.instance.findById("region_unlock");
                    if (regionPlugin == null) {
                        return new ConfigServerResponse(404, "application/json", "{\"error\":\"Plugin not found\"}");
                    }
                    regionPlugin.saveConfig(prefs, PluginConfig.fromJson(config));
                    break;
                case "sponsor_block":
                    SponsorBlockPlugin sponsorPlugin = (SponsorBlockPlugin) ItemRegistry.instance.findById("sponsor_block");
                    if (sponsorPlugin == null) {
                        return new ConfigServerResponse(404, "application/json", "{\"error\":\"Plugin not found\"}");
                    }
                    sponsorPlugin.saveConfig(prefs, Binder.fromJson(config));
                    break;
                case "blana":
                    BlanaPlugin blanaPlugin = (BlanaPlugin) ItemRegistry.instance.findById("blana");
                    if (blanaPlugin == null) {
                        return new ConfigServerResponse(404, "application/json", "{\"error\":\"Plugin not found\"}");
                    }
                    blanaPlugin.saveConfig(prefs, EndpointConfig.fromJson(config));
                    break;
                case "custom_cdn":
                    CustomCdnPlugin cdnPlugin = (CustomCdnPlugin) ItemRegistry.instance.findById("custom_cdn");
                    if (cdnPlugin == null) {
                        return new ConfigServerResponse(404, "application/json", "{\"error\":\"Plugin not found\"}");
                    }
                    cdnPlugin.saveConfig(prefs, BiliUtil.parseCdnConfig(config));
                    break;
                case "title_shield":
                    TitleShieldPlugin shieldPlugin = (TitleShieldPlugin) ItemRegistry.instance.findById("title_shield");
                    if (shieldPlugin == null) {
                        return new ConfigServerResponse(404, "application/json", "{\"error\":\"Plugin not found\"}");
                    }
                    // The first four lists are cast to ArrayList, so parseStringArray must return
                    // an ArrayList there; otherwise the ClassCastException ends as 400.
                    TitleShieldConfig shieldConfig = new TitleShieldConfig((ArrayList) ActionDispatcher.parseStringArray(config.optJSONArray("homeKeywords")), (ArrayList) ActionDispatcher.parseStringArray(config.optJSONArray("homeRegex")), (ArrayList) ActionDispatcher.parseStringArray(config.optJSONArray("homeTagKeywords")), (ArrayList) ActionDispatcher.parseStringArray(config.optJSONArray("homeTagRegex")), ActionDispatcher.parseStringArray(config.optJSONArray("articleKeywords")), ActionDispatcher.parseStringArray(config.optJSONArray("articleRegex")));
                    shieldPlugin.saveConfig(prefs, shieldConfig);
                    break;
                default:
                    return new ConfigServerResponse(404, "application/json", "{\"error\":\"Unknown plugin\"}");
            }

            // Reached only when a case completed. Every early return skips the notification.
            notifyPluginChanged(pluginId);
            return new ConfigServerResponse(200, "application/json", "{\"success\":true}");
        } catch (Exception e) {
            return new ConfigServerResponse(400, "application/json", StringUtils.join("{\"error\":\"", e.getMessage(), "\"}"));
        }
    }

    /**
     * Writes a complete HTTP/1.1 reply. The status text is "OK" only for 200, so a 404 is sent as
     * "HTTP/1.1 404 Error".
     */
    public static void writeResponse(Socket socket, ConfigServerResponse response) throws IOException {
        PrintWriter writer = new PrintWriter(socket.getOutputStream(), false);
        // Content-Length must count UTF-8 bytes, not characters. For example, a body containing
        // one "é" is one character but two bytes.
        byte[] bodyBytes = response.body.getBytes(TextCharsets.utf8);
        int statusCode = response.statusCode;
        String statusText = statusCode == 200 ? "OK" : "Error";
        writer.print("HTTP/1.1 " + statusCode + " " + statusText + "\r\n");
        writer.print("Content-Type: " + response.contentType + "; charset=utf-8\r\n");
        writer.print("Content-Length: " + bodyBytes.length + "\r\n");
        writer.print("Access-Control-Allow-Origin: *\r\n");
        // These CORS headers let a page from any origin call the server with GET, POST or OPTIONS
        // and a Content-Type header.
        writer.print("Access-Control-Allow-Methods: GET, POST, OPTIONS\r\n");
        writer.print("Access-Control-Allow-Headers: Content-Type\r\n");
        writer.print("Connection: close\r\n");
        writer.print("\r\n");
        // Headers are flushed through the writer before the body is written to the raw stream;
        // reversing this could send the body ahead of buffered headers.
        writer.flush();
        socket.getOutputStream().write(bodyBytes);
        socket.getOutputStream().flush();
    }

    /**
     * Turns one blana endpoint on or off. "enabled" is read with getBoolean, so a missing or
     * non-boolean value ends as 400.
     */
    public static ConfigServerResponse setBlanaEnabled(String content) {
        if (!isPluginEnabled("blana")) {
            return new ConfigServerResponse(404, "application/json", "{\"error\":\"Plugin not found\"}");
        }
        SharedPreferences prefs = getPrefs();
        if (prefs == null) {
            return new ConfigServerResponse(500, "application/json", "{\"error\":\"No prefs\"}");
        }
        try {
            JSONObject json = new JSONObject(content);
            String name = json.getString("name");
            String baseUrl = json.getString("baseUrl");
            boolean enabled = json.getBoolean("enabled");
            BlanaPlugin plugin = (BlanaPlugin) ItemRegistry.instance.findById("blana");
            if (plugin == null) {
                return new ConfigServerResponse(404, "application/json", "{\"error\":\"Plugin not found\"}");
            }
            plugin.setEndpointEnabled(prefs, name, baseUrl, enabled);
            notifyPluginChanged("blana");
            return new ConfigServerResponse(200, "application/json", "{\"success\":true}");
        } catch (Exception e) {
            return new ConfigServerResponse(400, "application/json", StringUtils.join("{\"error\":\"", e.getMessage(), "\"}"));
        }
    }

    /**
     * Turns one region entry on or off. "enabled" is required, and a missing value ends as 400
     * before the plugin is touched.
     */
    public static ConfigServerResponse setRegionEnabled(String content) {
        SharedPreferences prefs = getPrefs();
        if (prefs == null) {
            return new ConfigServerResponse(500, "application/json", "{\"error\":\"No prefs\"}");
        }
        try {
            JSONObject json = new JSONObject(content);
            String name = json.getString("name");
            String baseUrl = json.getString("baseUrl");
            boolean enabled = json.getBoolean("enabled");
            RegionUnlockPlugin plugin = (RegionUnlockPlugin) ItemRegistry.instance.findById("region_unlock");
            if (plugin == null) {
                return new ConfigServerResponse(404, "application/json", "{\"error\":\"Plugin not found\"}");
            }
            plugin.setEntryEnabled(prefs, name, baseUrl, enabled);
            notifyPluginChanged("region_unlock");
            return new ConfigServerResponse(200, "application/json", "{\"success\":true}");
        } catch (Exception e) {
            return new ConfigServerResponse(400, "application/json", StringUtils.join("{\"error\":\"", e.getMessage(), "\"}"));
        }
    }

    /**
     * Does nothing when already running. Otherwise it stores the application context, tries port
     * 3323, and falls back to port 0 so the OS picks a free port. If both binds fail it logs and
     * returns with running still false, although the context is already set.
     */
    public static void start2(Context app) {
        if (running) {
            return;
        }
        context = app.getApplicationContext();
        ServerSocket socket = null;

        try {
            socket = new ServerSocket();
            // Must be set before bind to take effect. It lets a restart bind the port while a
            // previous socket on it is still closing.
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(3323));
        } catch (Exception e) {
            Log.w("PluginConfigServer", "port 3323 occupied, falling back to an ephemeral port", e);
            Closer.closeQuietly(socket);
            try {
                socket = new ServerSocket();
                socket.setReuseAddress(true);
                // Port 0 asks the OS for any free port. Clients then have to read the port field,
                // because it will not be 3323.
                socket.bind(new InetSocketAddress(0));
            } catch (Exception e1) {
                Log.e("PluginConfigServer", "Server start error", e1);
                Closer.closeQuietly(socket);
                return;
            }
        }

        serverSocket = socket;
        port = socket.getLocalPort();
        // Set last, after the socket and port are published, so nothing sees running true with
        // stale fields.
        running = true;
        new Thread(new BackgroundTask3(12), "PluginConfigServer").start();
    }

    /**
     * Stores the user's on/off switch for a plugin id. Apart from the blana gate, the id is not
     * checked against the registry.
     */
    public static ConfigServerResponse setPluginEnabled(String content) {
        SharedPreferences prefs = getPrefs();
        if (prefs == null) {
            return new ConfigServerResponse(500, "application/json", "{\"error\":\"No prefs\"}");
        }
        try {
            JSONObject json = new JSONObject(content);
            String id = json.getString("id");
            if (!isPluginEnabled(id)) {
                return new ConfigServerResponse(404, "application/json", "{\"error\":\"Plugin not found\"}");
            }
            boolean enabled = json.getBoolean("enabled");
            PluginPrefs.setPluginEnabled(prefs, id, enabled);
            notifyPluginChanged(id);
            return new ConfigServerResponse(200, "application/json", "{\"success\":true}");
        } catch (Exception e) {
            return new ConfigServerResponse(400, "application/json", StringUtils.join("{\"error\":\"", e.getMessage(), "\"}"));
        }
    }

    /**
     * Finds the entry by oldName and oldBaseUrl and rewrites it with the new values; "newArea"
     * defaults to "". As with addRegionEntry, listeners are notified before the returned error
     * string is checked.
     */
    public static ConfigServerResponse renameRegionEntry(String content) {
        SharedPreferences prefs = getPrefs();
        if (prefs == null) {
            return new ConfigServerResponse(500, "application/json", "{\"error\":\"No prefs\"}");
        }
        try {
            JSONObject json = new JSONObject(content);
            String oldName = json.getString("oldName");
            String oldBaseUrl = json.getString("oldBaseUrl");
            String newName = json.getString("newName");
            String newBaseUrl = json.getString("newBaseUrl");
            String newArea = json.optString("newArea", "");
            RegionUnlockPlugin plugin = (RegionUnlockPlugin) ItemRegistry.instance.findById("region_unlock");
            if (plugin == null) {
                return new ConfigServerResponse(404, "application/json", "{\"error\":\"Plugin not found\"}");
            }
            String error = plugin.renameEntry(prefs, oldName, oldBaseUrl, newName, newBaseUrl, newArea);
            notifyPluginChanged("region_unlock");
            String str = "\"}";
            if (error != null) {
                return new ConfigServerResponse(400, "application/json", "{\"error\":\"" + error + str);
            }
            return new ConfigServerResponse(200, "application/json", "{\"success\":true}");
        } catch (Exception e) {
            return new ConfigServerResponse(400, "application/json", StringUtils.join("{\"error\":\"", e.getMessage(), "\"}"));
        }
    }
}
