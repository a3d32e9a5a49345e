/*
 * Holds a button's textures, position and enabled flag. The size is taken from the main texture
 * when the button is built.
 */
package ui;

import graphics.Texture;
import graphics.TextureLoader;

/**
 * A button face at (x, y), as big as its texture. A disabled button is drawn on the disabled
 * background; taps reach it all the same.
 */
public class Button {
  public int x, y, width, height;
  public Texture texture, altTexture;
  public boolean enabled = true;

  public Button(String path, TextureLoader loader) {
    // Loaded before the size is read, since width and height come from the texture's image.
    texture = loader.load(path, true);
    width = texture.width;
    height = texture.height;
  }

  public Button(String path, String altPath, TextureLoader loader) {
    this(path, loader);
    // Goes through the same loader, so a path shared with other buttons reuses the cached texture.
    altTexture = loader.load(altPath, true);
  }
}
