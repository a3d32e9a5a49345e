/*
 * A static slot, null until LudoActivity's onCreate fills it.
 */
package activity;

import android.os.Handler;

/**
 * Holds the Handler of the UI thread, to which the screens send their messages.
 */
public class Handler2 {
  public static Handler handler;
}
