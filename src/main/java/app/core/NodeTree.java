/*
 * Interface for a node tree: leaf and root queries, attaching and detaching Request2 nodes, and
 * per-node focus, scroll and enabled checks.
 */
package app.core;

public interface NodeTree {
    boolean isLeaf();

    NodeTree getRoot();

    void attach(Request2 node);

    void detach(Request2 node);

    boolean canFocus(Request2 node);

    boolean canScroll(Request2 node);

    boolean isEnabled(Request2 node);
}
