package app.core

import com.elvetix.bt.NativeMainActivity

/**
 * The main screen's callback for AuthManager.refreshUserInfoIfStale. Kind 5: after an imported
 * settings backup brought accounts (TaskRunnable5 kind 10), fresh user info refreshes the
 * sidebar's account parts. AuthManager calls it on its worker thread, so the views are updated on
 * the main thread.
 */
class AccountCheck(@JvmField val main: NativeMainActivity, @JvmField val kind: Int) : (Boolean) -> Unit {
    override fun invoke(refreshed: Boolean) {
        if (refreshed && !main.isFinishing) {
            main.runOnUiThread { main.updateAccountViews() }
        }
    }
}
