package graphics;

import android.content.Context;

import java.io.IOException;

import org.json.JSONException;

public class TextRenderer {
  public TextRenderer(Graphics graphics) {
    // TODO skeleton
  }

  public void loadFont(GlState glState, Context context) throws IOException, JSONException {}

  public void drawText(int font, int colour, String text, int size, Rect box, int hAlign, int vAlign, float f, Rect scissor) {}

  public int measureWidth(int font, String text, int size) {
    return 0;
  }

  public int getLineHeight(int font, int size) {
    return 0;
  }

  public void flush() {}

  public String[] wrapText(int font, String text, int size, Rect box) {
    return new String[] {text};
  }
}
