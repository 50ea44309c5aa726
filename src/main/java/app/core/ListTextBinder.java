package app.core;

import android.widget.TextView;

import java.util.List;

/**
 * Shows a list in a text view when the view is clicked (ClickDispatcher2 kind 6: target is the
 * binder, owner the TextView, payload the list). Nothing in the program builds that kind yet.
 */
public interface ListTextBinder {
    void bindList(TextView view, List items);
}
