/*
 * Picks at construction which ScrollListener2 to hold: a ScrollFeedbackWrapper over config on API
 * 35 and above, otherwise CodecFactory(2).
 */
package app.core;

import android.os.Build;

public final class ImplSelector {
    public final ScrollListener2 impl;

    public ImplSelector(ConfigHolder config) {
        if (Build.VERSION.SDK_INT >= 35) {
            this.impl = new ScrollFeedbackWrapper(config);
        } else {
            this.impl = new CodecFactory(2);
        }
    }
}
