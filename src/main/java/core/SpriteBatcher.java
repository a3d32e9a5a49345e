package core;

import graphics.TextureLoader;

public class SpriteBatcher {
  public SpriteBatcher(TextureLoader loader) {
    // TODO skeleton
  }
}
