package graphics;

import android.content.Context;

import core.TextureReloader;
import util.Effects;

public class TextureLoader {
  public TextureLoader(Context context, TextureReloader reloader, GlState glState, Effects effects) {
    // TODO skeleton
  }

  public Texture load(String path, boolean keep) {
    throw new UnsupportedOperationException("TODO");
  }
}
