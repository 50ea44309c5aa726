/*
 * Handles login state for the active account: it turns pasted cookie text into LoginCookies,
 * stores login results per account, and refreshes profile data over HTTP into that account's
 * SharedPreferences. fetchUserInfo is the central refresh path. It builds a cookie header from the
 * stored sessdata and bili_jct and calls the myinfo endpoint through httpGet. It then runs the
 * nav, stat, upstat, navnum and IP-location lookups, each writing its own keys.
 * refreshUserInfoIfStale wraps this with a check on user_info_last_refresh_time and the refreshing
 * flag, so calls through it never start overlapping refreshes; the getters read the keys these
 * writes leave behind.
 */
package app.core

import android.content.SharedPreferences
import android.util.Log
import com.elvetix.bt.R
import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLDecoder
import java.util.concurrent.atomic.AtomicBoolean

object AuthManager {

    /**
     * Set while a refreshUserInfoIfStale worker runs. compareAndSet claims it and the worker's
     * finally block releases it, so a second call during a refresh reports false instead of
     * fetching again. refreshCurrentUser does not consult it.
     */
    @JvmField
    val refreshing = AtomicBoolean(false)

    /**
     * Matches exactly 32 hexadecimal characters of either case, with nothing before or after.
     */
    @JvmField
    val tokenPattern = Regex("^[0-9a-fA-F]{32}$")

    @JvmStatic
    fun parseQuery(query: String): Map<String, String> {
        // Only text after the first '?' is parsed. Input with no '?' yields an empty map, even if
        // it is a bare a=1&b=2 string.
        val q = query.substringAfter('?', "")
        if (q.isEmpty()) return emptyMap()
        // Example: "x?a=1&b=c%20d&=z&e" gives {a=1, b=c d}. The part "=z" is dropped because its
        // '=' is at index 0, and "e" is dropped because it has no '='. For repeated keys, toMap
        // keeps the last value.
        return q.split("&").mapNotNull { part ->
            val idx = part.indexOf('=')
            if (idx <= 0) null
            else {
                val k = part.substring(0, idx)
                // A value that fails to decode, such as a lone '%', is kept raw rather than
                // dropping the pair. Keys are never decoded.
                val v = try { URLDecoder.decode(part.substring(idx + 1), "UTF-8") } catch (e: Exception) { part.substring(idx + 1) }
                k to v
            }
        }.toMap()
    }

    @JvmStatic
    fun buildCredentials(
        accessTokenInput: String,
        sessdataInput: String,
        biliJctInput: String,
        dedeUserIdInput: String
    ): LoginCookies {
        // The four fields are merged into one semicolon-separated string, so a full cookie pasted
        // into any field can supply the other values.
        val combined = listOf(accessTokenInput, sessdataInput, biliJctInput, dedeUserIdInput)
            .filter { it.isNotBlank() }
            .joinToString(";")
            .replace('\r', '\n')
        // Each line is trimmed and rejoined with ';', so cookies pasted one per line split the
        // same way as header text. Outer quotes and separators are then stripped.
        val normalized = combined.lines().joinToString(";") { it.trim() }.trim().trim('"', '\'', ';', ' ', '\t', '\n')

        val cookieMap = LinkedHashMap<String, String>()
        listOf("SESSDATA", "bili_jct", "DedeUserID").forEach { key ->
            val match = Regex(Regex.escape(key) + "=([^;\\s\"']+)", kotlin.text.RegexOption.IGNORE_CASE).find(normalized)
            if (match != null) cookieMap[key] = match.groupValues[1]
        }

        var sessdata = pickCookieValue(sessdataInput, "SESSDATA", cookieMap)
        // Percent-encoded input such as "abc%2Cdef" is decoded to "abc,def"; if decoding fails,
        // the encoded value is kept. fetchUserInfo re-encodes commas and asterisks when it builds
        // the Cookie header.
        if (sessdata.contains('%')) {
            try { sessdata = URLDecoder.decode(sessdata, "UTF-8") } catch (e: Exception) {}
        }
        val biliJct = pickCookieValue(biliJctInput, "bili_jct", cookieMap)
        val dedeUserId = pickCookieValue(dedeUserIdInput, "DedeUserID", cookieMap)

        return LoginCookies(sessdata, biliJct, dedeUserId)
    }

    @JvmStatic
    fun refreshCurrentUser() {
        // Runs fetchUserInfo on the calling thread and discards its result. A non-positive id
        // means there is no active account.
        val mid = AccountStore.getActiveAccountId()
        if (mid <= 0) return
        fetchUserInfo(mid)
    }

    @JvmStatic
    fun refreshUserInfoIfStale(staleThresholdMs: Long, onDone: (Boolean) -> Unit) {
        // Every early exit calls onDone(false) on the caller's thread, while a real fetch reports
        // from the worker thread, so the callback may run on either thread.
        if (!isLoggedIn()) {
            onDone(false)
            return
        }
        val now = System.currentTimeMillis()
        val prefs = AccountStore.getActivePrefs()
        val last = prefs?.getLong("user_info_last_refresh_time", 0L) ?: 0L
        // A timestamp of 0 means the data was never refreshed, so it always fetches. Example: with
        // a threshold of 600000, a refresh 300000 ms ago skips, while one 700000 ms ago proceeds.
        if (last > 0 && (now - last) < staleThresholdMs) {
            onDone(false)
            return
        }
        // Claims the flag atomically, so two concurrent callers cannot both pass this point.
        if (!refreshing.compareAndSet(false, true)) {
            onDone(false)
            return
        }
        // The id is read before the thread starts, so the fetch targets the account that was
        // active at call time even if the user switches during the request.
        val mid = AccountStore.getActiveAccountId()
        Thread {
            val result = try {
                fetchUserInfo(mid)
            } finally {
                refreshing.set(false)
            }
            onDone(result)
        }.start()
    }

    @JvmStatic
    fun getAccessToken(): String? {
        return AccountStore.getActivePrefs()?.getString("access_token", null)
    }

    @JvmStatic
    fun saveLogin(sessdata: String?, biliJct: String, mid: Long, refreshToken: String?, method: String?) {
        // Registers the account id, then writes the credentials into that account's own prefs.
        // session_expired is reset so isLoggedIn can succeed again after a re-login. The active
        // account is not changed here. apply updates memory at once and writes to disk in the
        // background.
        AccountStore.addAccount(mid)
        AccountStore.getAccountPrefs(mid).edit()
            .putString("sessdata", sessdata)
            .putString("bili_jct", biliJct)
            .putString("refresh_token", refreshToken)
            .putLong("mid", mid)
            .putString("login_method", method)
            .putBoolean("session_expired", false)
            .apply()
    }

    @JvmStatic
    fun isLoggedIn(): Boolean {
        // Logged in means the active account has a non-empty sessdata and is not marked expired;
        // fetchUserInfo sets that mark on code -101.
        val prefs = AccountStore.getActivePrefs()
        val sessdata = prefs?.getString("sessdata", null)
        return !sessdata.isNullOrEmpty() && !AccountStore.isActiveSessionExpired()
    }

    @JvmStatic
    fun getFace(): String? {
        // Null until saveUserInfo has stored a profile for the active account.
        return AccountStore.getActivePrefs()?.getString("face", null)
    }

    @JvmStatic
    fun isVip(): Boolean {
        // False until saveUserInfo has stored a vip status of 1 for the active account.
        return AccountStore.getActivePrefs()?.getBoolean("is_vip", false) ?: false
    }

    @JvmStatic
    fun fetchUserInfo(mid: Long): Boolean {
        if (mid <= 0L) return false
        val prefs = AccountStore.getAccountPrefs(mid)
        val headers = linkedMapOf("Referer" to "https://www.bilibili.com", "Origin" to "https://www.bilibili.com")
        val accountPrefs = AccountStore.getAccountPrefs(mid)
        val sessdata = accountPrefs.getString("sessdata", null)
        val biliJct = accountPrefs.getString("bili_jct", null)
        var hasCookie = false
        if (!sessdata.isNullOrEmpty()) {
            hasCookie = true
            val cookieParts = ArrayList<String>()
            // Raw values get ',' and '*' percent-encoded, so "a,b*c" becomes "a%2Cb%2Ac". A value
            // already containing '%' is taken as encoded and passed unchanged.
            val encodedSessdata = if (sessdata.contains('%')) sessdata else sessdata.replace(",", "%2C").replace("*", "%2A")
            cookieParts.add("SESSDATA=$encodedSessdata")
            // bili_jct is added only when it is stored. Without sessdata, no Cookie header is sent
            // at all.
            if (biliJct != null) cookieParts.add("bili_jct=$biliJct")
            headers["Cookie"] = cookieParts.joinToString("; ")
        }
        headers["User-Agent"] = if (hasCookie) DeviceProfiles.getUserAgent() else HttpHeaders.USER_AGENT

        try {
            val myInfoUrl = "https://api.bilibili.com/x/space/myinfo"
            // ok reflects only the myinfo request: a missing body, a non-zero code or absent data
            // makes the whole refresh report failure.
            var ok = true
            try {
                val json = httpGet(myInfoUrl, headers)
                if (json != null) {
                    val root = JSONObject(json)
                    val code = root.optInt("code")
                    if (code == 0) {
                        val data = root.optJSONObject("data")
                        if (data != null) {
                            saveUserInfo(prefs, data)
                        } else {
                            ok = false
                        }
                    } else {
                        // Code -101 marks this account's session expired, which makes isLoggedIn
                        // false while the account is active.
                        if (code == -101) AccountStore.markSessionExpired(mid)
                        ok = false
                    }
                } else {
                    ok = false
                }
            } catch (e: Exception) {
                Log.e("AuthManager", "fetchMyInfo error", e)
                ok = false
            }

            // These run even when myinfo failed, and each swallows its own errors, so partial data
            // may be written while false is returned. fetchNavStat runs after saveUserInfo and
            // overwrites the following and follower counts that saveUserInfo stored.
            fetchNav(prefs, headers)
            fetchNavStat(prefs, headers)
            fetchUpStat(mid, prefs, headers)
            fetchNavNum(mid, prefs, headers)

            try {
                val location = BilibiliApi.getSpaceIpLocation(mid)
                // A null location is stored as an empty string, so the key exists after this step
                // succeeds.
                prefs.edit().putString("pub_location", location ?: "").apply()
            } catch (e: Exception) {
                Log.e("AuthManager", "fetchAndSavePubLocation error", e)
            }
            return ok
        } catch (e: Exception) {
            // Only exceptions that escape the inner handlers reach this catch.
            Log.e("AuthManager", "fetchAndSaveUserInfo error", e)
            return false
        }
    }

    /**
     * Each fetch helper follows the same shape. It sends a GET with the shared headers and gives
     * up silently on a null body, a non-zero code or missing data; otherwise it writes its keys.
     * Exceptions are logged, not thrown.
     */
    fun fetchNav(prefs: SharedPreferences, headers: LinkedHashMap<String, String>) {
        try {
            val url = "https://api.bilibili.com/x/web-interface/nav"
            val json = httpGet(url, headers) ?: return
            val root = JSONObject(json)
            if (root.optInt("code") != 0) return
            val data = root.optJSONObject("data") ?: return
            val wallet = data.optJSONObject("wallet")
            // A missing wallet stores a balance of 0. is_senior_member is true only for the value
            // 1.
            prefs.edit().putFloat("bcoin_balance", wallet?.optDouble("bcoin_balance", 0.0)?.toFloat() ?: 0f).putBoolean("is_senior_member", data.optInt("is_senior_member", 0) == 1).apply()
        } catch (e: Exception) {
            Log.e("AuthManager", "fetchNav error", e)
        }
    }

    fun fetchNavNum(mid: Long, prefs: SharedPreferences, headers: LinkedHashMap<String, String>) {
        try {
            val url = "https://api.bilibili.com/x/space/navnum?mid=$mid"
            val json = httpGet(url, headers) ?: return
            val root = JSONObject(json)
            if (root.optInt("code") != 0) return
            val data = root.optJSONObject("data") ?: return
            // Stores only the video count from the response, or 0 when the field is absent.
            prefs.edit().putLong("video_count", data.optLong("video", 0L)).apply()
        } catch (e: Exception) {
            Log.e("AuthManager", "fetchNavNum error", e)
        }
    }

    fun fetchNavStat(prefs: SharedPreferences, headers: LinkedHashMap<String, String>) {
        try {
            val url = "https://api.bilibili.com/x/web-interface/nav/stat"
            val json = httpGet(url, headers) ?: return
            val root = JSONObject(json)
            if (root.optInt("code") != 0) return
            val data = root.optJSONObject("data") ?: return
            // The following and follower values written here replace those saveUserInfo took from
            // myinfo.
            prefs.edit().putLong("following", data.optLong("following", 0L)).putLong("follower", data.optLong("follower", 0L)).putLong("dynamic_count", data.optLong("dynamic_count", 0L)).apply()
        } catch (e: Exception) {
            Log.e("AuthManager", "fetchNavStat error", e)
        }
    }

    fun fetchUpStat(mid: Long, prefs: SharedPreferences, headers: LinkedHashMap<String, String>) {
        try {
            val url = "https://api.bilibili.com/x/space/upstat?mid=$mid"
            val json = httpGet(url, headers) ?: return
            val root = JSONObject(json)
            if (root.optInt("code") != 0) return
            val data = root.optJSONObject("data") ?: return
            val likes = data.optLong("likes", 0L)
            // View totals are nested under archive and article. A missing object yields 0 rather
            // than skipping the write.
            val archiveViews = data.optJSONObject("archive")?.optLong("view", 0L) ?: 0L
            val articleViews = data.optJSONObject("article")?.optLong("view", 0L) ?: 0L
            prefs.edit().putLong("likes", likes).putLong("archive_views", archiveViews).putLong("article_views", articleViews).apply()
        } catch (e: Exception) {
            Log.e("AuthManager", "fetchUpStat error", e)
        }
    }

    @JvmStatic
    fun removeAccount(mid: Long): Long {
        // For positive ids, every app-wide setting whose key ends in "_<mid>" is removed, for
        // example "_42" for account 42. The account list and account prefs are cleaned for any id.
        if (mid > 0L) {
            // Drop the app-wide settings stored per account
            val suffix = "_$mid"
            val appPrefs = AppPrefs.prefs
            if (appPrefs != null) {
                val editor = appPrefs.edit()
                appPrefs.all.keys.filter { it.endsWith(suffix) }.forEach { editor.remove(it) }
                editor.apply()
            }
        }
        // The list is rewritten as a JSON array of id strings without mid before a new active
        // account is chosen, so mid can never be picked as its own replacement.
        val accounts = AccountStore.getAccountIds().toMutableList()
        accounts.remove(mid)
        // This throws if AccountStore.prefs has not been initialised.
        AccountStore.prefs!!.edit()
            .putString("account_list", JSONArray(accounts.map { it.toString() }).toString())
            .apply()
        // Clears the removed account's prefs completely, including its credentials and cached
        // profile.
        AccountStore.getAccountPrefs(mid).edit().clear().apply()
        val active = AccountStore.getActiveAccountId()
        // A replacement is chosen only when the removed account was active: the first remaining
        // account not marked expired, else 0. Example: with [7, 42, 9], removing active 42 while 7
        // is expired gives 9.
        val newActive = if (active == mid) {
            accounts.firstOrNull { !AccountStore.isSessionExpired(it) } ?: 0L
        } else {
            active
        }
        AccountStore.setActiveAccount(newActive)
        return newActive
    }

    // Chooses between the value typed for one cookie and the value found in a pasted cookie string
    fun pickCookieValue(input: String, key: String, parsed: LinkedHashMap<String, String>): String {
        // Cleans the typed value by stripping outer whitespace and separators, then one pair of
        // surrounding double quotes, then a leading "key=" in any case. For example, bili_jct=abc
        // wrapped in double quotes becomes abc.
        var value = input.trim().trim(';', ' ', '\t', '\r', '\n')
        // The length check keeps a lone '"' from being treated as a quoted pair, since
        // substring(1, 0) would throw.
        if (value.startsWith("\"") && value.endsWith("\"") && value.length >= 2) {
            value = value.substring(1, value.length - 1)
        }
        val prefix = "$key="
        if (value.startsWith(prefix, ignoreCase = true)) {
            value = value.substring(prefix.length)
        }
        val direct = value.trim().trim(';', ' ', '\t', '\r', '\n')
        val fromCookie = parsed[key] ?: ""
        val trimmedInput = input.trim()
        // Input counts as cookie text when it has a Cookie: or Set-Cookie: prefix, contains any
        // ';', or holds at least two of the three known keys, such as "SESSDATA=x bili_jct=y".
        val looksLikeCookie = if (trimmedInput.isNotEmpty()) {
            if (trimmedInput.startsWith("Cookie:", ignoreCase = true) ||
                trimmedInput.startsWith("Set-Cookie:", ignoreCase = true) ||
                trimmedInput.contains(';')
            ) {
                true
            } else {
                listOf("SESSDATA=", "bili_jct=", "DedeUserID=").count { trimmedInput.contains(it, ignoreCase = true) } >= 2
            }
        } else {
            false
        }
        // Cookie text prefers the value parsed from the merged string and falls back to the
        // cleaned input. A plain value prefers the cleaned input and falls back to the parsed one.
        // So a SESSDATA field holding only abc returns abc, even if another field's cookie carried
        // a different SESSDATA.
        return if (looksLikeCookie) {
            if (fromCookie.isEmpty()) direct else fromCookie
        } else {
            if (direct.isNotEmpty()) direct else fromCookie
        }
    }

    @JvmStatic
    fun buildHeaders(): LinkedHashMap<String, String> {
        // The cookie carries only non-empty buvid3 and buvid4; with neither set, no Cookie header
        // is added. Example: buvid3 "x" and an empty buvid4 give "buvid3=x".
        val headers = linkedMapOf(
            "User-Agent" to DeviceProfiles.getBrowserUserAgent(),
            "Referer" to "https://www.bilibili.com/",
            "Origin" to "https://www.bilibili.com"
        )
        val cookie = ArrayList<String>()
        BuvidManager.buvid3?.let { if (it.isNotEmpty()) cookie.add("buvid3=$it") }
        BuvidManager.buvid4?.let { if (it.isNotEmpty()) cookie.add("buvid4=$it") }
        if (cookie.isNotEmpty()) headers["Cookie"] = cookie.joinToString("; ")
        return headers
    }

    @JvmStatic
    @JvmOverloads
    fun httpGet(url: String, headers: Map<String, String> = emptyMap()): String? {
        // Returns the body only for HTTP 200. Any other status, a 10-second connect or read
        // timeout, or any exception gives null, so callers cannot tell these failures apart. The
        // connection is disconnected after reading either way.
        return try {
            val urlObj = URL(url)
            val conn = urlObj.openConnection() as HttpURLConnection
            conn.requestMethod = "GET"
            conn.connectTimeout = 10000
            conn.readTimeout = 10000
            for ((k, v) in headers) conn.setRequestProperty(k, v)
            val code = conn.responseCode
            val result = try { if (code == 200) MediaUtils.readText(conn) else null } finally { conn.disconnect() }
            result
        } catch (e: Exception) {
            Log.e("AuthManager", "httpGet error: $url", e)
            null
        }
    }

    @JvmStatic
    fun httpPost(url: String): String? {
        // Uses the same result rules as httpGet, but sends a form content type and a fixed
        // User-Agent, and takes no caller headers.
        return try {
            val urlObj = URL(url)
            val conn = urlObj.openConnection() as HttpURLConnection
            conn.requestMethod = "POST"
            conn.connectTimeout = 10000
            conn.readTimeout = 10000
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            conn.setRequestProperty("User-Agent", "Mozilla/5.0")
            val code = conn.responseCode
            val result = try { if (code == 200) MediaUtils.readText(conn) else null } finally { conn.disconnect() }
            result
        } catch (e: Exception) {
            Log.e("AuthManager", "httpPost error: $url", e)
            null
        }
    }

    fun saveUserInfo(prefs: SharedPreferences, data: JSONObject) {
        val vip = data.optJSONObject("vip")
        val levelExp = data.optJSONObject("level_exp")
        val official = data.optJSONObject("official")
        // The localized context is created once and cached in AppContextHolder.localContext, so
        // later calls reuse it.
        val localizedCtx = AppContextHolder.localContext
            ?: LocaleUtils2.wrapContext(AppContextHolder.appContext).also { AppContextHolder.localContext = it }
        // This default applies only when the response has no sex key.
        val sexDefault = localizedCtx.getString(R.string.common_sex_secret)
        // level prefers level_exp.current_level and falls back to the top-level level field.
        // is_vip is true only for vip status 1. The timestamp written last is what
        // refreshUserInfoIfStale compares against.
        prefs.edit()
            .putString("face", data.optString("face", ""))
            .putString("uname", data.optString("name", ""))
            .putString("sign", data.optString("sign", ""))
            .putString("sex", data.optString("sex", sexDefault))
            .putString("birthday", data.optString("birthday", ""))
            .putInt("level", levelExp?.optInt("current_level", 0) ?: data.optInt("level", 0))
            .putInt("current_exp", levelExp?.optInt("current_exp", 0) ?: 0)
            .putInt("next_exp", levelExp?.optInt("next_exp", 0) ?: 0)
            .putFloat("coins", data.optDouble("coins", 0.0).toFloat())
            .putInt("moral", data.optInt("moral", 0))
            .putBoolean("is_vip", vip != null && vip.optInt("status") == 1)
            .putInt("vip_type", vip?.optInt("type", 0) ?: 0)
            .putString("vip_label", vip?.optJSONObject("label")?.optString("text", "") ?: "")
            .putLong("vip_due_date", vip?.optLong("due_date", 0L) ?: 0L)
            .putInt("official_role", official?.optInt("role", 0) ?: 0)
            .putString("official_title", official?.optString("title", "") ?: "")
            .putBoolean("silence", data.optInt("silence", 0) == 1)
            .putLong("following", data.optLong("following", 0L))
            .putLong("follower", data.optLong("follower", 0L))
            .putLong("user_info_last_refresh_time", System.currentTimeMillis())
            .apply()
    }
}
