/*
 * Pairs a Class with a FormatProbe as two immutable fields.
 */
package app.core;

public final class TypedFactory {
    public final Class type;
    public final FormatProbe factory;

    public TypedFactory(Class klass, FormatProbe factory) {
        this.type = klass;
        this.factory = factory;
    }
}
