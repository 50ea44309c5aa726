/*
 * Callback with one method that receives a SkippableBuffer result.
 */
package app.core;

public interface ResultCallback5 {
   void onResult(SkippableBuffer buffer);
}
