/*
 * Runs one of several jobs, chosen by the integer mode: fetching and storing device identifiers,
 * stopping a checker, loading emergency notices, accepting clients for two local socket servers,
 * and refreshing mourning-mode config or a kids whitelist. Results go into shared singletons
 * (BuvidManager, EmergencyNoticeDialog, KidsMode) and SharedPreferences rather than being
 * returned. Mode 3 fetches on the calling thread, then posts a mode 4 task to the notice dialog's
 * main handler, so the notice step always follows the fetch loop. Modes outside 0 to 12 fall to
 * the whitelist refresh.
 */
package app.core

import android.util.Log
import com.elvetix.bt.NativeMainActivity
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

/**
 * mode picks the branch in run; the secondary constructors fix it to 6 or 5, whose branches are
 * empty.
 */
class BackgroundTask3(val mode: Int) : Runnable {

    constructor(owner: TaskOwner) : this(6)

    constructor(owner: TaskOwner, placeholder: Int) : this(5)

    override fun run() {
        when (mode) {
            0 -> { // 从 B 站 API 获取 buvid3/buvid4 并持久化
                try {
                    val url = java.net.URL("https://api.bilibili.com/x/frontend/finger/spi")
                    val conn = url.openConnection() as java.net.HttpURLConnection
                    conn.requestMethod = "GET"
                    conn.setRequestProperty("User-Agent", DeviceProfiles.getUserAgent())
                    conn.setRequestProperty("Referer", "https://www.bilibili.com")
                    conn.connectTimeout = 10000
                    conn.readTimeout = 10000
                    // Disconnecting in finally releases the connection even when reading throws;
                    // the exception still reaches the outer catch and is only logged.
                    val body = try { MediaUtils.readText(conn) } finally { conn.disconnect() }

                    val json = JSONObject(body)
                    // State changes only when code is 0 and b_3 is non-empty; any other response
                    // leaves the previous buvid values as they were.
                    if (json.optInt("code") == 0) {
                        val data = json.optJSONObject("data")
                        if (data != null) {
                            val b3 = data.optString("b_3", "")
                            val b4 = data.optString("b_4", "")
                            if (b3.isNotEmpty()) {
                                BuvidManager.buvid3 = b3
                                // An empty b_4 becomes null in memory and in preferences, so
                                // readers see absence rather than an empty string; if prefs is
                                // null, memory is still updated.
                                BuvidManager.buvid4 = if (b4.isNotEmpty()) b4 else null
                                BuvidManager.prefs?.edit()
                                    ?.putString("buvid3", b3)
                                    ?.putString("buvid4", b4.ifEmpty { null })
                                    ?.apply()
                                // Only the first eight characters of b3 are logged.
                                Log.w("BuvidHelper", "buvid fetched: b3=${b3.take(8)}...")
                            }
                        }
                    }
                } catch (e: Exception) {
                    Log.e("BuvidHelper", "fetchBuvid error", e)
                }
            }

            1 -> {
                // Clears the checking flag before cancelling; modes 1 and 2 behave identically.
                MainHandler.checking = false
                MainHandler.cancel()
            }

            2 -> {
                MainHandler.checking = false
                MainHandler.cancel()
            }

            3 -> { // 依次请求各地址获取紧急公告，第一个成功的结果生效
                for (baseUrl in EmergencyNoticeDialog.noticeUrls) {
                    val result = try {
                        val separator = if (baseUrl.contains("?")) "&" else "?"
                        // Makes each request URL distinct: a base with a query such as x?a=1
                        // becomes x?a=1&_ts=<millis>, while a base without one gets ?_ts=<millis>.
                        val url = "${baseUrl}${separator}_ts=${System.currentTimeMillis()}"
                        val conn = URL(url).openConnection() as HttpURLConnection
                        conn.connectTimeout = 3000
                        conn.readTimeout = 3000
                        conn.setRequestProperty("Accept", "application/json")
                        // A non-200 status or any exception yields null and moves on to the next
                        // URL; the 3 s timeouts bound the wait per source.
                        if (conn.responseCode == 200) {
                            val body = try { MediaUtils.readText(conn) } finally { conn.disconnect() }
                            EmergencyNoticeDialog.parseNotices(JSONObject(body))
                        } else {
                            conn.disconnect()
                            null
                        }
                    } catch (e: Exception) {
                        e.message
                        null
                    }
                    // The first source that parses to a non-null list wins and is cached as JSON
                    // with dates in isoFormat; a null start or end is simply omitted.
                    if (result != null) {
                        EmergencyNoticeDialog.notices = result
                        // 缓存到 SharedPreferences
                        val json = JSONObject()
                        val arr = org.json.JSONArray()
                        for (notice in result) {
                            val obj = JSONObject()
                            obj.put("enabled", notice.enabled)
                            obj.put("id", notice.id)
                            obj.put("title", notice.title)
                            obj.put("message", notice.message)
                            val s = notice.startAt
                            if (s != null) obj.put("start_at", EmergencyNotice.isoFormat.format(s))
                            val en = notice.endAt
                            if (en != null) obj.put("end_at", EmergencyNotice.isoFormat.format(en))
                            arr.put(obj)
                        }
                        json.put("notices", arr)
                        EmergencyNoticeDialog.prefs?.edit()?.putString("emergency_notice_cached_json", json.toString())?.apply()
                        break
                    }
                }
                // 通过 handler 投递后续处理
                EmergencyNoticeDialog.mainHandler.post(BackgroundTask3(4))
            }

            4 -> {
                EmergencyNoticeDialog.showEmergencyNotice()
            }

            5 -> {
            }

            6 -> {
            }

            7 -> { // 本地 MPD 服务的 accept 循环
                try {
                    // A null server socket ends the loop; accept errors are logged only while
                    // still running, so closing the socket to stop stays quiet.
                    while (LocalProxy.running) {
                        try {
                            val client = LocalProxy.serverSocket?.accept() ?: break
                            // Each client gets its own thread; ClientHandler receives 0 here and 1
                            // for the plugin server.
                            Thread(ClientHandler(client, 0), "MpdClient").start()
                        } catch (e: Exception) {
                            if (LocalProxy.running) Log.e("LocalMpdServer", "Accept error", e)
                        }
                    }
                } catch (e: Exception) {
                    Log.e("LocalMpdServer", "Server start error", e)
                }
            }

            8 -> {
                MourningModeManager.refreshConfig(true)
            }

            9 -> {
                MourningModeManager.refreshConfig(false)
            }

            10 -> { // 白名单为空或缓存超过 6 小时则刷新
                val kids = NativeMainActivity.preloadTabIndices
                KidsMode.loadWhitelist()
                val now = System.currentTimeMillis()
                val cacheAge = now - AppPrefs.getLongPref(AppPrefs.accountPrefix() + "kids_whitelist_mids_updated_at")
                // Refreshes when the whitelist is empty or the stored timestamp is at least 6 × 60
                // × 60 × 1000 = 21,600,000 ms old.
                if (KidsMode.whitelist.isEmpty() || cacheAge >= 6L * 60 * 60 * 1000) {
                    KidsMode.refreshWhitelist()
                }
            }

            11 -> {
            }

            12 -> { // 插件配置服务的 accept 循环
                try {
                    while (PluginConfigServer.running) {
                        try {
                            // Same accept loop as mode 7, driven by PluginConfigServer's running
                            // flag and socket.
                            val client = PluginConfigServer.serverSocket?.accept() ?: break
                            Thread(ClientHandler(client, 1), "PluginConfigClient").start()
                        } catch (e: Exception) {
                            if (PluginConfigServer.running) Log.e("PluginConfigServer", "Accept error", e)
                        }
                    }
                } catch (e: Exception) {
                    Log.e("PluginConfigServer", "Server start error", e)
                }
            }

            else -> { // 刷新白名单
                // Reached only for modes outside 0 to 12.
                KidsMode.refreshWhitelist()
            }
        }
    }

    private fun doNothing() {}
    private fun idle() {}
    private fun noop() {}
}
