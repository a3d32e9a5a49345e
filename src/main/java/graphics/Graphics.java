/*
 * Callers queue quads with drawImage or drawRegion, and each quad adds six vertices to direct
 * float buffers. A flush happens when the batch is full, when the texture or colour changes, and
 * before fill and clip, so queued sprites keep their order when GL state changes. translate sets
 * an origin that is added to every later quad until begin resets it. Every flush enables texturing
 * again because fill turns it off.
 */
package graphics;

import android.graphics.Color;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * A sprite batch in the 480x800 layout (origin top-left, y down): queues textured quads and draws
 * each run of one texture and one colour with a single GL call. Flushing with nothing queued does
 * nothing, so flush and end may come without begin.
 */
public class Graphics {
  private final int capacity;
  private final GL11 gl;
  private final FloatBuffer vertices, texCoords;
  private Texture texture;
  /**
   * colour is the packed ARGB of the queued run, count the number of quads queued, and originX,
   * originY the translation.
   */
  private int colour, count, originX, originY;

  /**
   * @param capacity the most quads queued before a flush
   */
  public Graphics(int capacity, GL11 gl) {
    this.capacity = capacity;
    this.gl = gl;
    // Twelve floats per quad (six vertices of two coordinates each), so a capacity of 100 needs
    // 1200 floats per buffer.
    vertices = floats(capacity * 12);
    texCoords = floats(capacity * 12);
  }

  private static FloatBuffer floats(int count) {
    // Direct buffers in native byte order, the form the GL pointer calls read from.
    return ByteBuffer.allocateDirect(count * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
  }

  public void begin() {
    translate(0, 0);
  }

  public void translate(int x, int y) {
    originX = x;
    originY = y;
  }

  /**
   * Queues the whole texture at its own size with its top-left corner at x, y.
   */
  public void drawImage(Texture texture, int x, int y) {
    drawRegion(texture, x, y, texture.width, texture.height, 0, 0, 1, 1, Color.WHITE);
  }

  /**
   * Queues the part u0,v0 to u1,v1 (0..1) of a texture as a w by h quad at x, y, tinted by an
   * ARGB colour.
   */
  void drawRegion(Texture texture, float x, float y, float w, float h, float u0, float v0, float u1, float v1, int colour) {
    // A run breaks when the texture reference or the colour changes: quads with textures A, A,
    // then B draw both A quads in one call before B is queued.
    if (count == capacity || texture != this.texture || colour != this.colour) {
      flush();
    }
    this.texture = texture;
    this.colour = colour;
    quad(x, y, w, h, u0, v0, u1, v1);
    count++;
  }

  /**
   * Draws a solid quad in an RGBA colour (components 0..1) after the queued sprites.
   */
  void fill(int x, int y, int w, int h, float r, float g, float b, float a) {
    // Flushing first puts the fill above the queued sprites; its texture coordinates are zero and
    // go unused because texturing is off.
    flush();
    quad(x, y, w, h, 0, 0, 0, 0);
    gl.glDisable(GL10.GL_TEXTURE_2D);
    gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    draw(1, r, g, b, a);
  }

  /**
   * Clips what is drawn after the queued sprites to a rect in device pixels with its origin at
   * the bottom left (as glScissor takes it), or stops clipping when the rect is null.
   */
  void clip(Rect scissor) {
    // Queued sprites are drawn under the old clip before the new one applies.
    flush();
    if (scissor == null) {
      gl.glDisable(GL10.GL_SCISSOR_TEST);
    }
    else {
      gl.glEnable(GL10.GL_SCISSOR_TEST);
      gl.glScissor(scissor.x, scissor.y, scissor.width, scissor.height);
    }
  }

  public void flush() {
    if (count == 0) {
      return;
    }
    gl.glEnable(GL10.GL_TEXTURE_2D);
    gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.id);
    gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    int quads = count;
    // count is reset before the draw, and draw then empties the buffers for the next run.
    count = 0;
    // The ARGB int becomes components from 0 to 1: 0x80FF0000 gives r 1, g 0, b 0 and a about 0.5.
    // Under GL's default modulate mode, this colour tints the texture.
    draw(quads, Color.red(colour) / 255f, Color.green(colour) / 255f, Color.blue(colour) / 255f, Color.alpha(colour) / 255f);
  }

  public void end() {
    flush();
  }

  private void quad(float x, float y, float w, float h, float u0, float v0, float u1, float v1) {
    // With origin (10, 20), x 5, y 5, w 30 and h 40, the corners are 15,25 and 45,65; the two
    // triangles share the top-right and bottom-left corners.
    float x0 = originX + x, y0 = originY + y, x1 = x0 + w, y1 = y0 + h;
    vertex(x0, y0, u0, v0);
    vertex(x1, y0, u1, v0);
    vertex(x0, y1, u0, v1);
    vertex(x1, y0, u1, v0);
    vertex(x1, y1, u1, v1);
    vertex(x0, y1, u0, v1);
  }

  private void vertex(float x, float y, float u, float v) {
    vertices.put(x).put(y);
    texCoords.put(u).put(v);
  }

  private void draw(int quads, float r, float g, float b, float a) {
    gl.glEnable(GL10.GL_BLEND);
    // Standard alpha blending, enabled on every draw.
    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
    gl.glColor4f(r, g, b, a);
    gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
    // flip limits each buffer to what was written, so GL reads only the queued vertices; clear
    // afterwards rewinds them for the next batch.
    vertices.flip();
    texCoords.flip();
    gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
    gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
    gl.glDrawArrays(GL10.GL_TRIANGLES, 0, quads * 6);
    vertices.clear();
    texCoords.clear();
  }
}
