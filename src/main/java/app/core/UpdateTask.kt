/*
 * Runs one step of a chain, chosen by type, where each step posts the next as a new UpdateTask.
 * Type 0 runs off the main thread and posts 1 to show the clock warning. Type 2 checks the preview
 * release and posts 3, 4 or 5 to report status, or downloads the APK and posts a TaskRunnable8.
 * Type 6 schedules 7 after a short random delay, 7 hands 8 to a one-thread executor, and 8 writes
 * the install profile. Instances built from a UsageView skip all of this and call back into that
 * view.
 */
package app.core

import android.content.Context
import app.core.AppContextHolder.appContext as appCtx
import app.core.AppContextHolder.localContext
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import androidx.profileinstaller.ProfileInstaller
import androidx.profileinstaller.ProfileInstallerInitializer
import com.elvetix.bt.R
import java.net.HttpURLConnection
import java.net.URL
import java.util.Random
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
import kotlin.math.max
import org.json.JSONObject

/**
 * Runnable whose [type] selects one step: the clock-skew check and its warning, the preview build
 * check and download, the preview status messages, and the delayed profile installation at startup.
 */
class UpdateTask(private val context: Context, private val type: Int) : Runnable {

    /**
     * The initializer argument is not used. It only selects type 6, the start of the delayed
     * profile chain.
     */
    constructor(initializer: ProfileInstallerInitializer, context: Context) : this(context, 6)

    /** The usage page's refresh steps (UsageView.runUpdate picks by [type] 0..3). */
    private var usageView: UsageView? = null

    /**
     * The type is offset by USAGE_KIND. Setting usageView is what routes run into the usage
     * branch.
     */
    constructor(view: UsageView, type: Int) : this(view.context, USAGE_KIND + type) {
        usageView = view
    }

    override fun run() {
        val page = usageView
        if (page != null) {
            // Checked before the when, so a usage task never reaches the update steps.
            page.runUpdate(type - USAGE_KIND)
            return
        }
        when (type) {
            0 -> {
                // Stays 0 when the request throws or the response has no Date header. In both
                // cases no warning is raised.
                var baiduMs: Long = 0
                try {
                    val url = URL("http://api.bilibili.com/")
                    val conn = url.openConnection() as HttpURLConnection
                    // A HEAD request without redirects is enough, because only the server's Date
                    // header is read.
                    conn.requestMethod = "HEAD"
                    conn.instanceFollowRedirects = false
                    conn.connectTimeout = 5000
                    conn.readTimeout = 5000
                    try {
                        baiduMs = conn.date
                    } finally {
                        conn.disconnect()
                    }
                } catch (e: Exception) {
                    baiduMs = 0
                }
                if (baiduMs > 0) {
                    val deviceMs = System.currentTimeMillis()
                    val diff = kotlin.math.abs(deviceMs - baiduMs)
                    // Warns only at a difference of one hour or more in either direction. A device
                    // 90 minutes ahead gives 5,400,000 ms, which is at least 3,600,000 ms, so the
                    // warning is posted.
                    if (diff >= 60 * 60 * 1000) {
                        Handler(Looper.getMainLooper()).post(
                            UpdateTask(context, 1)
                        )
                    }
                }
            }
            1 -> {
                // The localized context is built once and cached in localContext for later toasts.
                val lc = localContext ?: LocaleUtils2.wrapContext(appCtx).also {
                    localContext = it
                }
                val msg = lc!!.getString(R.string.clock_skew_warning)
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
            }
            2 -> {
                val previewBaseRepo = "preview"
                val previewAssetName = "preview-api19-22.apk"
                val result: ActionDispatcher
                // A blank repository setting skips all network access and reports the preview as
                // unavailable.
                if (InstallerHelper.githubRepo.isBlank()) {
                    result = PreviewUnavailable
                } else {
                    val installed = InstallerHelper.getInstalledVersion(context)
                    // Falls back to the size of the installed APK when no installed version record
                    // exists.
                    val installedSize = installed?.size
                        ?: InstallerHelper.getInstalledApkSize(context)
                    // The timestamp query parameter makes each request URL unique, so cached
                    // responses are not reused.
                    val nocacheSuffix = System.currentTimeMillis()
                    val releaseUrls = InstallerHelper.buildCandidateUrls(
                        "https://api.github.com/repos/${InstallerHelper.githubRepo}/releases/tags/$previewBaseRepo?_=$nocacheSuffix"
                    )

                    // If every candidate URL fails or is skipped, this stays NoOpAction, which
                    // later becomes the "check failed" message.
                    var verifiedResult: ActionDispatcher = NoOpAction.instance
                    for (releaseUrl in releaseUrls) {
                        try {
                            val url = URL(releaseUrl)
                            val conn = url.openConnection() as HttpURLConnection
                            val sf = MediaHelper.sslFactory
                            if (sf != null && conn is HttpsURLConnection) {
                                conn.sslSocketFactory = sf
                            }
                            conn.instanceFollowRedirects = true
                            conn.requestMethod = "GET"
                            conn.connectTimeout = 5000
                            conn.readTimeout = 5000
                            for (h in InstallerHelper.buildGithubHeaders()) {
                                conn.setRequestProperty(h.key, h.value)
                            }

                            // A non-200 response moves to the next candidate. The finally block
                            // still disconnects first.
                            val body = try {
                                if (conn.responseCode != HttpURLConnection.HTTP_OK) {
                                    continue
                                }
                                MediaUtils.readText(conn)
                            } finally {
                                conn.disconnect()
                            }
                            val json = JSONObject(body)

                            // A response with no assets array is treated like a failure and the
                            // next candidate is tried.
                            val assets = json.optJSONArray("assets") ?: continue
                            var assetFound = false
                            var foundApkSize: Long = -1
                            var foundUpdateTime = ""
                            var foundDownloadUrl = ""

                            for (i in 0 until assets.length()) {
                                val asset = assets.getJSONObject(i)
                                if (asset.optString("name") == previewAssetName) {
                                    foundApkSize = asset.optLong("size", -1)
                                    foundUpdateTime = asset.optString("updated_at", "")
                                    foundDownloadUrl = asset.optString("browser_download_url", "")
                                    assetFound = true
                                    break
                                }
                            }

                            // A release without the preview asset ends the check as up to date
                            if (!assetFound) {
                                verifiedResult = Instance.INSTANCE
                                break
                            }

                            // An asset whose size is missing or not positive is not trusted, so
                            // the next candidate is tried.
                            if (foundApkSize <= 0) continue

                            // An installed "-preview" build with the same byte size as the asset
                            // is taken as up to date. Its details are recorded only when the asset
                            // has an update time.
                            if (installed != null &&
                                installed.versionName.endsWith("-preview") &&
                                installedSize > 0 &&
                                foundApkSize == installedSize
                            ) {
                                if (foundUpdateTime.isNotEmpty()) {
                                    InstallerHelper.savePreviewLastModified(foundUpdateTime)
                                    InstallerHelper.savePreviewLastVersionName(
                                        installed.versionName
                                    )
                                    InstallerHelper.savePreviewLastVersionCode(
                                        installed.versionCode
                                    )
                                    InstallerHelper.savePreviewLastSize(installedSize)
                                }
                                verifiedResult = Instance.INSTANCE
                                break
                            }

                            // Without a browser_download_url, a direct release download path is
                            // built from the repo, tag and asset name.
                            val apkUrl = foundDownloadUrl.ifEmpty {
                                "https://github.com/${InstallerHelper.githubRepo}/releases/download/$previewBaseRepo/$previewAssetName"
                            }

                            verifiedResult = UpdateInfo(foundApkSize, apkUrl, foundUpdateTime)
                            break
                        } catch (e: Exception) {
                            Log.w("UpdateChecker", "Preview API check failed for $releaseUrl", e)
                        }
                    }
                    result = verifiedResult
                }

                // Cancellation is checked after the network work, so a cancelled check posts a
                // BackgroundTask3 instead of a status message.
                if (MainHandler.cancelled.get()) {
                    MainHandler.handler.post(BackgroundTask3(1))
                    return
                }

                // Each non-update result ends here by posting the matching status step: 3 for
                // unavailable, 4 for failed, 5 for up to date.
                val r = when (result) {
                    is PreviewUnavailable -> {
                        MainHandler.handler.post(UpdateTask(context, 3))
                        return
                    }
                    is NoOpAction -> {
                        MainHandler.handler.post(UpdateTask(context, 4))
                        return
                    }
                    is Instance -> {
                        MainHandler.handler.post(UpdateTask(context, 5))
                        return
                    }
                    else -> result as UpdateInfo
                }

                val updateUrl = r.url
                val updateSize = r.size
                // Falls back to the raw update time when formatting gives an empty string. When
                // both are empty, no message is shown and there is no pause before downloading.
                val versionStr = InstallerHelper.formatReleaseDate(r.updatedAt)
                    .ifEmpty { r.updatedAt }
                if (versionStr.isNotEmpty()) {
                    MainHandler.showMessage(
                        context.getString(R.string.preview_found_version, versionStr)
                    )
                    try {
                        // Pauses 1.1 s after showing the found version, then checks cancellation
                        // again before the download starts.
                        Thread.sleep(1100)
                    } catch (ignored: InterruptedException) {
                    }
                    if (MainHandler.cancelled.get()) {
                        MainHandler.handler.post(BackgroundTask3(2))
                        return
                    }
                }

                // One holder starting empty is shared by the progress and connecting callbacks so
                // they can pass a value between them.
                val cachedHolder = ValueHolder()
                cachedHolder.value = ""
                val apkFile = InstallerHelper.downloadSideloadApk(
                    updateUrl, context,
                    DownloadProgressAction(context, cachedHolder, updateUrl, 1),
                    ConnectingSourceAction(cachedHolder, context, 2),
                    RequestValueProvider(12),
                    updateSize
                )
                // The download result, which may be whatever downloadSideloadApk returns on
                // failure, is handed to the main thread together with the update info.
                MainHandler.handler.post(TaskRunnable8(apkFile, context, r, 9))
            }
            3 -> {
                // Steps 3 to 5 run on the main handler. Each clears the checking flag before
                // showing its status line.
                MainHandler.checking = false
                MainHandler.showStatus(
                    context.getString(R.string.settings_about_preview_unavailable)
                )
            }
            4 -> {
                MainHandler.checking = false
                MainHandler.showStatus(
                    context.getString(R.string.settings_about_preview_check_failed)
                )
            }
            5 -> {
                MainHandler.checking = false
                MainHandler.showStatus(
                    context.getString(R.string.settings_about_preview_up_to_date)
                )
            }
            6 -> {
                // From API 28 an async handler is used, so the posted message is not held back by
                // sync barriers.
                val mainHandler = if (Build.VERSION.SDK_INT >= 28) {
                    Handler.createAsync(Looper.getMainLooper())
                } else {
                    Handler(Looper.getMainLooper())
                }
                val jitterMs = Random().nextInt(max(1000, 1)).toLong() // 生成 0-999 毫秒随机抖动
                mainHandler.postDelayed(
                    UpdateTask(context, 7),
                    5000 + jitterMs // 5.0 ~ 5.999 秒随机间隔
                )
            }
            7 -> {
                // A pool with no core threads and zero keep-alive keeps one worker only while task
                // 8 runs, then lets it end.
                val executor = ThreadPoolExecutor(
                    0, 1,
                    0L, TimeUnit.MILLISECONDS,
                    LinkedBlockingQueue()
                )
                executor.execute(UpdateTask(context, 8))
            }
            else -> {
                // Reached by type 8 and by any other type below USAGE_KIND that is not listed
                // above.
                ProfileInstaller.writeProfile(context)
            }
        }
    }

    companion object {
        /** Kinds from here on are the usage page's; they don't collide with the update checks. */
        private const val USAGE_KIND = 100
    }
}
