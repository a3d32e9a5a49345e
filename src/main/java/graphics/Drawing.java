package graphics;

public class Drawing {
  public static void fillRect(int x, int y, int w, int h, float r, float g, float b, float a, Graphics graphics) {
    // TODO skeleton
  }
}
