/*
 * Base for suspendable state machines restricted to the empty context. Subclasses implement
 * invokeSuspend as one step. setValue resumes a chain of such steps, feeding each result to its
 * completion until a step suspends or a completion outside this class is reached.
 * continuationString and toString describe the suspension point, using TraceInfo metadata and the
 * runtime module name when available.
 */
package app.core;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class ContinuationImpl implements FunctionBase, ValueHolder2, Serializable {
    /**
     * Next continuation to receive this one's result. When it is null, toString describes the
     * object by its function interface instead.
     */
    public final ValueHolder2 completion;
    public final int arity;

    public ContinuationImpl(ValueHolder2 value2) {
        this.completion = value2;
        // Only completions whose context is EmptyContext.EMPTY are accepted, which matches the
        // context this class reports from getValue.
        if (value2 != null && value2.getValue() != EmptyContext.EMPTY) {
            throw new IllegalArgumentException("Coroutines with restricted suspension must have EmptyCoroutineContext");
        }
        // Arity is fixed at 2 for every subclass.
        this.arity = 2;
    }

    @Override
    public final int getArity() {
        return this.arity;
    }

    public abstract Object invokeSuspend(Object obj);

    /**
     * Hook with no action here; subclasses may override it.
     */
    public void releaseIntercepted() {
    }

    @Override
    public final EmptyContext getValue() {
        return EmptyContext.EMPTY;
    }

    @Override
    public final void setValue(Object input) {
        // Iterates instead of recursing, so a long chain of completions does not grow the call
        // stack.
        ValueHolder2 current = this;
        do {
            ContinuationImpl continuation = (ContinuationImpl) current;
            current = continuation.completion;
            UtilsKt.checkNotNull(current);
            try {
                // Each step receives the previous step's result. A thrown exception is wrapped in
                // ErrorResult and passed upward as that result instead of propagating.
                input = continuation.invokeSuspend(input);
                // A suspended step ends the whole resume without touching the completions above
                // it.
                if (input == CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return;
                }
            } catch (Throwable th) {
                input = new ErrorResult(th);
            }
        } while (current instanceof ContinuationImpl);
        // The first completion that is not a ContinuationImpl receives the final result or
        // ErrorResult through its own setValue.
        current.setValue(input);
    }

    /** Describes where this continuation is suspended, using the trace annotation when present. */
    public final String continuationString() {
        try {
            StringBuilder sb = new StringBuilder("Continuation at ");
            TraceInfo annotation = getClass().getAnnotation(TraceInfo.class);
            String moduleName = null;
            Object location = null;
            // Without a TraceInfo annotation of version 1 or higher, the result falls back to the
            // class name.
            if (annotation != null && annotation.version() >= 1) {
                int lineNumber = -1;
                int labelIndex = -1;
                try {
                    Field declaredField = getClass().getDeclaredField("label");
                    declaredField.setAccessible(true);
                    Object value = declaredField.get(this);
                    Integer label;
                    if (value instanceof Integer) {
                        label = (Integer) value;
                    } else {
                        label = null;
                    }
                    // Label values count resumption points from 1, so label 3 selects
                    // lineNumbers[2]. A missing, non-Integer or zero label leaves the line at -1.
                    labelIndex = (label != null ? label.intValue() : 0) - 1;
                } catch (Exception e) {
                }
                if (labelIndex >= 0) {
                    lineNumber = annotation.lineNumbers()[labelIndex];
                }
                ModuleMethods unavailable = ModuleLookup.unavailable;
                ModuleMethods methods = ModuleLookup.cache;
                // The module reflection is resolved once and cached in ModuleLookup.cache. A
                // failure stores the unavailable marker, so later calls skip the lookup.
                if (methods == null) {
                    try {
                        Method getModule = Class.class.getDeclaredMethod("getModule", null);
                        Method getDescriptor = getClass().getClassLoader().loadClass("java.lang.Module")
                                .getDeclaredMethod("getDescriptor", null);
                        Method name = getClass().getClassLoader()
                                .loadClass("java.lang.module.ModuleDescriptor").getDeclaredMethod("name", null);
                        methods = ModuleLookup.cache = new ModuleMethods(getModule, getDescriptor, name);
                    } catch (Exception e) {
                        ModuleLookup.cache = unavailable;
                        methods = unavailable;
                    }
                }
                // Module name lookup only works on runtimes that have java.lang.Module
                if (methods != unavailable) {
                    Method getModule = methods.getModule;
                    if (getModule != null) {
                        Object module = getModule.invoke(getClass(), null);
                        if (module != null) {
                            Method getDescriptor = methods.getDescriptor;
                            if (getDescriptor != null) {
                                Object descriptor = getDescriptor.invoke(module, null);
                                if (descriptor != null) {
                                    Method nameMethod = methods.name;
                                    Object name;
                                    if (nameMethod != null) {
                                        name = nameMethod.invoke(descriptor, null);
                                    } else {
                                        name = null;
                                    }
                                    if (name instanceof String) {
                                        moduleName = (String) name;
                                        location = moduleName;
                                    }
                                }
                            }
                        }
                    }
                }
                // With a module name, the class part becomes the module name, a slash and the
                // annotated class name.
                String className = location == null ? annotation.className() : moduleName + "/" + annotation.className();
                location = new StackTraceElement(className, annotation.methodName(), annotation.sourceFile(), lineNumber);
            }
            return sb.append(location == null ? getClass().getName() : location).toString();
        } catch (Throwable thrown) {
            // Any failure, including one from a reflective call, is rethrown unchanged through
            // sneakyThrow, without being declared or wrapped.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final String toString() {
        if (this.completion == null) {
            // A standalone function object is described by its first generic interface, with the
            // 21-character "kotlin.jvm.functions." prefix removed.
            String s = getClass().getGenericInterfaces()[0].toString();
            if (s.startsWith("kotlin.jvm.functions.")) {
                s = s.substring(21);
            }
            return s;
        }
        return continuationString();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked exception leave a method that does not declare it; the
        // return type only lets callers write throw.
        throw (T) thrown;
    }
}
