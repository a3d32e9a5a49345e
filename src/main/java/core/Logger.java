/*
 * Sends game messages to logcat at info level.
 */
package core;

import android.util.Log;

/**
 * Writes the game's log lines under the tag "Ludo".
 */
public class Logger {
  public void log(String message) {
    Log.i("Ludo", message);
  }
}
