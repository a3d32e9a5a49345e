/*
 * Maps a track index to the asset path of its music file.
 */
package text;

/**
 * The names of the music tracks in assets/music, in the order the credits list them.
 */
public class Messages {
  private static final String[] TRACKS = {"music/puzzle_tune_1.ogg", "music/contemplation.ogg",
      "music/contemplation_2.ogg", "music/bubbles.ogg", "music/crystal_cave.ogg", "music/cuddle_puzzle.ogg"};

  /**
   * Valid indices are 0 to 5. Any other index throws ArrayIndexOutOfBoundsException.
   */
  public static String get(int index) {
    return TRACKS[index];
  }
}
