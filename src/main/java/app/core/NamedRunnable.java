/*
 * Runs execute with the current thread renamed to a name formatted in Locale.US at construction,
 * then restores the previous name.
 */
package app.core;

import java.util.Locale;

public abstract class NamedRunnable implements Runnable {
    public final String threadName;

    public NamedRunnable(String format, Object... args) {
        this.threadName = String.format(Locale.US, format, args);
    }

    public abstract void execute();

    @Override // java.lang.Runnable
    public final void run() {
        String threadName = Thread.currentThread().getName();
        Thread.currentThread().setName(this.threadName);
        try {
            execute();
        } finally {
            Thread.currentThread().setName(threadName);
        }
    }
}
