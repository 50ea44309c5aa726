/*
 * Static wrappers over Android platform calls. They parse HTML with a fixed flag set, read the
 * display locale, take the first entry of a LocaleList, stop a foreground audio service, and shut
 * down an executor, then block until it finishes.
 */
package app.core;

import android.os.Build;
import android.os.LocaleList;
import android.text.Html;
import android.text.Spanned;

import com.elvetix.bt.BackgroundAudioService;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

public abstract class AndroidUtils {

    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html, 63);
    }

    public static Locale defaultDisplayLocale() {
        return Locale.getDefault(Locale.Category.DISPLAY);
    }

    public static Locale firstLocale(LocaleList localeList) {
        return localeList.get(0);
    }

    public static void stopForegroundService(BackgroundAudioService service) {
        service.stopForeground(1);
    }

    /**
     * Shuts the pool down, then waits in one-day slices until it terminates; a pool that has
     * already terminated returns at once. The first interrupt escalates to shutdownNow and later
     * interrupts are ignored. Waiting continues until the pool terminates, and then the thread's
     * interrupt flag is set again so callers still see it.
     */
    public static void shutdownAndAwait(ExecutorService pool) {
        boolean interrupted;
        // The common pool is never shut down on newer platforms.
        if (Build.VERSION.SDK_INT > 23 && pool == ForkJoinPool.commonPool()) {
            return;
        }
        if (!pool.isTerminated()) {
            pool.shutdown();
            interrupted = false;
            while (true) {
                try {
                    if (pool.awaitTermination(1L, TimeUnit.DAYS)) {
                        break;
                    }
                } catch (InterruptedException e) {
                    if (!interrupted) {
                        pool.shutdownNow();
                        interrupted = true;
                    }
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
