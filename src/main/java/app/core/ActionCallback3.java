package app.core;

import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * The base of the app's function references (a Kotlin {@code ::function} turned into an object,
 * e.g. {@code LivePlayerActivity::buildDanmakuMainMenu}): Kotlin's own FunctionReferenceImpl,
 * under the name the files use, with the constructors they call (no flags).
 */
public class ActionCallback3 extends FunctionReferenceImpl {

    /** A reference to a static or top-level function of owner. */
    public ActionCallback3(int arity, Class owner, String name, String signature) {
        super(arity, owner, name, signature, 0);
    }

    /** A reference bound to receiver (an instance method of owner). */
    public ActionCallback3(int arity, Object receiver, Class owner, String name, String signature) {
        super(arity, receiver, owner, name, signature, 0);
    }
}
