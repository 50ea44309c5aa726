package app.core;

import java.lang.reflect.Method;

/**
 * Reflective methods looked up once and kept: BiliUtil.EMPTY holds none (the lookup found
 * nothing, as before Java 9), sharedPlaceholder the ones found.
 */
public final class MethodHolder {
    public final Method getModuleMethod;
    public final Method getDescriptorMethod;
    public final Method nameMethod;

    public MethodHolder(Method getModuleMethod, Method getDescriptorMethod, Method nameMethod) {
        this.getModuleMethod = getModuleMethod;
        this.getDescriptorMethod = getDescriptorMethod;
        this.nameMethod = nameMethod;
    }
}
