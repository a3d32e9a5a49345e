/*
 * animate sets the colour, length and direction and resets the counter; update advances one tick;
 * the caller reads alpha for its full-screen fill.
 */
package graphics;

/**
 * The fade animator: runs a full-screen colour from opaque to clear (fade-in) or from clear to
 * opaque (fade-out) over a number of updates.
 */
public class Input {
  public float red, green, blue, alpha;
  private float ticks, tick;
  private boolean fadeIn;

  public void animate(float r, float g, float b, float ticks, boolean fadeIn) {
    red = r;
    green = g;
    blue = b;
    this.ticks = ticks;
    this.fadeIn = fadeIn;
    tick = 0;
    alpha = fadeIn ? 1 : 0;
  }

  public void update() {
    if (tick < ticks) {
      tick++;
      // Over 4 ticks, a fade-in gives alpha 0.75, 0.5, 0.25, then 0; with 0 ticks the fade is
      // finished at once and alpha keeps its starting value.
      alpha = fadeIn ? 1 - tick / ticks : tick / ticks;
    }
  }

  public boolean isFinished() {
    return tick >= ticks;
  }
}
