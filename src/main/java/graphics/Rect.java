/*
 * Plain mutable fields with no checks, so any value is accepted.
 */
package graphics;

/**
 * A rectangle in layout units, or in device pixels where a caller says so.
 */
public class Rect {
  public int x, y, width, height;
}
