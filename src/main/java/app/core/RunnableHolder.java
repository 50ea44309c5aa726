/*
 * Linked-list node holding one task as its action plus a mutable next link; EMPTY shares a node
 * whose action is null.
 */
package app.core;

public final class RunnableHolder {
  public static final RunnableHolder EMPTY = new RunnableHolder(null);
  public final Runnable action;
  public RunnableHolder next;

  public RunnableHolder(BaseTask3 baseTask3) {
    this.action = baseTask3;
  }
}
