package app.core;

import android.os.Build;

/**
 * The platform audio attributes an IntKey stands for, built once by IntKey.getState(): content type
 * size, no flags, usage media (1), capture allowed by all (1) and automatic spatialization (0).
 */
public final class IntKeyState {
    public final android.media.AudioAttributes audioAttributes;

    public IntKeyState(IntKey key) {
        android.media.AudioAttributes.Builder builder = new android.media.AudioAttributes.Builder()
                .setContentType(key.size)
                .setFlags(0)
                .setUsage(1);
        if (Build.VERSION.SDK_INT >= 29) {
            builder.setAllowedCapturePolicy(1);
        }
        if (Build.VERSION.SDK_INT >= 32) {
            builder.setSpatializationBehavior(0);
        }
        this.audioAttributes = builder.build();
    }
}
