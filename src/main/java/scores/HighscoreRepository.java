/*
 * Queries the server's highscore table over short connections. Each call opens a socket with
 * connect, writes one request line through ask, reads the reply lines through line, and closes the
 * socket through try-with-resources. Malformed numbers are reported as IOException, so callers
 * handle a single failure type.
 */
package scores;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import game.Oscillator;

/**
 * Reads the highscore table from the game server, one short connection per call. "SCORES" is
 * answered by a count line and then one "score name" line per entry, best first; "RANK id" by
 * the player's position.
 */
public class HighscoreRepository {
  /**
   * The table always has this many rows, whatever count the server sends.
   */
  private static final int ROWS = 50;
  private static final int TIMEOUT = 5000;

  private final String host;
  private final int port;

  public HighscoreRepository(String host, int port) {
    this.host = host;
    this.port = port;
  }

  /**
   * @return 50 entries, label = name and text = score, best first, blank rows after the last one
   */
  public Oscillator[] loadEntries() throws IOException {
    Oscillator[] entries = new Oscillator[ROWS];
    try (Socket socket = connect()) {
      BufferedReader in = ask(socket, "SCORES");
      // A negative or zero count reads no entries and leaves the table blank.
      int count = Integer.parseInt(line(in));
      for (int i = 0; i < count; i++) {
        // Splits on the first space only, so "120 ANN LEE" gives score "120" and name "ANN LEE". A
        // line with no space gives an empty name.
        String[] fields = line(in).split(" ", 2);
        // Rows past the 50th are still read, so every line the server sent is consumed, but they
        // are not stored.
        if (i < ROWS) entries[i] = new Oscillator(fields.length > 1 ? fields[1] : "", fields[0]);
      }
    } catch (NumberFormatException e) {
      throw new IOException("Bad highscore table", e);
    }
    for (int i = 0; i < ROWS; i++) {
      // Unfilled rows get empty entries, so callers never meet a null row.
      if (entries[i] == null) entries[i] = new Oscillator("", "");
    }
    return entries;
  }

  /**
   * @return the player's position in the table, counted from 1
   */
  public int getRank(String playerId) throws IOException {
    try (Socket socket = connect()) {
      // Spaces in the id become underscores, keeping it a single field after "RANK ".
      return Integer.parseInt(line(ask(socket, "RANK " + playerId.replace(' ', '_'))));
    } catch (NumberFormatException e) {
      throw new IOException("Bad rank", e);
    }
  }

  private Socket connect() throws IOException {
    Socket socket = new Socket();
    try {
      socket.connect(new InetSocketAddress(host, port), TIMEOUT);
      // With a read timeout, a server that never answers makes readLine fail after 5000 ms instead
      // of blocking.
      socket.setSoTimeout(TIMEOUT);
    } catch (IOException e) {
      // The unconnected socket is closed before rethrowing, since the caller never receives it.
      socket.close();
      throw e;
    }
    return socket;
  }

  private static BufferedReader ask(Socket socket, String request) throws IOException {
    // The writer is flushed but not closed, because closing a socket's output stream closes the
    // socket before the reply is read.
    Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
    out.write(request + "\n");
    out.flush();
    return new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
  }

  private static String line(BufferedReader in) throws IOException {
    String line = in.readLine();
    // A reply cut short turns into an IOException here, so callers never parse null.
    if (line == null) throw new IOException("Server closed the connection");
    return line;
  }
}
