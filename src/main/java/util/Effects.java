/*
 * Passes game text through unchanged.
 */
package util;

/**
 * Gives the text shown for a string of the game. The game ships in English only, so the text is
 * the string itself.
 */
public class Effects {
  /**
   * Returns its argument as is, null included.
   */
  public String localize(String text) {
    return text;
  }
}
