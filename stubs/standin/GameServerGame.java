// Part of the stand-in for the online Ludo game server: one game and its rules.
package standin;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * One game of the stand-in server on its own thread: the lobby wait, then turns by plain Ludo
 * rules that mirror the client's offline engine, sent to the humans as ':' lines. Seats without
 * a human, and humans who leave, are played by the server.
 */
class GameServerGame extends Thread {
  private static final Random RANDOM = new Random();

  /**
   * A player's connection. The serving thread queues the lines it reads into inbox.
   */
  static class Human {
    final BlockingQueue<String> inbox = new LinkedBlockingQueue<>();
    private final Writer out;
    volatile boolean connected = true;
    String id;
    String name;

    Human(Socket socket) throws IOException {
      out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
    }

    synchronized void send(String line) {
      try {
        out.write(line + "\n");
        out.flush();
      } catch (IOException e) {
        // the serving thread sees the drop
      }
    }

    void leave() {
      connected = false;
      inbox.add("");
    }
  }

  final String name;
  final int players;
  final List<Human> humans = new ArrayList<>();
  boolean started;
  private final GameServer server;
  private final int tokens;
  private final boolean sixToStart;
  private final boolean bonusTiles;
  private final int[] colours = new int[4];
  private final Human[] seats;
  private final String[] names;
  private final String[] keys;
  // [seat][token]: stage 0 jail, 1 track, 2 home lane; pos is the track or lane index
  private final int[][] stage;
  private final int[][] pos;
  private final boolean[] missNextTurn;
  private final int[] rank;
  private int finished;

  /**
   * @param name the private game's name, null for a public game
   * @param rules players, tokens, six to start 0/1, bonus tiles 0/1
   */
  GameServerGame(GameServer server, String name, int[] rules) {
    this.server = server;
    this.name = name;
    players = rules[0];
    tokens = rules[1];
    sixToStart = rules[2] == 1;
    bonusTiles = rules[3] == 1;
    seats = new Human[players];
    names = new String[players];
    keys = new String[players];
    stage = new int[players][tokens];
    pos = new int[players][tokens];
    missNextTurn = new boolean[players];
    rank = new int[players];
    setDaemon(true);
  }

  @Override
  public void run() {
    try {
      if (lobby()) play();
    } catch (InterruptedException e) {
      // ends the game
    } finally {
      server.ended(this);
    }
  }

  /**
   * Waits until every seat holds a human or the lobby time is up, then seats the players and
   * sends each human the rules line and the join line.
   *
   * @return false when everyone left or the server stopped
   */
  private boolean lobby() throws InterruptedException {
    synchronized (server) {
      long end = System.currentTimeMillis() + 1000L * server.waitSeconds;
      while (!server.stopped && !humans.isEmpty() && humans.size() < players && System.currentTimeMillis() < end) {
        server.wait(Math.max(1, end - System.currentTimeMillis()));
      }
      started = true;
      if (server.stopped || humans.isEmpty()) return false;
    }
    int cpu = 0;
    for (int s = 0; s < players; s++) {
      Human h = s < humans.size() ? humans.get(s) : null;
      seats[s] = h;
      names[s] = h == null ? "CPU " + ++cpu : name == null && !h.name.isEmpty() ? h.name : "PLAYER " + (s + 1);
      keys[s] = h != null && h.id != null ? h.id : names[s];
    }
    if (bonusTiles) {
      List<Integer> shuffled = Arrays.asList(5, 6, 7, 8);
      Collections.shuffle(shuffled, RANDOM);
      for (int i = 0; i < 4; i++) colours[i] = shuffled.get(i);
    }
    for (int s = 0; s < players; s++) {
      if (seats[s] == null) continue;
      seats[s].send("4:" + players + ":" + tokens + ":" + (sixToStart ? 1 : 0) + ":" + (bonusTiles ? 1 : 0));
      StringBuilder join = new StringBuilder("5");
      for (int c : colours) join.append(':').append(c);
      join.append(':').append(s).append(':').append(players);
      for (String n : names) join.append(':').append(n);
      seats[s].send(join.toString());
    }
    return true;
  }

  private void play() throws InterruptedException {
    int seat = RANDOM.nextInt(players);
    while (anyHuman()) {
      int sixes = 0;
      boolean again = true;
      while (again && rank[seat] == 0) {
        broadcast("6:" + seat + ":" + server.turnSeconds);
        long deadline = deadline();
        Human h = human(seat);
        if (h != null && next(h, "TURNSTART", deadline) != null) deadline = deadline();
        int roll = 1 + RANDOM.nextInt(6);
        int[] targets = new int[tokens];
        boolean movable = false;
        for (int t = 0; t < tokens; t++) {
          targets[t] = target(seat, t, roll);
          movable |= targets[t] >= 0;
        }
        if (h != null) h.inbox.clear();
        broadcast("8:" + roll + flags(targets));
        again = roll == 6;
        if (again && ++sixes == 3) {
          pace();
          break;
        }
        if (!movable) {
          pace();
          continue;
        }
        int t = h == null ? -1 : choose(h, targets, deadline);
        if (t < 0) {
          if (h == null) pace();
          t = pick(seat, targets);
        }
        again |= move(seat, t, targets[t], stage[seat][t] == 0 ? (sixToStart ? 0 : roll - 1) : roll);
        if (finished >= players - 1) return;
      }
      do {
        seat = (seat + 1) % players;
      } while (rank[seat] != 0 || missesTurn(seat));
    }
  }

  /**
   * @return where the token ends after the roll, as stage * 100 + index, or -1 when it can't move
   */
  private int target(int s, int t, int roll) {
    int st = stage[s][t];
    int p = pos[s][t];
    int steps = roll;
    if (st == 0) {
      st = 1;
      p = server.startSquare[s];
      if (blocked(s, 1, p) || sixToStart && roll != 6) return -1;
      steps = sixToStart ? 0 : roll - 1;
    }
    for (int i = 0; i < steps; i++) {
      if (st == 1 && p == server.entry[s]) {
        st = 2;
        p = 0;
      } else if (st == 1) {
        p = (p + 1) % 52;
      } else if (++p > 5) {
        return -1;
      }
      if (blocked(s, st, p)) return -1;
    }
    return st * 100 + p;
  }

  /**
   * Two tokens of one seat block a track square for everyone, and a lane square for that seat.
   */
  private boolean blocked(int s, int st, int p) {
    if (st == 2) return p < 5 && count(s, 2, p) >= 2;
    for (int o = 0; o < players; o++) {
      if (count(o, 1, p) >= 2) return true;
    }
    return false;
  }

  private int count(int s, int st, int p) {
    int n = 0;
    for (int t = 0; t < tokens; t++) {
      if (stage[s][t] == st && pos[s][t] == p) n++;
    }
    return n;
  }

  /**
   * Moves the token, then sends what follows from where it lands.
   *
   * @return true when the token landed on the roll-again tile
   */
  private boolean move(int s, int t, int target, int steps) throws InterruptedException {
    broadcast("9:" + s + ":" + t + ":" + steps);
    stage[s][t] = target / 100;
    int p = pos[s][t] = target % 100;
    if (stage[s][t] == 2) {
      if (p < 5) {
        doubled(s, 2, p);
      } else {
        broadcast("10:" + s + ":" + t + ":2:5");
        if (count(s, 2, 5) == tokens) place(s);
      }
      return false;
    }
    for (int o = 0; o < players; o++) {
      for (int u = 0; u < tokens; u++) {
        if (o != s && stage[o][u] == 1 && pos[o][u] == p) home(o, u);
      }
    }
    int colour = 0;
    for (int i = 0; i < 4; i++) {
      if (server.bonusSquares[i] == p) colour = colours[i];
    }
    if (colour == 5) {
      home(s, t);
      return false;
    }
    doubled(s, 1, p);
    if (colour == 8) missNextTurn[s] = true;
    if (colour == 6) release(s);
    return colour == 7;
  }

  private void doubled(int s, int st, int p) {
    if (count(s, st, p) >= 2) broadcast("11:" + st + ":" + s + ":" + p);
  }

  private void home(int s, int t) {
    stage[s][t] = 0;
    pos[s][t] = 0;
    broadcast("12:" + s + ":" + t);
  }

  /**
   * The leave-jail tile: a token of the seat in jail may come out onto its start square.
   */
  private void release(int s) throws InterruptedException {
    int start = server.startSquare[s];
    int[] targets = new int[tokens];
    boolean any = false;
    for (int t = 0; t < tokens; t++) {
      targets[t] = stage[s][t] == 0 && !blocked(s, 1, start) ? 100 + start : -1;
      any |= targets[t] >= 0;
    }
    if (!any) return;
    Human h = human(s);
    int t = -1;
    if (h != null) {
      h.inbox.clear();
      h.send("13" + flags(targets) + ":" + server.turnSeconds);
      t = choose(h, targets, deadline());
    } else {
      pace();
    }
    if (t < 0) t = pick(s, targets);
    move(s, t, targets[t], 0);
  }

  /**
   * Gives the seat the next place; when one seat is left it gets the last, and the game ends.
   */
  private void place(int s) {
    rank[s] = ++finished;
    broadcast("14:" + s + ":" + finished);
    if (finished < players - 1) return;
    int last = 0;
    while (rank[last] != 0) last++;
    rank[last] = players;
    broadcast("14:" + last + ":" + players);
    int[] order = new int[players];
    for (int o = 0; o < players; o++) order[rank[o] - 1] = o;
    StringBuilder line = new StringBuilder("17");
    for (int o : order) line.append(':').append(o);
    broadcast(line.toString());
    server.addWin(keys[order[0]], names[order[0]]);
  }

  /**
   * @return the token the human sends before the deadline, or -1
   */
  private int choose(Human h, int[] targets, long deadline) throws InterruptedException {
    String line;
    while ((line = next(h, "MOVE", deadline)) != null) {
      int t = -1;
      try {
        t = Integer.parseInt(line.substring(4).trim());
      } catch (NumberFormatException e) {
        // answered as an invalid choice
      }
      if (t >= 0 && t < tokens && targets[t] >= 0) return t;
      h.send("13" + flags(targets) + ":" + Math.max(1, (deadline - System.currentTimeMillis()) / 1000));
    }
    return -1;
  }

  /**
   * The server's own choice: a capture if there is one, else the first token that can move.
   */
  private int pick(int s, int[] targets) {
    int first = -1;
    for (int t = 0; t < tokens; t++) {
      if (targets[t] < 0) continue;
      if (first < 0) first = t;
      for (int o = 0; o < players; o++) {
        if (o != s && targets[t] / 100 == 1 && count(o, 1, targets[t] % 100) > 0) return t;
      }
    }
    return first;
  }

  private String flags(int[] targets) {
    StringBuilder flags = new StringBuilder();
    for (int t = 0; t < 4; t++) flags.append(t < tokens && targets[t] >= 0 ? ":1" : ":0");
    return flags.toString();
  }

  /**
   * @return the human's next line starting with word, or null when time runs out or they leave
   */
  private static String next(Human h, String word, long deadline) throws InterruptedException {
    while (h.connected) {
      String line = h.inbox.poll(deadline - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
      if (line == null) return null;
      if (line.startsWith(word)) return line;
    }
    return null;
  }

  private boolean missesTurn(int s) {
    boolean missed = missNextTurn[s];
    missNextTurn[s] = false;
    return missed;
  }

  /**
   * @return the seat's human, or null once the server plays the seat
   */
  private Human human(int s) {
    if (seats[s] != null && !seats[s].connected) seats[s] = null;
    return seats[s];
  }

  private boolean anyHuman() {
    for (int s = 0; s < players; s++) {
      if (human(s) != null) return true;
    }
    return false;
  }

  private void broadcast(String line) {
    for (int s = 0; s < players; s++) {
      if (human(s) != null) seats[s].send(line);
    }
  }

  private long deadline() {
    return System.currentTimeMillis() + 1000L * server.turnSeconds;
  }

  private void pace() throws InterruptedException {
    Thread.sleep(server.paceMillis);
  }
}
