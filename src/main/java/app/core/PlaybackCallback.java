/*
 * Callback contract for start, pause and stop playback notifications.
 */
package app.core;

public interface PlaybackCallback {

   void onStart();

   void onPause();

   void onStop();
}
