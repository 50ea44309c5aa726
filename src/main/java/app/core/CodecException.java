/*
 * Abstract checked exception with no members; subclasses share it as a catch type.
 */
package app.core;

public abstract class CodecException extends Exception {
}
