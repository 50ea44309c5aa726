package app.core;

import java.io.IOException;

/**
 * Ends a read from the old host once the stream's base URL has moved to another host, so the
 * player loads the data again from the new base URL.
 */
public final class BaseUrlSwitchedException extends IOException {
    public BaseUrlSwitchedException() {
        super("base url switched");
    }
}
