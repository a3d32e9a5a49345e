/*
 * Wraps the AssetManager to read a whole asset as UTF-8 text, and turns any read failure into an
 * AssetException that names the path.
 */
package core;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import assets.AssetException;

/**
 * Reads text files from the app's assets.
 */
public class Assets {
  private final AssetManager manager;

  public Assets(AssetManager manager) {
    this.manager = manager;
  }

  public String read(String path) throws AssetException {
    // The try block closes the stream even when reading fails.
    try (InputStream in = manager.open(path)) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      in.transferTo(out);
      return out.toString(StandardCharsets.UTF_8);
    } catch (IOException e) {
      throw new AssetException(path, e);
    }
  }
}
