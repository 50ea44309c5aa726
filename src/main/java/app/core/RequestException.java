/*
 * IOException subtype that adds no fields or methods of its own.
 */
package app.core;

import java.io.IOException;

public final class RequestException extends IOException {
}
