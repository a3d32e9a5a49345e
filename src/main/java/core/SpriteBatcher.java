/*
 * Only stores the TextureLoader given at construction; it has no other state or behaviour.
 */
package core;

import graphics.TextureLoader;

/**
 * Holds the texture loader for the game context; the screens draw through graphics.Graphics.
 */
public class SpriteBatcher {
  private final TextureLoader loader;

  public SpriteBatcher(TextureLoader loader) {
    this.loader = loader;
  }
}
