/*
 * Passes the builder and int straight to AudioAttributesHelper2.setSpatializationBehavior, adding
 * no logic of its own.
 */
package app.core;

import android.media.AudioAttributes;

public abstract class AudioAttributesHelper {
    public static void applyUsage(AudioAttributes.Builder builder, int i) {
        AudioAttributesHelper2.setSpatializationBehavior(builder, i);
    }
}
