package graphics;

import javax.microedition.khronos.opengles.GL11;

public class Graphics {
  public Graphics(int capacity, GL11 gl) {
    // TODO skeleton
  }

  public void begin() {}

  public void translate(int x, int y) {}

  public void drawImage(Texture texture, int x, int y) {}

  public void flush() {}

  public void end() {}
}
