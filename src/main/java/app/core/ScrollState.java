package app.core;

/**
 * One axis of a grid's window alignment (CallDispatcher kind 7 keeps a horizontal and a vertical
 * one): the edges of the first and last item and the scroll positions that align them. An edge
 * or scroll not known yet is Integer.MIN_VALUE (min) or Integer.MAX_VALUE (max).
 */
public final class ScrollState {
    public int minEdge = Integer.MIN_VALUE;
    public int minScroll = Integer.MIN_VALUE;
    public int maxEdge = Integer.MAX_VALUE;
    public int maxScroll = Integer.MAX_VALUE;

    @Override
    public String toString() {
        return " min:" + this.minEdge + " " + this.minScroll + " max:" + this.maxEdge + " " + this.maxScroll;
    }
}
