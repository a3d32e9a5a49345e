/*
 * Static helpers around one shared Random.
 */
package util;

import java.util.Random;

public class Dice {
  private static final Random random = new Random();

  /** 0 to n - 1. */
  public static int next(int n) {
    // n must be positive, or nextInt throws.
    return random.nextInt(n);
  }

  /** lo to hi, both included. */
  public static int range(int lo, int hi) {
    // range(1, 6) is 1 + nextInt(6), giving 1 to 6.
    return lo + random.nextInt(hi - lo + 1);
  }
}
