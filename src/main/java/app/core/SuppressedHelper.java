/*
 * Finds, once when the class loads, the public `Throwable` method named `addSuppressed` that takes
 * one `Throwable`. It stores that method in `addSuppressedMethod`, which stays null if no such
 * method is found.
 */
package app.core;

import java.lang.reflect.Method;

public abstract class SuppressedHelper {
    public static final Method addSuppressedMethod;

    static {
        Method[] methods = Throwable.class.getMethods();
        UtilsKt.checkNotNull(methods);

        Method addSuppressed = null;
        for (Method method : methods) {
            if (UtilsKt.areEqual(method.getName(), "addSuppressed")) {
                Class[] parameterTypes = method.getParameterTypes();
                UtilsKt.checkNotNullParam("getParameterTypes(...)", parameterTypes);
                // A method with any other number of parameters compares null with
                // `Throwable.class` and is passed over, so only the single-`Throwable` overload is
                // picked.
                if (UtilsKt.areEqual(parameterTypes.length == 1 ? parameterTypes[0] : null, Throwable.class)) {
                    addSuppressed = method;
                    break;
                }
            }
        }
        addSuppressedMethod = addSuppressed;

        for (Method candidate : methods) {
            if (UtilsKt.areEqual(candidate.getName(), "getSuppressed")) {
                break;
            }
        }
    }
}
