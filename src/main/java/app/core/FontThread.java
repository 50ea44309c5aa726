/*
 * Thread named fonts-androidx that sets the running thread's Android priority to 10 before running
 * the supplied Runnable.
 */
package app.core;

public final class FontThread extends Thread {
    public final int priority;

    public FontThread(Runnable runnable) {
        super(runnable, "fonts-androidx");
        this.priority = 10;
    }

    @Override public void run() {
        android.os.Process.setThreadPriority(this.priority);
        super.run();
    }
}
