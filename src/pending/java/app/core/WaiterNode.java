package app.core;

public final class WaiterNode {
    /**
     * The shared node is built without enqueueing, so it holds no thread.
     */
    public static final WaiterNode sentinel = new WaiterNode(0);

    public volatile Thread thread;

    public volatile WaiterNode next;

    // Creates a node without registering the current thread
    public WaiterNode(int i) {
    }

    /**
     * Construction registers the calling thread in the waiter queue.
     */
    public WaiterNode() {
        WaiterQueue.INSTANCE.enqueue(this, Thread.currentThread());
    }
}
