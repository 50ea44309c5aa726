package app.core;

/**
 * Takes one value: a listener an event is delivered to (the listener sets' events), or an item
 * handed on (a parser's output).
 */
public interface Consumer {
    void accept(Object value);
}
