/*
 * Draws a centred message through the TextRenderer and decides from the pointer state when it may
 * close. show opens a message that stays up; setMessage changes the text and makes any later tap
 * or Back hide it.
 */
package ui;

import graphics.Graphics;
import graphics.Rect;
import graphics.TextRenderer;
import graphics.TextureLoader;

/**
 * The modal message overlay: a message in the middle of the screen. A shown message stays until
 * its caller hides it; a message set after it closes on a tap or Back.
 */
public class TextInput {
  public boolean visible;
  private final TextRenderer renderer;
  private final Rect box = new Rect();
  private String message;
  private boolean closable;

  public TextInput(TextureLoader loader, TextRenderer renderer) {
    this.renderer = renderer;
    // Only the width is fixed here; draw sets y and height each frame, because the box is reused
    // for the message and for the hint.
    box.width = 480;
  }

  public void draw(Graphics graphics) {
    box.y = 300;
    box.height = 200;
    // The message fills a 200-unit-high box starting at y 300.
    renderer.drawText(0, 1, message, 30, box, 1, 1, 0, null);
    if (closable) {
      // The hint sits below the message, from y 520 to 560.
      box.y = 520;
      box.height = 40;
      renderer.drawText(0, 1, "TAP TO CONTINUE", 20, box, 1, 1, 0, null);
    }
  }

  public void update(Touch touch, boolean backPressed) {
    // x is -500 when there is no tap, so any real tap anywhere on the screen closes a closable
    // overlay, not only a tap on the box.
    if (closable && (touch.x != -500 || backPressed)) {
      visible = false;
    }
  }

  /**
   * Replaces the message and lets a tap or Back close the overlay.
   */
  public void setMessage(String message) {
    this.message = message;
    // visible is left unchanged: a hidden overlay stays hidden, and a shown one becomes closable
    // with the new text.
    closable = true;
  }

  /**
   * Shows the message until the caller hides it: taps do not close it.
   */
  public void show(String message) {
    this.message = message;
    closable = false;
    visible = true;
  }
}
