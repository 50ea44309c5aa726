/*
 * Writes diagnostic log files under the app's private "logs" folder and installs a process-wide
 * uncaught-exception handler that is given the app object. A crash report is built in a fixed
 * order: the redacted stack trace, then the device and app state from writeDeviceInfo, then recent
 * redacted logcat output. After each report the older files are pruned. Every stack-trace and
 * logcat line passes through redact, and timestamp gives file names that sort by time.
 * listLogFiles and pruneOldLogs both read the folder returned by getLogDir.
 */
package app.core

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Paint
import android.os.Build
import android.os.Debug
import com.elvetix.bt.BTApp
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

object CrashReporter {
    /**
     * Set on the first install so that later calls do not wrap the handler a second time.
     */
    @Volatile
    private var installed = false

    /**
     * One case-insensitive pattern per listed name, with three groups: the name, the separator run
     * (=, :, quote or whitespace), and the value up to the next ; & whitespace quote or bracket.
     */
    private val sensitiveKeyPatterns =
        listOf("SESSDATA", "access_key", "Authorization", "bili_jct", "DedeUserID", "sid", "csrf")
            .map { Pattern.compile("(${it})([=:\"\\s]+)([^;&\\s\"',)}{\\]]+)", Pattern.CASE_INSENSITIVE) }

    /**
     * The value group here runs to the end of the line, so the whole remainder of an authorization
     * or cookie line is masked, not only the first token.
     */
    private val authPattern = Pattern.compile(
        "(authorization|cookie)([=:\"\\s]+)([^\\r\\n]+)",
        Pattern.CASE_INSENSITIVE
    )

    fun installCrashHandler(app: BTApp) {
        if (installed) return
        installed = true
        // The previous default handler is kept and passed into CrashHandler rather than discarded.
        val orig = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler(app, orig))
    }

    @JvmStatic
    fun redact(input: String): String {
        // Replacement keeps groups 1 and 2 and swaps only the value, so "sid=abc123;x" becomes
        // "sid=***;x". The key-specific passes run first, and the auth pattern then masks any
        // header-style line that is left.
        var result = input
        for (p in sensitiveKeyPatterns) {
            result = p.matcher(result).replaceAll("$1$2***")
        }
        val m = authPattern.matcher(result)
        return m.replaceAll("$1$2***")
    }

    @JvmStatic
    fun timestamp(): String {
        // The zero-padded, largest-unit-first layout means that sorting file names as strings also
        // sorts them by time. Locale.US keeps the digits ASCII so the file-name regex in
        // listLogFiles still matches.
        val fmt = SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US)
        return fmt.format(Date())
    }

    @JvmStatic
    fun getLogDir(context: Context): File {
        val dir = File(context.filesDir, "logs")
        // The result of mkdirs is not checked, so callers may get back a folder that does not
        // exist.
        if (!dir.exists()) dir.mkdirs()
        return dir
    }

    @JvmStatic
    fun listLogFiles(context: Context): List<File> {
        val dir = getLogDir(context)
        // Covers a failed mkdirs in getLogDir. listFiles returns null on an I/O error, and that
        // case also yields an empty list.
        if (!dir.exists()) return emptyList()
        val files = dir.listFiles() ?: return emptyList()
        // Only names in the exact "crash_" or "manual_" timestamp form are listed. Descending name
        // order therefore puts the newest file first.
        val pattern = Pattern.compile("(crash|manual)_\\d{4}-\\d{2}-\\d{2}_\\d{2}-\\d{2}-\\d{2}\\.log")
        return files.filter { pattern.matcher(it.name).matches() }.sortedByDescending { it.name }
    }

    @JvmStatic
    fun pruneOldLogs(context: Context) {
        try {
            // The listing is taken once and shared by both passes. Any failure here leaves the
            // files untouched, because the catch below ignores it.
            val files = getLogDir(context).listFiles() ?: return
            // Keeps the ten newest crash files. With 12 files, drop(10) leaves the two oldest, and
            // only those are deleted.
            files.filter { it.name.startsWith("crash_") }
                .sortedByDescending { it.name }
                .let { list ->
                    for (f in list.drop(10)) {
                        f.delete()
                    }
                }
            // Manual logs are capped on their own, so crash files do not push manual logs out of
            // the ten kept, or the other way round.
            files.filter { it.name.startsWith("manual_") }
                .sortedByDescending { it.name }
                .let { list ->
                    for (f in list.drop(10)) {
                        f.delete()
                    }
                }
        } catch (ignored: Exception) {}
    }

    /**
     * Only opening the output file can throw out of this method. Every later step swallows its own
     * errors so that a partial report is still kept.
     */
    @Throws(IOException::class)
    fun writeCrashReport(context: Context, thread: Thread, e: Throwable) {
        val dir = getLogDir(context)

        // Two crashes within the same second get the same name, and the second report overwrites
        // the first.
        val file = File(dir, "crash_${timestamp()}.log")
        FileOutputStream(file).use { fos ->
            PrintWriter(fos).use { pw ->
                pw.println("====== exception ======")
                pw.println("Thread: ${thread.name}")
                val stringWriter = StringWriter()
                // The whole trace, including "Caused by" chains, is rendered to a string first so
                // each line can be redacted before it reaches disk.
                e.printStackTrace(PrintWriter(stringWriter))
                for (line in stringWriter.toString().lines()) {
                    pw.println(redact(line))
                }
                pw.flush()
                // The trace is flushed and synced before the slower steps below. If the process
                // dies during them, the trace is already stored.
                try { fos.fd.sync() } catch (ignored: Exception) {}

                try {
                    pw.println()
                    // Device info is synced separately for the same reason, before logcat is read.
                    writeDeviceInfo(pw, context, "crash")
                    pw.flush()
                    fos.fd.sync()
                } catch (ignored: Exception) {}

                try {
                    // Reads the last 500 logcat lines in threadtime format, which includes
                    // timestamps and thread ids.
                    val proc = Runtime.getRuntime().exec(arrayOf("logcat", "-t", "500", "-v", "threadtime"))
                    BufferedReader(InputStreamReader(proc.inputStream)).use { reader ->
                        pw.println()
                        pw.println("====== logcat ======")
                        var line: String? = reader.readLine()
                        while (line != null) {
                            pw.println(redact(line))
                            line = reader.readLine()
                        }
                    }
                    // waitFor comes after the output has been read to the end. If it came first, a
                    // full pipe buffer could block the child process and this thread would never
                    // return.
                    proc.waitFor()
                } catch (ignored: Exception) {}
                pw.flush()
                try { fos.fd.sync() } catch (ignored: Exception) {}
            }
        }
        // Pruning runs after the new file is closed, so the new file counts among the ten that are
        // kept.
        pruneOldLogs(context)
    }

    /**
     * Java callers see this method as writeHeader.
     */
    @JvmStatic @JvmName("writeHeader")
    fun writeDeviceInfo(pw: PrintWriter, context: Context, type: String) {
        pw.println("====== device info ======")
        pw.println("Type: $type")
        pw.println("Time: ${timestamp()}")

        // Each probe below has its own try, so one failing lookup drops only its own line and the
        // rest of the header is still written.
        try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            try {
                val versionName = packageInfo.versionName
                pw.println("App Version: $versionName")
                // longVersionCode exists from API 28 on. Older releases only have the int
                // versionCode.
                val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    packageInfo.longVersionCode
                } else {
                    @Suppress("DEPRECATION")
                    packageInfo.versionCode.toLong()
                }
                pw.println("Version Code: $versionCode")
            } catch (ignored: Exception) {}
        } catch (ignored: Exception) {}

        pw.println("Android: ${Build.VERSION.RELEASE} (SDK ${Build.VERSION.SDK_INT})")
        pw.println("Device: ${Build.MANUFACTURER} ${Build.MODEL}")
        pw.println("Product: ${Build.PRODUCT}")
        pw.println("Build: b48538b @ 2026-10-10 09:24:54 UTC")

        val abi = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The first supported ABI is the preferred one. An empty array prints "?".
            Build.SUPPORTED_ABIS.firstOrNull()
        } else {
            @Suppress("DEPRECATION")
            Build.CPU_ABI
        }
        pw.println("ABI: ${abi ?: "?"}")
        pw.println("SoC: ${Build.HARDWARE} / ${Build.BOARD}")
        pw.println("Fingerprint: ${Build.FINGERPRINT}")

        try {
            val activeId = AccountStore.getActiveAccountId()
            // Ids of zero or below are treated as no active account.
            val loginMethod = if (activeId > 0) AccountStore.getLoginMethod(activeId) else "none"
            pw.println("Login: $loginMethod")
        } catch (ignored: Exception) {}

        try {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val memInfo = ActivityManager.MemoryInfo()
            am.getMemoryInfo(memInfo)
            // Byte counts are divided by 1048576 for whole megabytes, so 4294967296 bytes prints
            // as 4096MB.
            pw.println("RAM: total=${memInfo.totalMem / 1048576}MB avail=${memInfo.availMem / 1048576}MB low=${memInfo.lowMemory} lmkThreshold=${memInfo.threshold / 1048576}MB lowRam=${am.isLowRamDevice}")
        } catch (ignored: Exception) {}

        try {
            val rt = Runtime.getRuntime()
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val maxMemMb = rt.maxMemory() / 1048576
            val memClass = am.memoryClass
            val largeClass = am.largeMemoryClass
            // The heap limit is compared with the normal per-app memory class plus an 8 MB margin.
            // With memClass 192 and max 512, 512 > 200, so the flag is true. With max 192 it stays
            // false.
            val largeHeapActive = maxMemMb > memClass + 8
            pw.println("Heap: used=${(rt.totalMemory() - rt.freeMemory()) / 1048576}MB max=${maxMemMb}MB memClass=${memClass}MB largeClass=${largeClass}MB largeHeapActive=$largeHeapActive")
        } catch (ignored: Exception) {}

        try {
            val nativeAlloc = Debug.getNativeHeapAllocatedSize() / 1048576
            val nativeSize = Debug.getNativeHeapSize() / 1048576
            pw.println("NativeHeap: alloc=${nativeAlloc}MB size=${nativeSize}MB")
        } catch (ignored: Exception) {}

        try {
            val memInfo = Debug.MemoryInfo()
            Debug.getMemoryInfo(memInfo)
            val sb = StringBuilder()
            // Debug.MemoryInfo reports PSS in kilobytes, so here the divisor is 1024, not 1048576.
            sb.append("PSS: total=${memInfo.totalPss / 1024}MB dalvik=${memInfo.dalvikPss / 1024}MB native=${memInfo.nativePss / 1024}MB")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val gfx = DeviceProbes.readGraphicsMemory(memInfo)
                // The graphics figure is appended only when DeviceProbes returns a value and
                // NumberParser can parse it. Otherwise the PSS line ends after native.
                val gfxKb = gfx?.let { NumberParser.parseNumber(it) }
                if (gfxKb != null) sb.append(" graphics=${gfxKb.toLong() / 1024}MB")
            }
            pw.println(sb.toString())
        } catch (ignored: Exception) {}

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // A null runtime stat prints as "?", so missing counters do not drop the whole GC
                // line.
                val gcCount = Debug.getRuntimeStat("art.gc.gc-count") ?: "?"
                val gcTime = Debug.getRuntimeStat("art.gc.gc-time") ?: "?"
                val blockingCount = Debug.getRuntimeStat("art.gc.blocking-gc-count") ?: "?"
                val blockingTime = Debug.getRuntimeStat("art.gc.blocking-gc-time") ?: "?"
                pw.println("GC: count=$gcCount time=${gcTime}ms blockingCount=$blockingCount blockingTime=${blockingTime}ms")
            }
        } catch (ignored: Exception) {}

        try {
            val dm = context.resources.displayMetrics
            pw.println("Screen: ${dm.widthPixels}x${dm.heightPixels} density=${dm.density}")
        } catch (ignored: Exception) {}

        try {
            val config = context.resources.configuration
            // Only the type bits of uiMode are compared. Night-mode bits would otherwise make a TV
            // test fail.
            val isUiModeTv = (config.uiMode and Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION
            val hasTouchscreen = context.packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN)
            val primaryLocale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                AndroidUtils.firstLocale(config.locales)
            } else {
                @Suppress("DEPRECATION") config.locale
            }
            // Any other keyboard value prints as "undef", with the raw number kept in brackets.
            val keyboardName = when (config.keyboard) {
                Configuration.KEYBOARD_NOKEYS -> "nokeys"
                Configuration.KEYBOARD_QWERTY -> "qwerty"
                Configuration.KEYBOARD_12KEY -> "12key"
                else -> "undef"
            }
            val hardKeyboardHidden = config.hardKeyboardHidden
            pw.println("UiMode: tv=$isUiModeTv touch=$hasTouchscreen locale=$primaryLocale keyboard=$keyboardName(${config.keyboard}) hardKbdHidden=$hardKeyboardHidden")
        } catch (ignored: Exception) {}

        try {
            val languagePrefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
            // "auto" is printed when no app language has been stored.
            val appLang = languagePrefs.getString("app_language", "auto")
            // The system configuration is read separately from the context configuration, which
            // may carry the app's own locale override.
            val systemConfig = Resources.getSystem().configuration
            val systemTags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                systemConfig.locales.toLanguageTags()
            } else {
                @Suppress("DEPRECATION") systemConfig.locale.toString()
            }
            pw.println("Lang: appLang=$appLang systemLocale=$systemTags")

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Probes a new default Paint for a CJK glyph on API 23 and later.
                val hasCjkGlyph = DeviceProbes.hasCjkGlyph(Paint())
                pw.println("CJKfont: hasGlyph(门)=$hasCjkGlyph")
            }
        } catch (ignored: Exception) {}

        try {
            val memoryPrefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
            val policy = memoryPrefs.getInt("tab_switch_policy", -1)
            // Only policy value 2 counts as memory saver on. -1 means the preference was never
            // stored.
            pw.println("MemorySaver: ${policy == 2} (tabSwitchPolicy=$policy)")
        } catch (ignored: Exception) {}

        try {
            val maxHeights: Map<*, *> = BilibiliApi.getMaxHeights()
            val formatted = maxHeights.entries.joinToString(" ") { "${it.key}=${it.value}" }
            // An empty map prints "none" rather than an empty field.
            pw.println("HwDecode: ${formatted.ifEmpty { "none" }}")
        } catch (ignored: Exception) {}

        try {
            pw.println("VIP: ${AuthManager.isVip()}")
        } catch (ignored: Exception) {}

        try {
            pw.println("SessionExpired: ${AccountStore.isActiveSessionExpired()}")
        } catch (ignored: Exception) {}
        try {
            // A positive offset means the server clock is ahead of the device clock.
            val offset = ServerClock.currentServerTimeMillis() - System.currentTimeMillis()
            pw.println("ClockOffsetMs: $offset")
        } catch (ignored: Exception) {}

        try {
            val pluginPrefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
            val plugins = listOf("sponsor_block", "blana", "blhd", "danmaku_block", "title_shield", "region_unlock", "custom_cdn")
            // Only the plugin ids in this fixed list are checked. Enabled plugins are joined with
            // commas in list order.
            val enabled = plugins.filter { PluginPrefs.isPluginEnabled(pluginPrefs, it) }
            val display = enabled.joinToString(",")
            pw.println("Plugins: ${display.ifEmpty { "none" }}")
        } catch (ignored: Exception) {}

        try {
            val prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
            pw.println()
            pw.println("====== preferences ======")
            // Keys are printed in list order, and only when present in the preferences. Values are
            // written as stored, without redaction.
            for (key in preferenceKeys) {
                val all = prefs.all
                if (all.containsKey(key)) {
                    pw.println("$key = ${all[key]}")
                }
            }
        } catch (ignored: Exception) {}
    }

    /**
     * An allow-list of preference keys. Only these keys can appear in the preferences section of a
     * report.
     */
    private val preferenceKeys = listOf(
        "preferred_quality",
        "preferred_codec",
        "use_hardware_decode",
        "playback_performance_mode",
        "use_native_player",
        "tunnel_mode_enabled",
        "developer_mode",
        "show_playback_flow_log",
        "prefer_native_danmaku",
        "danmaku_enabled",
        "subtitle_enabled"
    )
}
