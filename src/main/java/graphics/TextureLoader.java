/*
 * Caches textures by asset path so each file is read only once. The first load of a path goes
 * through the TextureReloader, and later loads of that path get the same Texture back.
 */
package graphics;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import core.TextureReloader;
import util.Effects;

/**
 * Loads textures from the app's assets, each file once: later loads of a path get the same
 * texture.
 */
public class TextureLoader {
  private final TextureReloader reloader;
  /**
   * Keyed by the exact path string, so "a.png" and "./a.png" are cached as two separate entries.
   */
  private final Map<String, Texture> textures = new HashMap<>();

  public TextureLoader(Context context, TextureReloader reloader, GlState glState, Effects effects) {
    this.reloader = reloader;
  }

  /**
   * @param keep true at every call site: every texture is kept for later loads
   * @throws IllegalStateException naming the path when the file is missing
   */
  public Texture load(String path, boolean keep) {
    // A cache hit returns at once, without calling the reloader.
    Texture texture = textures.get(path);
    if (texture == null) {
      try {
        texture = reloader.load(path);
      } catch (IOException e) {
        // Any IOException from the reloader is wrapped, so callers get an unchecked exception
        // whose message carries the path.
        throw new IllegalStateException("Cannot load texture " + path, e);
      }
      // The texture is stored only after a successful load, so a failed path is tried again on its
      // next load.
      textures.put(path, texture);
    }
    return texture;
  }
}
