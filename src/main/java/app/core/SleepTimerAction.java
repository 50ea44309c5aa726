/*
 * A no-argument settings action; the constructor used picks what it does. The (panel, flag) form
 * opens the sleep timer picker. The (flag, panel) form starts a throttled update check, which
 * optionally saves the last seen version first. The update check reads and writes the panel's
 * running flag and last-check time, and these gate repeat requests.
 */
package app.core;

import android.content.Context;
import android.widget.Toast;

import com.elvetix.bt.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SleepTimerAction implements ItemSource {

    public final SettingsPanel2 fragment;
    public final boolean flag;
    public final int mode;

    /**
     * Same fields as the other constructor; only the argument order differs, and it sets mode 0.
     */
    public SleepTimerAction(SettingsPanel2 fragment, boolean flag) {
        this.mode = 0;
        this.fragment = fragment;
        this.flag = flag;
    }

    public SleepTimerAction(boolean flag, SettingsPanel2 fragment) {
        this.mode = 1;
        this.flag = flag;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                // The picker starts at the current timeout when flag is true, otherwise at 30
                // minutes.
                int i = this.flag ? TimedOverlay.timeoutMinutes : 30;
                SettingsPanel2 fragment = this.fragment;
                fragment.showTimePicker(i, null, null, fragment.getContext().getString(R.string.settings_sleep_timer), new ResultCallback3(fragment, 1));
                return MediaHelper.UNIT;
            default:
                boolean saveFirst = this.flag;
                SettingsPanel2 fragment2 = this.fragment;
                if (saveFirst) {
                    fragment2.saveLastSeenVersion();
                }
                // A check already in progress only gets a wait message; nothing else happens.
                if (fragment2.updateCheckRunning) {
                    Context context = fragment2.getContext();
                    int messageRes = R.string.settings_about_checking_wait;
                    UiHelper.showToast(fragment2, messageRes, context, 0);
                } else {
                    long currentTimeMillis = System.currentTimeMillis();
                    // Checks are at least 20 seconds apart. For example, a request 15000 ms after
                    // the last one is refused with a too-frequent toast.
                    if (currentTimeMillis - fragment2.lastUpdateCheckTime >= 20000) {
                        // The time and running flag are set before the job starts, so a second tap
                        // arrives to see a check in progress.
                        fragment2.lastUpdateCheckTime = currentTimeMillis;
                        fragment2.updateCheckRunning = true;
                        Toast.makeText(fragment2.getContext(), fragment2.getContext().getString(R.string.settings_about_checking), Toast.LENGTH_SHORT).show();
                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        executor.execute(new BackgroundJob(fragment2, 0));
                        // shutdown lets the one queued job finish and stops the executor from
                        // accepting more work.
                        executor.shutdown();
                    } else {
                        UiHelper.showToast(fragment2, R.string.settings_about_check_too_frequent, fragment2.getContext(), 0);
                    }
                }
                return MediaHelper.UNIT;
        }
    }
}
