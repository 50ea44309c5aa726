/*
 * Work that runs through load, which may throw IOException, and can be cancelled.
 */
package app.core;

import java.io.IOException;

public interface Loadable {
    void cancel();

    void load() throws IOException;
}
