package ui;

import graphics.Graphics;
import graphics.TextRenderer;
import graphics.TextureLoader;

public class TextInput {
  public boolean visible;

  public TextInput(TextureLoader loader, TextRenderer renderer) {
    // TODO skeleton
  }

  public void draw(Graphics graphics) {}

  public void update(Touch touch, boolean backPressed) {}

  public void setMessage(String message) {}

  public void show(String message) {}
}
