/*
 * Holds a source class, a target class and the MediaSourceFactory for that pair in final fields
 * set once by the constructor.
 */
package app.core;

public final class ClassBinding {

    public final Class sourceClass;
    public final Class targetClass;
    public final MediaSourceFactory factory;

    public ClassBinding(Class sourceClass, Class targetClass, MediaSourceFactory factory) {
        this.sourceClass = sourceClass;
        this.targetClass = targetClass;
        this.factory = factory;
    }
}
