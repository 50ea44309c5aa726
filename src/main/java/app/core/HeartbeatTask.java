/*
 * Timer task whose kind, chosen when constructed, decides how target is cast and what happens.
 * Kind 0 sends a heartbeat packet over a LiveSocket while it is running. Every other kind queues a
 * background task on the mourning-mode executor, then schedules the next check on the target
 * Timer.
 */
package app.core;

import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

import java.nio.charset.StandardCharsets;

public final class HeartbeatTask extends TimerTask {
    public final int kind;
    public final Object target;

    public HeartbeatTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                if (((LiveSocket) this.target).running) {
                    try {
                        LiveSocket liveSocket = (LiveSocket) this.target;
                        byte[] bytes = "[object Object]".getBytes(StandardCharsets.UTF_8);
                        liveSocket.sendPacket(2, bytes);
                        return;
                    } catch (Exception e) {
                        Log.e("LiveSocket", "Heartbeat send error", e);
                        return;
                    }
                }
                return;
            default:
                MourningModeManager.executor.execute(new BackgroundTask3(9));
                MourningModeManager.scheduleNextCheck((Timer) this.target);
                return;
        }
    }
}
