/*
 * Its message names the asset path, and it keeps the underlying cause.
 */
package assets;

/**
 * An asset that could not be read.
 */
public class AssetException extends Exception {
  public AssetException(String path, Throwable cause) {
    super("Cannot read asset " + path, cause);
  }
}
