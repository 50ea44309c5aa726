/*
 * Weakly references an engine resource and is enqueued on the given queue once that resource is
 * cleared. It strongly holds a non-null target, whether the resource was cacheable, and a cleanup
 * resource that starts unset.
 */
package app.core;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

public final class TargetWeakReference extends WeakReference {
    public final DigestUpdatable target;
    public Resource cleanup;
    public final boolean retained;

    public TargetWeakReference(
            DigestUpdatable digestUpdatable,
            EngineResource referent,
            ReferenceQueue referenceQueue
    ) {
        super(referent, referenceQueue);
        Preconditions.checkNotNull("Argument must not be null", digestUpdatable);
        this.target = digestUpdatable;
        this.retained = referent.isCacheable;
        this.cleanup = null;
    }
}
