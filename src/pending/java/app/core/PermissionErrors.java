/*
 * Tells whether a throwable is an errno exception carrying EACCES, the permission-denied error.
 */
package app.core;

import android.system.OsConstants;

public abstract class PermissionErrors {
    private static boolean checkAccessDenied(Throwable t) {
        return OsApiHelper.isErrnoException(t) && OsApiHelper.getErrno(OsApiHelper.toErrnoException(t)) == OsConstants.EACCES;
    }

    /**
     * Returns false for any other throwable type or errno.
     */
    public static boolean isAccessDenied(Throwable t) {
        return checkAccessDenied(t);
    }
}
