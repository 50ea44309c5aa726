/*
 * Interface with a single no-argument method, release(), for implementors to define.
 */
package app.core;

public interface Releasable {

    void release();
}
