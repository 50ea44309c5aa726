package app.core;

/**
 * The views and timer of the gamepad diagnostics overlay, held while it shows: the host activity
 * and its handler, the 60 ms refresh task (ScheduledTask kind 5, which writes the last key, stick,
 * hat and trigger values into the three text views), and the overlay view. Closing it
 * (CallableTask kind 4) stops the task, detaches the view and clears it.
 */
public final class OverlayHolder {
    public Object activity;
    public Object handler;
    public Object runnable;
    public Object view;
    public Object keyView;
    public Object stickView;
    public Object triggerView;
}
