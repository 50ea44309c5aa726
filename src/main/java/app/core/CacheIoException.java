/*
 * IOException subtype that adds no fields or behavior of its own.
 */
package app.core;

import java.io.IOException;

public final class CacheIoException extends IOException {}
