package app.core;

/**
 * The common type of every function object (Kotlin's {@code kotlin.Function} under the app's
 * name): {@link ItemSource} takes no argument, {@link ValueTransform} one, {@link BinaryFunction}
 * two, {@link TripleFunction} three.
 */
public interface BaseListener {
}
