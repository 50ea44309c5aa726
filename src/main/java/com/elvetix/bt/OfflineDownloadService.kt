/*
 * Runs offline download tasks one at a time, copies finished files to a WebDAV-style server and
 * pauses or resets saved entries. Each start command with a non-blank id queues a TaskRunner2 on
 * one background thread. downloadFile streams a URL into a local file, resuming from the bytes
 * already on disk. The companion's flag and id sets, read by downloadFile on every buffer, let
 * other threads stop or cancel it. instance and activeConnection expose the live service and its
 * current HTTP connection.
 */
package com.elvetix.bt

import android.app.Service
import android.content.Intent
import android.os.IBinder
import app.core.AppException
import app.core.DeviceCapability
import app.core.DrawableUtils
import app.core.HttpHeaders
import app.core.DownloadEntry
import app.core.FileRequestBody
import app.core.ItemSource
import app.core.MediaHelper
import app.core.OfflineCache
import app.core.PlaybackResultCallback
import app.core.StreamInfo
import app.core.SwitchFunction
import app.core.TaskRunner2
import java.io.File
import okhttp3.Request
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Collections
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class OfflineDownloadService : Service() {

    /**
     * A single thread makes queued tasks run strictly one after another, so only one download owns
     * activeConnection at a time.
     */
    val executor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Volatile because the executor thread sets this and onDestroy on the main thread reads it;
     * disconnecting it aborts a blocked read.
     */
    @Volatile
    @JvmField var activeConnection: HttpURLConnection? = null
    @Volatile @JvmField var currentId = ""

    override fun onCreate() {
        super.onCreate()
        // Lets code without a service reference reach the running instance, such as to pause or
        // reset an entry.
        instance = this
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        activeConnection?.disconnect()
        executor.shutdownNow()
        // Cleared only if it still points here, so a newer service instance is not wiped out.
        if (instance === this) instance = null
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val id = intent?.getStringExtra(EXTRA_ID).orEmpty()
        // Blank or missing ids are ignored without queuing anything.
        if (id.isNotBlank()) executor.execute(TaskRunner2(this, id, startId, 10))
        return START_NOT_STICKY
    }

    fun pauseTask(entry: DownloadEntry) {
        // The first size argument is the combined length of the files on disk, so the saved
        // progress matches what a later resume will find.
        OfflineCache.saveEntry(
            this,
            // The mask keeps downloadedBytes, isDash and remoteBase.
            DownloadEntry.copy(entry, totalLength(OfflineCache.videoFile(this, entry), OfflineCache.audioFile(this, entry)),
                0L, "paused", "", System.currentTimeMillis(), false, null, 69238784)
        )
    }

    fun resetTask(entry: DownloadEntry): DownloadEntry {
        // Deleting the files matters because downloadFile resumes from target.length(); leftover
        // bytes would be appended to.
        OfflineCache.videoFile(this, entry).delete()
        OfflineCache.audioFile(this, entry).delete()
        OfflineCache.mpdFile(this, entry).delete()
        // The mask keeps state, error, isDash and remoteBase.
        val reset = DownloadEntry.copy(entry, 0L, 0L, null, null, System.currentTimeMillis(), false, null, 69402624)
        OfflineCache.saveEntry(this, reset)
        return reset
    }

    fun downloadFile(key: String, url: String, target: File, totalBytes: Long, task: ItemSource) {
        if (key in idsToStop) throw AppException()
        // A global cancel turns into a stop for this key and records it in idsToResume.
        if (cancelRequested) {
            idsToResume += key
            idsToStop += key
            throw AppException()
        }

        target.parentFile?.mkdirs()
        // A totalBytes of 0 means unknown size, so the download always runs; a complete file only
        // triggers a progress callback.
        if (totalBytes > 0L && target.length() >= totalBytes) {
            task.invoke()
            return
        }

        // Resume from the bytes already on disk
        val existingBytes = target.length()
        val connection = (URL(url).openConnection() as HttpURLConnection).apply {
            requestMethod = "GET"
            connectTimeout = 15000
            readTimeout = 30000
            instanceFollowRedirects = true
            HttpHeaders.build(false, false).forEach { name, value -> setRequestProperty(name as String, value as String) }
            if (existingBytes > 0L) {
                // For example, 4096 bytes on disk sends "bytes=4096-".
                setRequestProperty("Range", "bytes=$existingBytes-")
            }
        }
        activeConnection = connection
        try {
            val code = connection.responseCode
            // 416 with a file already at full size means nothing is left to fetch; it returns
            // without writing.
            if (code == 416 && totalBytes > 0L && existingBytes >= totalBytes) {
                return
            }
            if (code !in 200..299) {
                throw IllegalStateException("HTTP $code")
            }

            // Appends only when the server honoured the range with 206; a 200 carries the whole
            // body, so a 4096-byte partial file is deleted and rewritten from byte 0.
            val append = existingBytes > 0L && code == 206
            if (!append && existingBytes > 0L) target.delete()
            FileOutputStream(target, append).use { output ->
                connection.inputStream.use { input ->
                    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                    // Starting at 0 makes the first chunk report progress at once.
                    var lastNotify = 0L
                    while (true) {
                        if (key in idsToStop) throw AppException()
                        // Cancellation also puts the key in idsToStop, so any later call for that
                        // key throws at the first check.
                        if (cancelRequested) {
                            idsToResume += key
                            idsToStop += key
                            throw AppException()
                        }
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        val now = System.currentTimeMillis()
                        // Limits progress callbacks to at most one per second.
                        if (now - lastNotify > 1000L) {
                            lastNotify = now
                            task.invoke()
                        }
                    }
                }
            }
        } finally {
            // Cleared only if no other connection replaced it meanwhile.
            if (activeConnection === connection) activeConnection = null
            connection.disconnect()
        }
        // One last callback after the stream ends reports the final size.
        task.invoke()
    }

    fun uploadSources(entry: DownloadEntry, videoFile: File, audioFile: File?, totalBytes: Long): String {
        // Missing files are dropped; the optional danmaku.xml is sent too when present.
        val videoOnly = videoFile.takeIf { it.exists() }
        val audioOnly = audioFile?.takeIf { it.exists() }
        val entryDir = OfflineCache.entryDir(this, entry.id)
        val danmakuFile = File(entryDir, "danmaku.xml").takeIf { it.exists() }
        val sources = listOfNotNull(videoOnly, audioOnly, danmakuFile)
        // Fails with an IllegalStateException carrying the localized message when no file exists.
        check(sources.isNotEmpty()) { getString(R.string.offline_cache_error_no_source) }

        // Running total of bytes from files already sent; it is handed to each file's progress
        // wrapper and reported after each PUT.
        var uploadedBytes = 0L
        OfflineCache.updateProgress(this, entry, uploadedBytes, totalBytes)
        val callback = PlaybackResultCallback(this, entry, totalBytes)
        val client = DeviceCapability.CONFIG
        val baseUrl = DeviceCapability.baseUrl()
        val remotePath = DeviceCapability.entryFolderName(entry)
        val remoteDir = DrawableUtils.join(baseUrl, "/", DeviceCapability.encodeSegment(remotePath))
        // Create the remote directory; 405 and 301 mean it already exists
        val mkcol = Request.Builder().apply {
            url(remoteDir)
            method("MKCOL", null)
            DeviceCapability.basicAuthHeader()?.let { header("Authorization", it) }
        }.build()
        // Any other non-2xx status aborts before any file is sent.
        client.newCall(mkcol).execute().use { response ->
            if (response.code !in 200..299 && response.code != 405 && response.code != 301) {
                throw IllegalStateException("MKCOL ${response.code}")
            }
        }

        sources.forEach { source ->
            val targetPath = DrawableUtils.join(remoteDir, "/", DeviceCapability.encodeSegment(source.name))
            val progressBody = SwitchFunction(callback, uploadedBytes, 2)
            val put = Request.Builder().apply {
                url(targetPath)
                method("PUT", FileRequestBody(source, progressBody))
                DeviceCapability.basicAuthHeader()?.let { header("Authorization", it) }
            }.build()
            client.newCall(put).execute().use { response ->
                if (response.code !in 200..299) throw IllegalStateException("PUT ${response.code}")
            }
            // Adds the local file length only after the PUT succeeds.
            uploadedBytes += source.length()
            callback.invoke(uploadedBytes)
        }

        // Returns the base URL, not the entry's folder.
        return DeviceCapability.baseUrl()
    }

    companion object {
        private const val EXTRA_ID = "offline_id"

        /**
         * Applies to every key: the next check in downloadFile stops whichever task is running.
         */
        @JvmField @Volatile
        var cancelRequested = false

        @JvmField @Volatile
        var instance: OfflineDownloadService? = null

        /**
         * Synchronized because the executor thread and callers on other threads read and write
         * these sets concurrently.
         */
        @JvmField val idsToStop: MutableSet<String> = Collections.synchronizedSet(mutableSetOf<String>())
        @JvmField val idsToResume: MutableSet<String> = Collections.synchronizedSet(mutableSetOf<String>())
        @JvmField val deletedIds: MutableSet<String> = Collections.synchronizedSet(mutableSetOf<String>())

        /**
         * ".MP4" becomes "mp4"; Locale.US keeps lowercasing independent of the device language.
         */
        @JvmStatic fun normalizeExtension(value: String): String =
            value.removePrefix(".").lowercase(Locale.US)

        /**
         * A missing file counts as 0 because File.length() returns 0 for it.
         */
        @JvmStatic fun totalLength(videoFile: File, audioFile: File?): Long =
            videoFile.length() + (audioFile?.length() ?: 0L)

        /**
         * A stream matches only if quality, extension-normalized codec and audio quality id all
         * agree.
         */
        @JvmStatic fun matchesTask(task: DownloadEntry, candidate: StreamInfo): Boolean =
            candidate.qn == task.qn &&
                normalizeExtension(candidate.codec) == normalizeExtension(task.codec) &&
                candidate.audioQualityId == task.audioQualityId
    }
}
