/*
 * Supplies one of three objects from get(), chosen by the variant fixed at construction. Variant 0
 * builds a Media3 video frame processor factory by reflection. Variant 1 makes a random
 * 16-character URL-safe token. Any other variant gives a new PlayerBufferConfig. Every call builds
 * a new result.
 */
package app.core;

import android.util.Base64;

import java.lang.reflect.Method;

public final class ComponentProvider implements Factory2 {
    public final int variant;

    public ComponentProvider(int i) {
        this.variant = i;
    }

    @Override
    public final Object get() {
        switch (this.variant) {
            case 0:
                try {
                    // Looks the builder up by name, so a missing class or method shows up only at
                    // run time, here wrapped in an IllegalStateException.
                    Class<?> builderClass = Class.forName("androidx.media3.effect.DefaultVideoFrameProcessor$Factory$Builder");
                    Object objNewInstance = builderClass.getConstructor(new Class[0]).newInstance(new Object[0]);
                    Method method = builderClass.getMethod("build", new Class[0]);
                    return (FrameProcessorFactory) method.invoke(objNewInstance, new Object[0]);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            case 1:
                byte[] bytes = new byte[12];
                SecureRandomHolder.INSTANCE.nextBytes(bytes);
                // Flag 10 is URL_SAFE (8) plus NO_WRAP (2). Twelve bytes encode to exactly 16
                // characters, with no '=' padding.
                return Base64.encodeToString(bytes, 10);
            default:
                // A new allocator and config are built on every call.
                return new PlayerBufferConfig(new BufferAllocator(0, 0, true), 50000, 50000, 2500, 5000, false);
        }
    }
}
