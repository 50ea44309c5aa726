/*
 * Empty abstract base that ties plugins to the screen adapter hierarchy.
 */
package app.core;

public abstract class AbstractPlugin extends ScreenAdapterBase {}
