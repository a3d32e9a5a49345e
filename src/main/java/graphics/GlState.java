package graphics;

import javax.microedition.khronos.opengles.GL11;

public class GlState {
  public GlState(GL11 gl) {
    // TODO skeleton
  }
}
