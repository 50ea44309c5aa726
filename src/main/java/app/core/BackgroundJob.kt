/*
 * Runs one SettingsPanel2 task chosen by mode: 0 checks for an update and passes the result to the
 * UI thread through TaskDispatcher, 2 fetches the public IP text, and 1 or any other mode restores
 * scroll and focus.
 */
package app.core

import android.app.Activity
import com.elvetix.bt.R
import java.net.HttpURLConnection
import java.net.URL

class BackgroundJob(val view: SettingsPanel2, val mode: Int) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                val ctx = view.context
                val result = InstallerHelper.checkForUpdate(ctx)
                (view.context as? Activity)?.runOnUiThread(TaskDispatcher(result, view, 16))
                    ?: run { view.isStateRestored = false }
            }
            1 -> {
                view.restoreScrollAndFocus()
            }
            2 -> {
                val str = try {
                    val conn = URL("https://api.ipify.org").openConnection() as HttpURLConnection
                    conn.connectTimeout = 5000
                    conn.readTimeout = 5000
                    try { MediaUtils.readText(conn).trim() } finally { conn.disconnect() }
                } catch (e: Exception) {
                    view.context.getString(R.string.settings_device_ip_failed)
                }
                view.currentCategory = str
                // Posts a new job with mode 3 to the UI thread. Mode 3 falls into the else branch,
                // so scroll and focus are restored after the IP text is stored.
                view.isLoadingIp = false
                (view.context as? Activity)?.runOnUiThread(BackgroundJob(view, 3))
            }
            else -> {
                view.restoreScrollAndFocus()
            }
        }
    }
}
