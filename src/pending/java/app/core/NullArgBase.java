/*
 * Abstract ArgBase subclass whose constructor always passes null to ArgBase.
 */
package app.core;

public abstract class NullArgBase extends ArgBase {
    protected NullArgBase() {
        super(null);
    }
}
