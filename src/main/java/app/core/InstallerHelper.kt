/*
 * Checks a remote release source for a newer build of this app, downloads and checks the APK, and
 * hands it to the system installer, keeping all its state in the SharedPreferences held in prefs.
 * checkForUpdate compares the newest release tag with the installed versionName and stores the
 * found version and changelog, which hasUnseenUpdate and updateSeenVersionIfInstalled later read
 * and clear. downloadValidatedApk races the candidate URLs from buildCandidateUrls in parallel,
 * accepts only a ZIP with a manifest whose package and signer set match the installed app, and
 * retries the candidates one by one if the race yields nothing. recordPendingInstall stores the
 * identity of the APK before installing, so that getPreviewUpdatedAt can later tie an installed
 * preview build to its release timestamp. ensureInitialized has to run first, because until it
 * does every prefs-based getter returns its default and every save is dropped.
 */
package app.core

import android.content.Context
import app.core.AppContextHolder.appContext as appCtx
import app.core.AppContextHolder.localContext
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.util.Log
import androidx.core.content.FileProvider
import com.elvetix.bt.R
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.ExecutorCompletionService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLongArray
import java.util.zip.ZipFile
import javax.net.ssl.HttpsURLConnection
import org.json.JSONArray
import org.json.JSONObject

object InstallerHelper {
    /**
     * Null until ensureInitialized assigns it. Every accessor uses safe calls, so reads made
     * before that return defaults and writes are silently skipped.
     */
    @JvmField
    var prefs: SharedPreferences? = null

    /**
     * Filled by the init block: three proxy-prefixed copies of the raw config URL followed by the
     * CDN URL, four entries in all, which checkForUpdate tries in this order below API 21.
     */
    val updateUrls: List<String>

    init {
        val rawUrl = "https://raw.githubusercontent.com/exampledev/BT/main/configs/latest-api19-22.json"
        // The raw config through each proxy, then the jsDelivr CDN
        updateUrls = listOf("https://gh-proxy.com/", "https://cors.isteed.cc/", "https://github.boki.moe/").map { it + rawUrl } +
            "https://cdn.jsdelivr.net/gh/exampledev/BT@main/configs/latest-api19-22.json"
    }

    /**
     * Prepended to a full github.com URL by buildCandidateUrls. Each prefix ends in a slash, so
     * the concatenation is prefix plus the untouched original URL.
     */
    val proxyPrefixes = listOf(
        "https://gh-proxy.com/",
        "https://ghfast.top/",
        "https://cors.isteed.cc/",
        "https://github.boki.moe/",
    )

    // --- SharedPreferences value accessors ---

    val latestAvailableVersion: String
        get() = prefs?.getString("update_latest_available_version", "") ?: ""

    /**
     * An empty string means no pending update. latestAvailableVersion, hasUnseenUpdate and
     * updateSeenVersionIfInstalled all treat a blank value as nothing to show.
     */
    fun saveLatestAvailableVersion(version: String) {
        prefs?.edit()?.putString("update_latest_available_version", version)?.apply()
    }

    /**
     * Kept under its own key beside the version. The callers in this object write or clear both
     * values together.
     */
    fun saveLatestAvailableChangelog(changelog: String) {
        prefs?.edit()?.putString("update_latest_available_changelog", changelog)?.apply()
    }

    // --- Version comparison ---

    /**
     * Parse a version like "1.8.11", "v1.8.11-api19-21", "1.8.0-preview-20260331191357" into numeric parts.
     * Every run of digits becomes one part, in order — "v1.8.11-api19" parses to [1,8,11,19].
     */
    fun parseVersionParts(version: String): List<Long> {
        var cleaned = version.trim()
        if (cleaned.startsWith("v", ignoreCase = true)) cleaned = cleaned.substring(1)
        // Non-digit text only separates parts. toLongOrNull drops a digit run too long for a Long
        // instead of throwing, and a string with no digits gives an empty list. For example,
        // "1.8.0-preview-5" gives [1,8,0,5].
        return Regex("\\d+").findAll(cleaned).mapNotNull { it.value.toLongOrNull() }.toList()
    }

    /**
     * Returns: -1 if a < b, 0 if a == b, 1 if a > b
     */
    fun compareVersions(a: String, b: String): Int {
        val partsA = parseVersionParts(a)
        val partsB = parseVersionParts(b)
        // Missing trailing parts count as 0, so "1.8" equals "1.8.0". Suffix digits count too:
        // "1.8.11-api19" against "1.8.11" compares [1,8,11,19] with [1,8,11,0] and returns 1.
        val maxLen = maxOf(partsA.size, partsB.size)
        for (i in 0 until maxLen) {
            val va = partsA.getOrElse(i) { 0 }
            val vb = partsB.getOrElse(i) { 0 }
            when {
                va < vb -> return -1
                va > vb -> return 1
            }
        }

        // Reached when every position matches, which includes two strings that contain no digits
        // at all.
        return 0
    }

    // --- Helpers ---

    fun getInstalledVersion(context: Context): ApkIdentity? {
        // Null when the lookup throws or versionName is null. The size inside may be -1 when the
        // APK can't be measured, so callers treat a non-positive size as unknown.
        return try {
            val pm = context.packageManager
            val pi = pm.getPackageInfo(context.packageName, 0)
            val vName = pi.versionName ?: return null
            // longVersionCode exists from API 28 on. Earlier the int versionCode is widened, so
            // both paths give a Long that compares directly with stored codes.
            val vCode = if (android.os.Build.VERSION.SDK_INT >= 28) pi.longVersionCode else pi.versionCode.toLong()
            val size = getInstalledApkSize(context)
            ApkIdentity(vCode, size, vName)
        } catch (_: Exception) {
            null
        }
    }

    fun getInstalledApkSize(context: Context): Long {
        return try {
            val pm = context.packageManager
            val ai = pm.getApplicationInfo(context.packageName, 0)
            // A missing or empty sourceDir file has length 0, which maps to -1, the same value as
            // a failure. Callers therefore need only a <= 0 test.
            File(ai.sourceDir).length().takeIf { it > 0L } ?: -1L
        } catch (_: Exception) {
            -1L
        }
    }

    /**
     * Parses a UTC timestamp in the pattern that recordPendingInstall writes and re-renders it
     * with minute precision in the default locale and device time zone. An empty or unparseable
     * input gives "".
     */
    fun formatReleaseDate(raw: String): String {
        if (raw.isEmpty()) return ""
        return try {
            val sdf = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
            // The 'Z' in the pattern is matched as literal text, not as a zone. Without UTC set
            // here, the time would be read in the device zone and shown shifted.
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            val date = sdf.parse(raw)
            java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(date!!)
        } catch (_: Exception) {
            ""
        }
    }

    fun savePreviewLastModified(value: String) {
        prefs?.edit()?.putString("preview_last_modified", value)?.apply()
    }

    fun savePreviewLastVersionName(value: String) {
        prefs?.edit()?.putString("preview_last_version_name", value)?.apply()
    }

    fun savePreviewLastVersionCode(value: Long) {
        prefs?.edit()?.putLong("preview_last_version_code", value)?.apply()
    }

    fun savePreviewLastSize(value: Long) {
        prefs?.edit()?.putLong("preview_last_size", value)?.apply()
    }

    /**
     * Works in two phases. First, a recorded pending install that now matches the installed app is
     * promoted to the preview_last_* keys, or those keys are cleared, and the pending keys are
     * removed. Second, the saved preview date is returned formatted only while the installed
     * preview still matches the saved name, code and size; otherwise the result is "".
     */
    fun getPreviewUpdatedAt(context: Context): String {
        val pendingName = prefs?.getString("pending_install_version_name", null).orEmpty()
        // getLong throws ClassCastException when the key holds another type. The catch turns that
        // into -1, which reads as no pending install.
        val pendingCode = try { prefs?.getLong("pending_install_version_code", -1) ?: -1 } catch (_: Exception) { -1L }
        val pendingSize = try { prefs?.getLong("pending_install_size", -1) ?: -1 } catch (_: Exception) { -1L }
        if (!pendingName.isBlank() && pendingCode >= 0) {
            val installed = getInstalledVersion(context)
            if (installed != null) {
                val size = installed.size
                val code = installed.versionCode
                val name = installed.versionName
                // Size is compared only when both sizes are known. A pending size of 0 or an
                // installed size of -1 skips that test, while name and code must match exactly.
                // When nothing matches yet, the pending keys stay and are checked again on the
                // next call.
                if (name == pendingName && code == pendingCode && (pendingSize <= 0 || size <= 0 || size == pendingSize)) {
                    val pendingUpdatedAt = prefs?.getString("pending_install_preview_updated_at", null).orEmpty()
                    // This "-preview" test is case-sensitive, unlike the ignoreCase tests in the
                    // update check.
                    if (name.contains("-preview") && pendingUpdatedAt.isNotBlank()) {
                        savePreviewLastModified(pendingUpdatedAt)
                        savePreviewLastVersionName(name)
                        savePreviewLastVersionCode(code)
                        savePreviewLastSize(size)
                    } else {
                        // A non-preview APK, or a preview without a recorded timestamp, was
                        // installed: clear the saved preview metadata.
                        savePreviewLastModified("")
                        savePreviewLastVersionName("")
                        savePreviewLastVersionCode(-1)
                        savePreviewLastSize(-1)
                    }
                    // Removing the pending keys after a match means the promotion runs only once
                    // per recorded install.
                    prefs?.edit()
                        ?.remove("pending_install_version_name")
                        ?.remove("pending_install_version_code")
                        ?.remove("pending_install_size")
                        ?.remove("pending_install_preview_updated_at")
                        ?.remove("pending_preview_size")
                        ?.remove("pending_preview_updated_at")
                        ?.apply()
                }
            }
        }
        // Show the saved date only when the saved preview name, version code and size
        // still match the installed APK.
        val installed = getInstalledVersion(context)
        // A non-preview install returns "" here, whatever preview data is saved.
        if (installed != null && installed.versionName.contains("-preview")) {
            val savedDate = prefs?.getString("preview_last_modified", null).orEmpty()
            val savedVersionName = prefs?.getString("preview_last_version_name", null).orEmpty()
            val savedVersionCode = try { prefs?.getLong("preview_last_version_code", -1) ?: -1 } catch (_: Exception) { -1L }
            val savedSize = try { prefs?.getLong("preview_last_size", -1) ?: -1 } catch (_: Exception) { -1L }
            // Here the size must match exactly. An installed size of -1 therefore never matches a
            // real saved size, and the cleared state fails because its saved date is blank.
            if (savedDate.isNotBlank() &&
                savedVersionName == installed.versionName &&
                savedVersionCode == installed.versionCode &&
                savedSize == installed.size
            ) {
                val lastModified = prefs?.getString("preview_last_modified", null) ?: ""
                // A stored value that can't be parsed formats to "", so it shows as no date.
                return formatReleaseDate(lastModified)
            }
        }
        return ""
    }

    // --- Update check ---

    /**
     * Check for updates: on API 21+ through the GitHub release API of [githubRepo],
     * below that through the raw config mirrors, tried in order.
     */
    @JvmStatic
    fun checkForUpdate(context: Context): CheckResult {
        // Must run before githubRepo is read, because that getter returns the built-in default
        // while prefs is null. It also sets up the TLS settings that fetchLatestRelease applies.
        ensureInitialized(context)
        // githubRepo returns a stored value unchanged, so only an explicitly stored blank string
        // reaches this branch. The default is used only when the key is absent.
        if (githubRepo.isBlank()) {
            var ctx = localContext
            // The wrapped context is created once, stored in localContext and reused by the later
            // error paths in this method.
            if (ctx == null) { ctx = LocaleUtils2.wrapContext(appCtx); localContext = ctx }
            return CheckResult(false, null, ctx.getString(R.string.update_error_repo_not_configured), 0)
        }

        // Record the attempt time before any network work.
        val checkAttemptTime = System.currentTimeMillis()
        // Written even when the check then fails. update_last_check_time, further down, moves only
        // on success, so the two timestamps can differ.
        prefs?.edit()?.putLong("update_last_check_attempt_time", checkAttemptTime)?.apply()

        // Quick connectivity check before any network work
        var offline = false
        try {
            // If querying connectivity throws, offline stays false and the check goes ahead,
            // leaving any failure to the network calls.
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            val activeNetwork = cm?.activeNetworkInfo
            if (activeNetwork == null || !activeNetwork.isConnected) {
                offline = true
            }
        } catch (_: Exception) {}
        if (offline) {
            var ctx = localContext
            if (ctx == null) { ctx = LocaleUtils2.wrapContext(appCtx).also { localContext = it } }
            return CheckResult(false, null, ctx.getString(R.string.update_error_cannot_reach), 0)
        }

        // A missing versionName or a failed lookup compares as "0.0.0", so any valid tag with a
        // non-zero part counts as newer.
        val installed = try { context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "0.0.0" } catch (_: Exception) { "0.0.0" }

        val t0 = System.currentTimeMillis()
        var result: CheckResult? = null
        if (Build.VERSION.SDK_INT < 21) {
            // Below API 21 the GitHub API is skipped; the raw config mirrors are tried in order.
            for (url in updateUrls) {
                // bundledApk = true lets fetchLatestRelease build a download URL from the tag when
                // the config lists no matching asset. The first non-null result ends the loop, and
                // a mirror's no-update answer counts as non-null.
                result = fetchLatestRelease(url, installed, mapOf("User-Agent" to "BT-UpdateChecker"), bundledApk = true)
                if (result != null) break
            }
        } else {
            val repoUrl = "https://api.github.com/repos/${githubRepo}/releases/latest"
            // On API 21 and up, one request is made. A null result goes straight to the
            // cannot-reach error without trying the mirrors. bundledApk = false turns a release
            // without a matching asset into a no-update result.
            result = fetchLatestRelease(repoUrl, installed, buildGithubHeaders(), bundledApk = false)
        }
        val elapsed = System.currentTimeMillis() - t0
        Log.w("UpdateChecker", "checkLatestRelease took ${elapsed}ms, result=${result != null}")
        if (result != null) {
            // Only record successful completions.
            prefs?.edit()?.putLong("update_last_check_time", System.currentTimeMillis())?.apply()
            // Update info is saved only when an update was found. A clean no-update result, with a
            // null error, clears the stored values so hasUnseenUpdate stops reporting.
            val hasUpdate = result.hasUpdate
            val info = result.info
            if (hasUpdate && info != null) {
                saveLatestAvailableVersion(info.version)
                saveLatestAvailableChangelog(info.changelog)
            } else if (!hasUpdate && result.error == null) {
                saveLatestAvailableVersion("")
                saveLatestAvailableChangelog("")
            }
            return result
        }

        // Reached when every endpoint returned null: a non-200 status, invalid JSON, a draft, a
        // bad tag or an exception.
        var ctx = localContext
        if (ctx == null) { ctx = LocaleUtils2.wrapContext(appCtx).also { localContext = it } }
        return CheckResult(false, null, ctx.getString(R.string.update_error_cannot_reach), 0)
    }

    /**
     * Query one release endpoint. Returns update data, a no-update result,
     * or `null` when the endpoint can't be used.
     */
    fun fetchLatestRelease(
        url: String,
        installed: String,
        headers: Map<String, String>,
        bundledApk: Boolean,
    ): CheckResult? {
        try {
            val conn = URL(url).openConnection() as HttpURLConnection
            // When MediaHelper supplies a socket factory, HTTPS connections use it, and with
            // platformTls set the CompatHostnameVerifier replaces the default verifier.
            MediaHelper.sslFactory?.takeIf { conn is HttpsURLConnection }?.let {
                (conn as HttpsURLConnection).sslSocketFactory = it
                if (MediaHelper.platformTls) conn.hostnameVerifier = CompatHostnameVerifier()
            }
            conn.requestMethod = "GET"
            // Short timeouts bound each attempt, since below API 21 up to four endpoints are tried
            // one after another.
            conn.connectTimeout = 3000
            conn.readTimeout = 3000
            headers.forEach { (key, value) -> conn.setRequestProperty(key, value) }
            val code = conn.responseCode
            // Any status other than 200, such as a 404 or a rate limit, makes this endpoint
            // unusable. The null result lets the caller move on.
            if (code != 200) { conn.disconnect(); return null }

            // The finally block disconnects even when reading throws, and the outer catch then
            // returns null.
            val body = try { MediaUtils.readText(conn) } finally { conn.disconnect() }

            val json = try { JSONObject(body) } catch (e: Exception) {
                Log.w("UpdateChecker", "Invalid release response: $url", e)
                return null
            }
            // A draft is treated as an unusable endpoint, not as a no-update answer.
            if (json.optBoolean("draft", false)) return null

            val tagName = json.optString("tag_name", "").trim()
            // tag drops a leading v, so "v1.9.0-legacy" becomes "1.9.0-legacy". The raw tagName is
            // still used below for asset matching and for the built download URL.
            val tag = normalizeTag(tagName) ?: run {
                Log.w("UpdateChecker", "Release response missing a valid tag_name: $url")
                return null
            }
            val comparison = compareVersions(tag, installed)
            val isInstalledPreview = installed.contains("-preview", ignoreCase = true)
            val isReleasePreview = tag.contains("-preview", ignoreCase = true)
            // Moving from a preview install to a stable release counts as an update even when the
            // stable version compares lower or equal. For example, installed "1.8.0-preview-5"
            // against tag "1.8.0" compares [1,8,0,5] with [1,8,0] and returns -1, yet
            // crossesBoundary still makes it an update.
            val crossesBoundary = isInstalledPreview && !isReleasePreview
            if (!crossesBoundary && comparison <= 0) {
                return CheckResult(false, null, null, 0)
            }

            val assetUrl = findApkAssetUrl(json.optJSONArray("assets"), tagName)
                ?: if (bundledApk) buildReleaseApkUrl(tagName) else null
            if (assetUrl.isNullOrEmpty()) {
                Log.w("UpdateChecker", "Release $tagName carries no APK for this flavour: $url")
                // A newer release without an APK for this build is reported as no update and no
                // error, so checkForUpdate clears the stored update info.
                return CheckResult(false, null, null, 0)
            }
            val changelog = json.optString("body", "")
            return CheckResult(true, UpdateInfo2(tag, assetUrl, changelog), null, 0)
        } catch (e: Exception) {
            Log.w("UpdateChecker", "checkLatestRelease failed: $url", e)
            return null
        }
    }

    /**
     * Returns the tag without a leading "v", or the tag itself when it starts with a digit;
     * null for an empty or otherwise malformed tag.
     */
    fun normalizeTag(raw: String): String? {
        // Examples: "V2.0" gives "2.0", "v" gives null, and "release-1" gives null.
        val tag = raw.trim()
        if (tag.isEmpty()) return null
        if (tag.startsWith("v", ignoreCase = true)) {
            val stripped = tag.substring(1).trim()
            return if (stripped.isNotEmpty()) stripped else null
        }
        return if (tag[0].isDigit()) tag else null
    }

    /** The API19-22 APK straight off the GitHub release. */
    fun buildReleaseApkUrl(version: String): String? {
        // The release folder uses the full tag, while the file name drops "-legacy". Tag
        // "v1.9.0-legacy" gives the file "BT-v1.9.0-universal-api19-22.apk" under
        // .../download/v1.9.0-legacy/.
        if (githubRepo.isBlank() || version.isBlank()) return null
        val base = version.removeSuffix("-legacy")
        val apk = "BT-${base}-universal-api19-22.apk"
        return "https://github.com/$githubRepo/releases/download/$version/$apk"
    }

    /** Pick the first APK asset whose name contains the version (without "-legacy") and "api". */
    fun findApkAssetUrl(assets: JSONArray?, version: String): String? {
        // Assets without a browser_download_url are skipped. When several assets match, their
        // order in the array decides which one is returned.
        if (assets == null) return null
        val base = version.removeSuffix("-legacy")
        for (i in 0 until assets.length()) {
            val asset = assets.getJSONObject(i)
            val name = asset.optString("name", "")
            val downloadUrl = asset.optString("browser_download_url", "")
            if (downloadUrl.isEmpty()) continue
            if (name.contains(base) && name.contains("api") && name.endsWith(".apk")) return downloadUrl
        }
        return null
    }

    /**
     * The LinkedHashMap keeps headers in insertion order. A bearer Authorization header is added
     * only when a non-blank token is stored under update_github_token.
     */
    fun buildGithubHeaders(): LinkedHashMap<String, String> {
        val headers = linkedMapOf(
            "User-Agent" to "BT-UpdateChecker",
            "Accept" to "application/vnd.github+json",
        )
        val token = prefs?.getString("update_github_token", null)?.trim().orEmpty()
        if (token.isNotEmpty()) headers["Authorization"] = "Bearer $token"
        return headers
    }

    /** Stream one candidate to [out], following redirects. Returns the file on success, null on any failure. */
    fun downloadCandidate(
        url: String,
        out: File,
        expectedSize: Long,
        cancel: () -> Boolean,
        reporter: (String, Int) -> Unit,
        onStatus: (Long) -> Unit,
    ): File? {
        // Streams one URL to out, then applies four checks in turn: full length, ZIP with a
        // manifest, and the expected size. The first failed check deletes the file and returns
        // null. Bytes are reported through onStatus and permille through reporter.
        val t0 = System.currentTimeMillis()
        var conn: HttpURLConnection? = null
        try {
            // Redirects are walked by openConnectionFollowingRedirects, so conn is already the
            // final 200 response. Its per-hop report callback is a no-op here.
            conn = openConnectionFollowingRedirects(url, { cancel() }, {})
                ?: return null
            Log.w("UpdateChecker", "candidate connect ${System.currentTimeMillis() - t0}ms url=$url")

            // contentLength is -1 when the server sends no length. In that case no permille is
            // reported and the truncation check is skipped, leaving only the ZIP and size checks.
            val total = conn.contentLength.toLong()
            var wrote = 0L
            conn.inputStream.use { input ->
                FileOutputStream(out).use { output ->
                    val buf = ByteArray(8192)
                    var n: Int
                    while (input.read(buf).also { n = it } != -1) {
                        // Cancellation is checked after each read of up to 8192 bytes, so it takes
                        // effect within one chunk, and the partial file is deleted.
                        if (cancel()) { out.delete(); return null }
                        output.write(buf, 0, n)
                        wrote += n
                        onStatus(wrote)
                        // Permille runs from 0 to 1000; for example, 4,096,000 of 8,192,000 bytes
                        // gives 500. The product wrote * 1000 is computed in Long.
                        if (total > 0) reporter(url, ((wrote * 1000) / total).toInt())
                    }
                }
            }
            conn.disconnect()
            if (total > 0 && wrote < total) {
                // Discard a truncated download.
                Log.w("UpdateChecker", "Discarding truncated download ($wrote/$total) from $url")
                out.delete(); return null
            }
            // Only a ZIP with a manifest counts as an APK, so an HTML error page is never taken for one.
            val isApk = try {
                ZipFile(out).use { it.getEntry("AndroidManifest.xml") != null }
            } catch (_: Exception) {
                false
            }
            if (!isApk) {
                Log.w("UpdateChecker", "Discarding non-APK 200 response from $url")
                out.delete()
                return null
            }
            // An expectedSize of zero or less turns this check off.
            if (expectedSize > 0 && out.length() != expectedSize) {
                Log.w("UpdateChecker", "Discarding stale/wrong APK (${out.length()} != $expectedSize) from $url")
                out.delete()
                return null
            }
            return out
        } catch (e: Exception) {
            // Exceptions caused by a cancel are expected, so only failures without a cancel are
            // logged. The partial file is deleted in either case.
            if (!cancel()) Log.w("UpdateChecker", "candidate stream failed url=$url err=${e.javaClass.simpleName}:${e.message}")
            try { conn?.disconnect() } catch (_: Exception) {}
            out.delete()
            return null
        }
    }

    /**
     * Download an APK from one of the candidate [urls], validated as a real APK.
     * All candidates race in parallel and the first valid file wins; if none wins,
     * the candidates are tried again one by one.
     */
    @JvmStatic
    fun downloadValidatedApk(
        urls: List<String>, context: Context, fileName: String,
        onProgress: ValueTransform, onAttempt: ValueTransform, cancel: ItemSource, expectedSize: Long,
    ): File? {
        // Also provides the prefs that openConnectionFollowingRedirects reads the token from.
        ensureInitialized(context)
        Log.w("UpdateChecker", "downloadValidatedApk: ${urls.size} candidates: $urls")
        if (urls.isEmpty()) return null
        // Falls back to cacheDir when external storage is unavailable and getExternalFilesDir
        // returns null.
        val downloadDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: context.cacheDir
        val startTime = System.currentTimeMillis()
        val candidateCount = urls.size
        // One thread per candidate lets every download start at once. A github.com URL gives the
        // original plus four proxies, so five threads.
        val pool = Executors.newFixedThreadPool(candidateCount)
        val completion = ExecutorCompletionService<File?>(pool)
        // Downloaded bytes per candidate index
        val candidateBytes = AtomicLongArray(candidateCount)
        val winnerIndex = AtomicInteger(-1)
        val stop = AtomicBoolean(false)
        val ui = Any()
        val lastPermille = AtomicInteger(-1)
        val progressLock = Any()
        // Forwards progress in permille; the bar only moves forward, and the final 100% passes once there is a winner.
        val reporter: (String, Int) -> Unit = { _, permille ->
            synchronized(progressLock) {
                // Calls come from racing threads, and progressLock keeps the compare and set
                // together. A value below the last one shown, such as 420 after 450, is dropped.
                // Once winnerIndex is set, 1000 passes again even if it was already shown.
                if (permille > lastPermille.get() || (winnerIndex.get() >= 0 && permille >= 1000)) {
                    lastPermille.set(permille)
                    onProgress.invoke(permille / 1000.0)
                }
            }
        }
        urls.forEachIndexed { idx, u ->
            val out = File(downloadDir, fileName + ".part$idx") // unique per candidate
            // Removes a leftover file with this name from an earlier run before the task starts.
            out.delete()
            completion.submit(
                DownloadTask(u, out, expectedSize, reporter, idx, cancel, stop, winnerIndex, candidateBytes, startTime, ui, candidateCount, onAttempt, urls)
            )
        }
        try {
            // take() hands back tasks in completion order, not submission order. Each pass
            // consumes one finished task, so at most candidateCount files are examined, and a task
            // that threw or returned null is skipped.
            repeat(candidateCount) {
                if (cancel.invoke() == true) return null
                val task = try {
                    completion.take().get()
                } catch (_: Exception) {
                    null
                } ?: return@repeat
                // A file that passed the ZIP check is still rejected unless its package name and
                // signer set match the installed app.
                if (!matchesInstalledSigner(context, task)) {
                    Log.w("UpdateChecker", "Discarding APK whose package or signer differs from the installed app")
                    task.delete()
                    return@repeat
                }
                // stop tells the tasks still running to quit, and shutdownNow in the finally block
                // also interrupts them.
                stop.set(true)
                val idx = winnerIndex.get()
                Log.w("UpdateChecker", "download won by ${urls.getOrNull(idx) ?: "?"} in ${System.currentTimeMillis() - startTime}ms")
                val dest = File(downloadDir, fileName)
                dest.delete()
                // renameTo can fail, for example across file systems. The file is then copied and
                // the original deleted.
                if (!task.renameTo(dest)) {
                    task.copyTo(dest, overwrite = true)
                    task.delete()
                }
                return dest
            }
        } finally {
            // Runs on every exit, including the returns inside the loop, so the .part files of all
            // candidates are removed.
            pool.shutdownNow()
            for (i in urls.indices) File(downloadDir, fileName + ".part$i").delete()
        }
        Log.w("UpdateChecker", "probe winner failed; sequential fallback")
        // Setting winnerIndex to 0 lets the reporter pass a final 1000 during the sequential pass.
        winnerIndex.set(0)
        var fallback: File? = null
        for (u in urls) {
            if (cancel.invoke() == true) return null
            // Resetting lastPermille lets each candidate's progress start from zero instead of
            // being held back by the previous candidate's highest value.
            lastPermille.set(-1)
            onAttempt(u)
            val out = File(downloadDir, fileName + ".fb")
            out.delete()
            // The same .fb file is reused for every candidate. The shared reporter drives
            // progress, and per-candidate bytes are not tracked here.
            val r = downloadCandidate(u, out, expectedSize, { cancel.invoke() == true }, reporter, {})
            if (r != null) {
                if (matchesInstalledSigner(context, r)) { fallback = r; break }
                Log.w("UpdateChecker", "Discarding APK whose package or signer differs from the installed app: $u")
                r.delete()
            }
        }
        val result = fallback ?: run {
            Log.e("UpdateChecker", "All download attempts failed")
            return null
        }
        val dest = File(downloadDir, fileName)
        dest.delete()
        if (!result.renameTo(dest)) {
            result.copyTo(dest, overwrite = true)
            result.delete()
        }
        return dest
    }

    @JvmStatic
    fun downloadSideloadApk(url: String, context: Context, onProgress: ValueTransform, onAttempt: ValueTransform, cancel: ItemSource, expectedSize: Long): File? =
        downloadValidatedApk(buildCandidateUrls(url), context, "bt_sideload.apk", onProgress, onAttempt, cancel, expectedSize)

    @JvmStatic
    fun buildCandidateUrls(url: String): List<String> {
        // Only URLs containing "github.com" get proxy variants. Such a URL yields five candidates
        // with the original first, while any other URL yields just itself.
        if (!url.contains("github.com")) return listOf(url)
        return listOf(url) + proxyPrefixes.map { it + url }
    }

    /**
     * Open GET [url], following up to 5 redirects by hand. Returns the 200
     * connection with the redirect chain fully walked — its `inputStream` is
     * the actual file — or null on any other response.
     */
    @JvmStatic
    fun openConnectionFollowingRedirects(
        url: String,
        cancel: ItemSource,
        report: ValueTransform,
    ): HttpURLConnection? {
        var currentUrl = url
        // Six passes mean the first request plus up to five redirects. A sixth redirect ends the
        // loop and returns null.
        repeat(6) {
            if (cancel.invoke() == true) return null
            report(currentUrl)
            val conn = (URL(currentUrl).openConnection() as HttpURLConnection)
            MediaHelper.sslFactory?.takeIf { conn is HttpsURLConnection }?.let {
                (conn as HttpsURLConnection).sslSocketFactory = it
                if (MediaHelper.platformTls) conn.hostnameVerifier = CompatHostnameVerifier()
            }
            conn.instanceFollowRedirects = false // hand-follow so the Authorization header only goes to github.com URLs
            conn.requestMethod = "GET"
            conn.connectTimeout = 15000
            conn.readTimeout = 30000
            conn.setRequestProperty("User-Agent", "BT-UpdateChecker")
            // The token is looked up on every hop, so after a redirect to a URL without
            // "github.com" the header is not sent.
            val token = prefs?.getString("update_github_token", null)?.trim().orEmpty()
            if (token.isNotEmpty() && currentUrl.contains("github.com")) {
                conn.setRequestProperty("Authorization", "Bearer $token")
            }
            val code = conn.responseCode
            // A 200 connection is returned still open, and the caller reads and disconnects it.
            // Any other status outside 3xx closes the connection and returns null.
            if (code !in 300..399) {
                if (code == HttpURLConnection.HTTP_OK) return conn
                conn.disconnect()
                return null
            }
            val location = conn.getHeaderField("Location")
            conn.disconnect()
            if (location.isNullOrBlank()) return null
            currentUrl = if (location.startsWith("http://") || location.startsWith("https://")) {
                location
            } else {
                URL(URL(currentUrl), location).toString()
            }
        }
        return null
    }

    // --- Signature verification ---

    /**
     * SHA-256 fingerprints of [info]'s signer certificates, lowercase hex —
     * from apkContentsSigners when readable (28+), else signatures.
     */
    @JvmStatic
    fun getSignatureDigests(info: PackageInfo): Set<String> {
        val signatures: Array<Signature>? = if (Build.VERSION.SDK_INT >= 28) {
            // On API 28 and up, signatures is the fallback when signingInfo is null or lists no
            // signers.
            info.signingInfo?.apkContentsSigners?.takeIf { it.isNotEmpty() } ?: info.signatures
        } else {
            info.signatures
        }
        if (signatures.isNullOrEmpty()) return emptySet()
        // One digest instance is reset for each certificate. The resulting set drops duplicates
        // and order, so set equality ignores certificate order.
        val md = MessageDigest.getInstance("SHA-256")
        return signatures.map { signature ->
            md.reset()
            // Each byte becomes two lowercase hex characters, negative bytes included (-1 gives
            // "ff"), so every SHA-256 fingerprint is 64 characters long.
            md.digest(signature.toByteArray()).joinToString("") { "%02x".format(it) }
        }.toSet()
    }

    /** True when [apk] is this app's package and carries the same signer certificates as the installed app. */
    private fun matchesInstalledSigner(context: Context, apk: File): Boolean {
        return try {
            @Suppress("DEPRECATION")
            val flags = if (Build.VERSION.SDK_INT >= 28) {
                // Both flags are requested so that either signingInfo or signatures is filled for
                // getSignatureDigests.
                PackageManager.GET_SIGNING_CERTIFICATES or PackageManager.GET_SIGNATURES
            } else {
                PackageManager.GET_SIGNATURES
            }
            val pm = context.packageManager
            // An archive the PackageManager can't parse yields null and is rejected.
            val archive = pm.getPackageArchiveInfo(apk.absolutePath, flags) ?: return false
            if (archive.packageName != context.packageName) return false
            val installedInfo = pm.getPackageInfo(context.packageName, flags)
            val archiveDigests = getSignatureDigests(archive)
            // An empty digest set never matches, so an APK without readable signatures is rejected
            // even if the installed app also yields none.
            archiveDigests.isNotEmpty() && archiveDigests == getSignatureDigests(installedInfo)
        } catch (_: Exception) {
            false
        }
    }

    /**
     * prefs is assigned only once, while MediaHelper.initTls is called on every call.
     */
    fun ensureInitialized(context: Context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        }
        MediaHelper.initTls(context)
    }

    /**
     * Open the system installer for [apkFile]. On API 24+ the file is passed
     * as a content:// Uri from the FileProvider.
     */
    @JvmStatic
    fun launchInstaller(context: Context, apkFile: File) {
        // The application context, together with FLAG_ACTIVITY_NEW_TASK, lets this start from a
        // context that is not an activity.
        val appContext = context.applicationContext
        val apkUri = if (android.os.Build.VERSION.SDK_INT >= 24) {
            // getUriForFile throws IllegalArgumentException unless this authority names a declared
            // FileProvider whose paths cover apkFile. That call sits outside the try below.
            val authority = appContext.packageName + ".fileprovider"
            FileProvider.getUriForFile(appContext, authority, apkFile)
        } else {
            Uri.fromFile(apkFile)
        }
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(apkUri, "application/vnd.android.package-archive")
            // FLAG_GRANT_READ_URI_PERMISSION lets the installer read the content Uri.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
        }
        try {
            // If no activity can be started, the failure is only logged and the caller is not
            // told.
            appContext.startActivity(intent)
        } catch (e: Exception) {
            Log.e("UpdateChecker", "Failed to start install activity", e)
        }
    }

    /**
     * Remembers the identity of [apkFile] so that the installed version can be
     * matched against it after the install.
     */
    @JvmStatic
    fun recordPendingInstall(context: Context, apkFile: File, previewUpdatedAt: String?) {
        // When the APK can't be identified nothing is written, and any earlier pending keys stay
        // in place.
        val identity = obtainSafeApkIdentity(context, apkFile) ?: return
        prefs?.edit()?.putString("pending_install_version_name", identity.versionName)?.apply()
        prefs?.edit()?.putLong("pending_install_version_code", identity.versionCode)?.apply()
        prefs?.edit()?.putLong("pending_install_size", identity.size)?.apply()
        // A preview with no given timestamp is stamped with the current UTC time, in the pattern
        // formatReleaseDate parses. A non-preview stores "", which later makes getPreviewUpdatedAt
        // clear the preview metadata.
        val updatedAt = when {
            identity.versionName.contains("-preview") ->
                previewUpdatedAt?.takeIf { it.isNotBlank() } ?: run {
                    val sdf = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
                    sdf.timeZone = TimeZone.getTimeZone("UTC")
                    sdf.format(java.util.Date())
                }
            else -> ""
        }
        prefs?.edit()?.putString("pending_install_preview_updated_at", updatedAt)?.apply()
    }

    /**
     * Version and size of [apkFile] when it is a non-empty APK of this app; null otherwise
     * or when the archive can't be read.
     */
    private fun obtainSafeApkIdentity(context: Context, apkFile: File): ApkIdentity? {
        return try {
            // Flags 0 reads only package and version data. The signer is not checked here.
            val info = context.packageManager.getPackageArchiveInfo(apkFile.absolutePath, 0)
                ?: return null
            if (info.packageName != context.packageName) return null
            val versionName = info.versionName ?: return null

            val versionCode = if (Build.VERSION.SDK_INT >= 28) {
                info.longVersionCode
            } else {
                info.versionCode.toLong()
            }

            // A zero-length file gives null instead of an identity.
            apkFile.length().takeIf { it > 0 }?.let {
                ApkIdentity(versionCode, it, versionName)
            }
        } catch (e: Exception) {
            null
        }
    }

    fun updateSeenVersionIfInstalled(context: Context) {
        // Clears the stored update once the installed build has reached it. Nothing happens when
        // no update is stored.
        val latest = latestAvailableVersion.trim()
        if (latest.isEmpty()) return

        val installed = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "0.0.0"
        } catch (_: Exception) { "0.0.0" }

        val installedPreview = installed.contains("-preview", ignoreCase = true)
        val releasePreview = latest.contains("-preview", ignoreCase = true)
        val crossedPreview = installedPreview && !releasePreview
        // Returns early while the installed version is older, or while a preview install awaits a
        // stable release. For example, installed "1.8.0-preview-5" with latest "1.8.0" stays
        // pending.
        if (crossedPreview || compareVersions(installed, latest) < 0) return

        // The installed version has caught up with the stored update: clear it.
        saveLatestAvailableVersion("")
        saveLatestAvailableChangelog("")
        // Only set the seen version when none is stored yet.
        val seen = prefs?.getString("update_last_seen_version", "") ?: ""
        if (seen.isBlank()) {
            prefs?.edit()?.putString("update_last_seen_version", latest)?.apply()
        }
    }

    /**
     * Runs updateSeenVersionIfInstalled first, so an update that is already installed clears
     * latest and gives false. Otherwise any stored latest that differs from the seen version
     * counts; latest "1.9.0" with seen "1.8.0" gives true.
     */
    fun hasUnseenUpdate(context: Context): Boolean {
        ensureInitialized(context)
        updateSeenVersionIfInstalled(context)
        val latest = latestAvailableVersion.trim()
        if (latest.isEmpty()) return false
        val seen = (prefs?.getString("update_last_seen_version", "") ?: "").trim()
        return latest != seen
    }

    /**
     * The built-in repo is used only when prefs is null or the key is absent.
     */
    val githubRepo: String
        get() = prefs?.getString("update_github_repo", null) ?: "exampledev/BT"

    val autoCheckIntervalDays: Int
        get() = try {
            // Stored as a Long. A value of another type throws and falls back to 7.
            prefs?.getLong("update_auto_check_interval", 7L)?.toInt()
                ?: 7
        } catch (_: Exception) { 7 }

    /**
     * The values offered for autoCheckIntervalDays; its default of 7 is among them.
     */
    val intervalChoices: IntArray = intArrayOf(0, 1, 3, 7)
}
