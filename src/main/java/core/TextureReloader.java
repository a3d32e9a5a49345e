/*
 * Builds its own GlState from the renderer's GL11. For each path it decodes the asset into a
 * Bitmap and hands it to GlState.upload, which returns the Texture and frees the bitmap. Its calls
 * therefore need the thread where the GL context is current.
 */
package core;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL11;

import graphics.GlState;
import graphics.Texture;

/**
 * Decodes images from the app's assets and uploads them to GL as textures.
 */
public class TextureReloader {
  private final AssetManager assets;
  private final GlState glState;

  public TextureReloader(Context context, GL11 gl) {
    assets = context.getAssets();
    glState = new GlState(gl);
  }

  public Texture load(String path) throws IOException {
    try (InputStream in = assets.open(path)) {
      return glState.upload(BitmapFactory.decodeStream(in));
    }
  }
}
