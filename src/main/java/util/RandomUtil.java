/*
 * Forwards to Dice.range, so it draws from the same shared generator.
 */
package util;

public class RandomUtil {
  /** lo to hi, both included. */
  public static int nextInt(int lo, int hi) {
    return Dice.range(lo, hi);
  }
}
