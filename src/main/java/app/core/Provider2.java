/*
 * Interface that supplies an ActionDispatcher through its single method, get.
 */
package app.core;

public interface Provider2 {
   ActionDispatcher get();
}
