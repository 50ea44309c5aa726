/*
 * Declares an abstract Runnable base class that adds no members.
 */
package app.core;

public abstract class BaseTask3 implements Runnable
{
}
