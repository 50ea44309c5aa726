/*
 * Forwards a spatialization behavior value straight to an AudioAttributes.Builder through one
 * static call.
 */
package app.core;

import android.media.AudioAttributes;

public abstract class AudioAttributesHelper2 {
    public static void setSpatializationBehavior(AudioAttributes.Builder builder, int i) {
        builder.setSpatializationBehavior(i);
    }
}
