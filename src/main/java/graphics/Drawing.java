/*
 * A static helper that clamps colour components and passes the fill on to Graphics.fill.
 */
package graphics;

/**
 * Solid rectangle fills in the 480x800 layout.
 */
public class Drawing {
  /**
   * Draws the rectangle over everything queued before it. Colour components are clamped to 0..1,
   * so 255 counts as 1.
   */
  public static void fillRect(int x, int y, int w, int h, float r, float g, float b, float a, Graphics graphics) {
    // Besides 255, a component of -0.2 becomes 0 and 0.5 stays 0.5.
    graphics.fill(x, y, w, h, clamp(r), clamp(g), clamp(b), clamp(a));
  }

  private static float clamp(float value) {
    return Math.max(0, Math.min(1, value));
  }
}
