/*
 * Holds a GL texture id together with the pixel width and height of its image.
 */
package graphics;

/**
 * A texture uploaded to GL, with the size of its image.
 */
public class Texture {
  public final int id;
  public final int width, height;

  public Texture(int id, int width, int height) {
    this.id = id;
    this.width = width;
    this.height = height;
  }
}
