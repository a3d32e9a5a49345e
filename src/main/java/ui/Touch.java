/*
 * Carries one frame's tap position and finger radius to the UI code, with a flag the UI sets once
 * a button has taken the tap.
 */
package ui;

/**
 * One tap in layout units (-500 when there is none), with the finger's radius turned from device
 * pixels into layout units. A tap that has hit a button is consumed and hits nothing else.
 */
public class Touch {
  public final int x, y, radius;
  public boolean consumed;

  public Touch(int x, int y, int touchRadius, float scale) {
    this.x = x;
    this.y = y;
    // The radius is truncated toward zero, so 31 device pixels at scale 2.0 gives 15.
    radius = (int) (touchRadius / scale);
  }
}
