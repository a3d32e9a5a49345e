package scores;

import java.io.IOException;

import game.Oscillator;

public class HighscoreRepository {
  public HighscoreRepository(String host, int port) {
    // TODO skeleton
  }

  public Oscillator[] loadEntries() throws IOException {
    throw new IOException("TODO");
  }

  public int getScore(String playerId) throws IOException {
    throw new IOException("TODO");
  }
}
