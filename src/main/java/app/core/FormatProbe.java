/*
 * A probe contract that returns an int result computed from the given Options.
 */
package app.core;

public interface FormatProbe extends ProbeBase {
    int probe(Options options);
}
