package app.core

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.elvetix.bt.NativeMainActivity
import com.elvetix.bt.R

/**
 * The main screen's callback for AuthManager.refreshUserInfoIfStale. Kind 5: after an imported
 * settings backup brought accounts (TaskRunnable5 kind 10), fresh user info refreshes the
 * sidebar's account parts. AuthManager calls it on its worker thread, so the views are updated on
 * the main thread.
 *
 * The history page (HistorySidebarView) also holds one for the main screen's notice that detailed
 * usage metrics are off ([setOverlayVisible]).
 */
class AccountCheck(@JvmField val main: NativeMainActivity, @JvmField val kind: Int) : (Boolean) -> Unit {
    /** The "detailed usage is off" notice over the main screen's content, made when first shown. */
    private var overlay: TextView? = null

    override fun invoke(refreshed: Boolean) {
        if (refreshed && !main.isFinishing) {
            main.runOnUiThread { main.updateAccountViews() }
        }
    }

    /** Shows or hides the notice in the bottom corner of the main screen. */
    fun setOverlayVisible(visible: Boolean) {
        var view = overlay
        if (view == null) {
            if (!visible) return
            val root = main.findViewById<FrameLayout>(android.R.id.content) ?: return
            val density = main.resources.displayMetrics.density
            view = TextView(main).apply {
                text = main.getString(R.string.usage_toast_detail_off)
                setTextColor(if (AppPrefs.isLightTheme()) -570425344 else -167772161)
                val pad = (8 * density).toInt()
                setPadding(pad * 2, pad, pad * 2, pad)
            }
            root.addView(view, FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM or Gravity.END))
            overlay = view
        }
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
