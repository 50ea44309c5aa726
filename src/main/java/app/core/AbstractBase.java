/*
 * Declares an abstract class that adds no members of its own to CommonUtils.
 */
package app.core;

public abstract class AbstractBase extends CommonUtils {}
