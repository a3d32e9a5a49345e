/*
 * Tests taps against buttons with a strict rectangle overlap, where rectangles that only touch
 * edges do not count.
 */
package collision;

import ui.Button;
import ui.Touch;

public class Hit {
  /**
   * Whether the tap lies on the button, widened by the finger's radius. The button's enabled flag
   * does not matter; a hit consumes the tap.
   */
  public static boolean tapped(Button button, Touch touch) {
    // The tap box is a 2r+1 square around the point: r 10 at 100,100 spans 90..110, so a button at
    // x 0 with width 90 (covering 0..89) misses, because 90 < 90 fails.
    if (touch.consumed || !overlaps(button.x, button.y, button.width, button.height,
        touch.x - touch.radius, touch.y - touch.radius, 2 * touch.radius + 1, 2 * touch.radius + 1)) {
      return false;
    }
    touch.consumed = true;
    return true;
  }

  public static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
    return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
  }
}
