/*
 * Holds three references given at construction: a transform, a three-argument function and a set.
 */
package app.core;

import java.util.Set;

public final class SessionState {
    public final TripleFunction settings;
    public final ValueTransform parent;
    public final Set listeners;

    public SessionState(ValueTransform valueTransform, TripleFunction triple, Set set) {
        settings = triple;
        parent = valueTransform;
        listeners = set;
    }
}
