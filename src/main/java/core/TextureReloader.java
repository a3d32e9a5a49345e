package core;

import android.content.Context;

import javax.microedition.khronos.opengles.GL11;

public class TextureReloader {
  public TextureReloader(Context context, GL11 gl) {
    // TODO skeleton
  }
}
