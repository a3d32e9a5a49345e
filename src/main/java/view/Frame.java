/*
 * Shares pointer state between the UI thread, which calls press and release, and the GL thread,
 * which calls getViewport once per frame. Every access to the shared fields is synchronized.
 */
package view;

/**
 * The pointer input that the Activity writes on the UI thread and the screens read on the GL
 * thread. A tap is handed out by one getViewport call only.
 */
public class Frame {
  private final float scale;
  /**
   * -500 marks "none" for the tap and for the finger position.
   */
  private int tapX = -500, tapY = -500, touchY = -500, radius;

  /**
   * @param scale device pixels per layout unit
   */
  public Frame(float scale) {
    this.scale = scale;
  }

  /**
   * Only the finger's y is tracked while it is down; the radius kept is the one from the last
   * press.
   */
  public synchronized void press(int layoutY, int radius) {
    touchY = layoutY;
    this.radius = radius;
  }

  public synchronized void release(int layoutX, int layoutY) {
    tapX = layoutX;
    tapY = layoutY;
    // Lifting the finger records the tap and marks the finger as up.
    touchY = -500;
  }

  public synchronized Viewport getViewport() {
    Viewport viewport = new Viewport();
    viewport.x = tapX;
    viewport.y = tapY;
    viewport.touchY = touchY;
    viewport.touchRadius = radius;
    // The tap is cleared after it is copied, so it reaches exactly one frame. touchY and the
    // radius persist until the next release or press.
    tapX = tapY = -500;
    return viewport;
  }

  public float getScale() {
    return scale;
  }
}
