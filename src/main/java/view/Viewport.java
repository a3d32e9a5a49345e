/*
 * Holds a copy of Frame's pointer state for one frame, so the screens can read it without locking.
 */
package view;

/**
 * The pointer state of one frame in layout units: the tap (x, y), -500 when there is none, and
 * touchY, the finger's current y while it is down, -500 otherwise.
 */
public class Viewport {
  public int x = -500, y = -500, touchY = -500;
  /**
   * The finger radius that Frame recorded at the last press.
   */
  public int touchRadius;
}
