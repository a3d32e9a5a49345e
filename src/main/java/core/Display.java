/*
 * View flags must change on the UI thread, hence view.post; a caller on another thread returns at
 * once.
 */
package core;

import android.view.View;

/**
 * The game's view, whose flags may be set from any thread: the change runs on the UI thread.
 */
public class Display {
  private final View view;

  public Display(View view) {
    this.view = view;
  }

  public void setKeepScreenOn(boolean on) {
    view.post(() -> view.setKeepScreenOn(on));
  }
}
