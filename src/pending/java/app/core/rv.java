/*
 * Ignores its arguments and calls d(2) then e(22) on the owner's e.p.
 */
package app.core;

public final class rv implements kv {
    public final wv a;

    public rv(wv owner) {
        a = owner;
    }

    @Override
    public final void a(d5 source, WO update) {
        yO handler = a.e.p;
        handler.d(2);
        handler.e(22);
    }
}
