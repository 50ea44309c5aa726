/*
 * Reports whether the app may currently post notifications, as answered by the given
 * NotificationManager.
 */
package app.core;

import android.app.NotificationManager;

public abstract class NotificationHelper {
    public static boolean areEnabled(NotificationManager notificationManager) {
        return notificationManager.areNotificationsEnabled();
    }
}
