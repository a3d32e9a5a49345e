/*
 * Wraps the GL11 given by the renderer; upload turns a Bitmap into a GL texture and a Texture
 * record holding its id and size.
 */
package graphics;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * The renderer's GL, with the texture upload that the image loader and the font baker share.
 */
public class GlState {
  private final GL11 gl;

  public GlState(GL11 gl) {
    this.gl = gl;
  }

  /**
   * Uploads a bitmap at its own size as a new texture with linear filtering and clamped edges,
   * then frees the bitmap.
   */
  public Texture upload(Bitmap bitmap) {
    int[] id = new int[1];
    // One new texture name, bound so the parameter calls below apply to it; it stays bound
    // afterwards.
    gl.glGenTextures(1, id, 0);
    gl.glBindTexture(GL10.GL_TEXTURE_2D, id[0]);
    // Linear filters with no mipmaps, and clamped edges, so sampling at the border never wraps
    // round to the opposite side.
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
    // GL copies the pixels here, so the bitmap can be recycled right after; its size is read
    // before the recycle.
    GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
    Texture texture = new Texture(id[0], bitmap.getWidth(), bitmap.getHeight());
    bitmap.recycle();
    return texture;
  }
}
