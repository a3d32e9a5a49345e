/*
 * Keeps one socket session that several threads share: open, send and close take a short lock on
 * this object to read or swap the socket and its streams, and do the slow I/O outside it. drop is
 * the single way a session ends, and it clears the fields only when they still belong to the
 * socket that failed. Lobby calls (createGame, joinGame, joinPublicGame) each send one line and
 * read one numeric answer through request. The game messages are sent with no reply, and the
 * game's lines are read through readLine.
 */
package net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * One session with the game server: UTF-8 text lines over a socket. A request is one line, for
 * example "CREATE id 4 2 0 1 name" (a missing id is "-", names come last); the server answers
 * lobby requests with one line holding a number, then sends the game as lines of ':' fields.
 * Reads run on one thread while the GL thread writes and closes.
 */
public class Connection {
  /**
   * In milliseconds. It bounds only the connect; reads have no timeout and block until data
   * arrives or the socket closes.
   */
  private static final int CONNECT_TIMEOUT = 5000;

  private final String host;
  private final int port;
  private Socket socket;
  private BufferedReader in;
  private Writer out;

  public Connection(String host, int port) {
    this.host = host;
    this.port = port;
  }

  /**
   * Connects unless a session is open or opening; the lobby session thus carries into the game.
   */
  public void open() {
    Socket s;
    synchronized (this) {
      if (socket != null) return;
      // The socket field is set before connecting, so a second open during the connect returns
      // early instead of opening a second socket.
      s = socket = new Socket();
    }
    try {
      s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
      BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
      Writer w = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
      // The connect ran without the lock, so close may have ended this session meanwhile. The
      // streams are installed only if s is still the session's socket.
      synchronized (this) {
        if (socket == s) {
          in = r;
          out = w;
        }
      }
    } catch (IOException e) {
      drop(s);
    }
  }

  /**
   * Stays false while a connect is still in progress, because in is set only after the streams
   * exist.
   */
  public synchronized boolean isConnected() {
    return in != null;
  }

  /**
   * Closes the socket, which also makes a readLine blocked on another thread return null.
   */
  public void close() {
    Socket s;
    synchronized (this) {
      s = socket;
    }
    // The socket is closed outside the lock, so a reader blocked in readLine holding no lock is
    // woken.
    drop(s);
  }

  public int createGame(String deviceId, String gameName, int players, int tokens, int sixToStart, int bonusTiles) {
    return request("CREATE " + id(deviceId) + " " + players + " " + tokens + " " + sixToStart + " " + bonusTiles
        + " " + gameName);
  }

  public int joinGame(String deviceId, String gameName) {
    return request("JOIN " + id(deviceId) + " " + gameName);
  }

  public int joinPublicGame(String deviceId, String playerName) {
    // A null player name becomes an empty last field, so the line ends "PUBLIC <id> ".
    return request("PUBLIC " + id(deviceId) + " " + (playerName == null ? "" : playerName));
  }

  /**
   * @return the next line, or null when the stream ends or fails, after which isConnected is false
   */
  public String readLine() {
    Socket s;
    BufferedReader r;
    // Takes a snapshot under the lock and then reads without it, so send and close are not held up
    // by a blocked read.
    synchronized (this) {
      s = socket;
      r = in;
    }
    if (r != null) {
      try {
        String line = r.readLine();
        if (line != null) return line;
      } catch (IOException e) {
        // dropped below
      }
    }
    // Reached on end of stream, on a read error, or when there is no reader. drop ignores a null
    // or already-replaced socket.
    drop(s);
    return null;
  }

  public void sendTurnStart() {
    send("TURNSTART");
  }

  public void sendMove(int tokenIndex) {
    send("MOVE " + tokenIndex);
  }

  public void sendTurnEnd() {
    send("TURNEND");
  }

  private static String id(String deviceId) {
    // Spaces would split the id into extra fields, so "my phone" is sent as "my_phone". A null or
    // empty id becomes "-".
    return deviceId == null || deviceId.isEmpty() ? "-" : deviceId.replace(' ', '_');
  }

  /**
   * Sends the line and reads the number the server answers; -1 after closing on any failure.
   */
  private int request(String line) {
    if (send(line)) {
      String answer = readLine();
      try {
        // The answer is trimmed, so " 3 " gives 3. A null answer means readLine already dropped
        // the session, so -1 is returned with no further close.
        if (answer != null) return Integer.parseInt(answer.trim());
      } catch (NumberFormatException e) {
        // A non-numeric answer leaves the line protocol out of step, so the whole session is
        // closed.
        close();
      }
    }
    return -1;
  }

  private boolean send(String line) {
    Socket s;
    Writer w;
    synchronized (this) {
      s = socket;
      w = out;
    }
    if (w == null) return false;
    try {
      // Locking on the writer keeps lines from two sending threads from interleaving.
      synchronized (w) {
        // CR and LF become spaces, so a name holding a line break cannot turn into a second
        // request.
        w.write(line.replace('\n', ' ').replace('\r', ' ') + "\n");
        w.flush();
      }
      return true;
    } catch (IOException e) {
      // A failed write ends this socket's session only, and false tells request to skip reading an
      // answer.
      drop(s);
      return false;
    }
  }

  /**
   * Closes s, and ends the session if s is still its socket, so a late failure on an old socket
   * leaves a newer session alone.
   */
  private void drop(Socket s) {
    if (s == null) return;
    synchronized (this) {
      // A failure from an older socket finds a newer socket here and leaves its fields as they
      // are.
      if (socket == s) {
        socket = null;
        in = null;
        out = null;
      }
    }
    try {
      s.close();
    } catch (IOException e) {
      // already closed
    }
  }
}
