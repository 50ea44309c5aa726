/*
 * Returns the version that SdkExtensions reports for extension id 30.
 */
package app.core;

import android.os.ext.SdkExtensions;

public abstract class SdkExtensionUtil {
    public static int getExtensionVersion() {
        return SdkExtensions.getExtensionVersion(30);
    }
}
