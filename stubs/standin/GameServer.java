// Stands in for the online Ludo game server (lobby, games, highscores), which cannot be had.
package standin;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in game server on loopback. Requests are lines: "PUBLIC id name", "CREATE id players
 * tokens six bonus name", "JOIN id name" (id "-" when not signed in), answered by 0 or an error
 * code, after which the connection carries the game (see GameServerGame); "SCORES" and "RANK id"
 * read the highscores, which are kept in memory. Options: --port, --data, --wait, --public,
 * --turn, --pace, --max-games.
 */
public class GameServer {
  final int[] startSquare = new int[4];
  final int[] entry = new int[4];
  final int[] bonusSquares = new int[4];
  final int waitSeconds;
  final int turnSeconds;
  final int paceMillis;
  private final int maxGames;
  private final int[] publicRules;
  private final ServerSocket server;
  private final Set<Socket> sockets = new HashSet<>();
  private final Map<String, GameServerGame> named = new HashMap<>();
  private final Map<String, Integer> wins = new HashMap<>();
  private final Map<String, String> names = new HashMap<>();
  private GameServerGame open;
  private int games;
  boolean stopped;

  private GameServer(String[] args) throws IOException {
    Map<String, String> options = new HashMap<>(Map.of("--port", "4560", "--data", "src/main/assets/data",
        "--wait", "10", "--public", "4:2:0:1", "--turn", "20", "--pace", "1000", "--max-games", "50"));
    for (int i = 0; i < args.length; i += 2) {
      if (!options.containsKey(args[i]) || i + 1 == args.length) throw new IllegalArgumentException(args[i]);
      options.put(args[i], args[i + 1]);
    }
    waitSeconds = Integer.parseInt(options.get("--wait"));
    turnSeconds = Integer.parseInt(options.get("--turn"));
    paceMillis = Integer.parseInt(options.get("--pace"));
    maxGames = Integer.parseInt(options.get("--max-games"));
    publicRules = rules(options.get("--public").split(":"), 0);
    Path data = Path.of(options.get("--data"));
    List<String> board = Files.readAllLines(data.resolve("board.dat"));
    for (int i = 0, k = 0; i < 52; i++) {
      int colour = Integer.parseInt(board.get(i).trim().split(" ")[2]);
      if (colour >= 1 && colour <= 4) entry[colour - 1] = i;
      if (colour == -1 || colour >= 5) bonusSquares[k++] = i;
    }
    String[] seats = { "red.dat", "yellow.dat", "green.dat", "blue.dat" };
    for (int i = 0; i < 4; i++) {
      startSquare[i] = Integer.parseInt(Files.readAllLines(data.resolve(seats[i])).get(4).trim());
    }
    server = new ServerSocket(Integer.parseInt(options.get("--port")), 50, InetAddress.getLoopbackAddress());
  }

  public static void main(String[] args) throws IOException {
    System.out.println("Game server listening on port " + start(args).port());
  }

  /**
   * Starts a server that accepts connections on its own thread.
   */
  public static GameServer start(String... args) throws IOException {
    GameServer gameServer = new GameServer(args);
    new Thread(gameServer::accept, "GameServer").start();
    return gameServer;
  }

  public int port() {
    return server.getLocalPort();
  }

  /**
   * Stops listening and closes every connection; games left without players end.
   */
  public void stop() {
    synchronized (this) {
      stopped = true;
      notifyAll();
    }
    close(server);
    synchronized (sockets) {
      sockets.forEach(GameServer::close);
    }
  }

  private void accept() {
    try {
      while (true) {
        Socket socket = server.accept();
        synchronized (sockets) {
          sockets.add(socket);
        }
        Thread thread = new Thread(() -> serve(socket));
        thread.setDaemon(true);
        thread.start();
      }
    } catch (IOException e) {
      // the server socket was closed
    }
  }

  /**
   * Answers requests until one seats the player in a game, then queues the player's lines for
   * the game until the client closes the connection.
   */
  private void serve(Socket socket) {
    GameServerGame.Human human = null;
    GameServerGame game = null;
    try {
      BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
      human = new GameServerGame.Human(socket);
      String line;
      while (game == null && (line = in.readLine()) != null) game = request(human, line);
      while (game != null && (line = in.readLine()) != null) human.inbox.add(line);
    } catch (IOException | RuntimeException e) {
      // a malformed request or a dropped connection ends the session
    } finally {
      close(socket);
      synchronized (sockets) {
        sockets.remove(socket);
      }
      if (human != null) human.leave();
      if (game != null) {
        synchronized (this) {
          if (!game.started) game.humans.remove(human);
          notifyAll();
        }
      }
    }
  }

  private GameServerGame request(GameServerGame.Human human, String line) {
    String[] words = line.split(" ", 2);
    String rest = words.length > 1 ? words[1] : "";
    switch (words[0]) {
      case "SCORES":
        human.send(table());
        return null;
      case "RANK":
        human.send(String.valueOf(rank(rest)));
        return null;
      case "PUBLIC":
        words = rest.split(" ", 2);
        human.name = words.length > 1 ? words[1].replace(":", "").trim() : "";
        return enter(human, words[0], "PUBLIC", null, publicRules);
      case "CREATE":
        words = rest.split(" ", 6);
        return enter(human, words[0], "CREATE", words[5], rules(words, 1));
      case "JOIN":
        words = rest.split(" ", 2);
        return enter(human, words[0], "JOIN", words[1], null);
      default:
        throw new IllegalArgumentException(line);
    }
  }

  /**
   * @return players, tokens, six to start 0/1, bonus tiles 0/1, read from fields[from] on
   */
  private static int[] rules(String[] fields, int from) {
    int[] rules = new int[4];
    for (int i = 0; i < 4; i++) rules[i] = Integer.parseInt(fields[from + i]);
    if (rules[0] < 2 || rules[0] > 4 || rules[1] < 1 || rules[1] > 4 || (rules[2] | rules[3]) > 1) {
      throw new IllegalArgumentException("rules");
    }
    return rules;
  }

  /**
   * Answers a lobby request and seats the player: 0, or 22 name in use, 23 no such game, 3 full.
   */
  private synchronized GameServerGame enter(GameServerGame.Human human, String id, String request, String name,
      int[] rules) {
    human.id = id.equals("-") ? null : id;
    GameServerGame game = name == null ? open : named.get(name);
    boolean created = false;
    int code = 0;
    if (request.equals("JOIN")) {
      code = game == null ? 23 : game.started || game.humans.size() == game.players ? 3 : 0;
    } else if (request.equals("CREATE") && game != null) {
      code = 22;
    } else if (game == null || game.started || game.humans.size() == game.players) {
      if (games >= maxGames || stopped) {
        code = 3;
      } else {
        games++;
        created = true;
        game = new GameServerGame(this, name, rules);
        if (name == null) open = game;
        else named.put(name, game);
      }
    }
    human.send(String.valueOf(code));
    if (code != 0) return null;
    game.humans.add(human);
    if (created) game.start();
    notifyAll();
    return game;
  }

  synchronized void ended(GameServerGame game) {
    games--;
    if (game.name != null) named.remove(game.name);
    if (open == game) open = null;
  }

  synchronized void addWin(String key, String name) {
    wins.merge(key, 1, Integer::sum);
    names.put(key, name);
  }

  private synchronized String table() {
    List<String> keys = new ArrayList<>(wins.keySet());
    keys.sort((a, b) -> wins.get(b) - wins.get(a));
    StringBuilder text = new StringBuilder().append(Math.min(keys.size(), 50));
    for (String key : keys.subList(0, Math.min(keys.size(), 50))) {
      text.append('\n').append(wins.get(key)).append(' ').append(names.get(key));
    }
    return text.toString();
  }

  private synchronized int rank(String id) {
    Integer score = wins.get(id);
    int better = 0;
    for (int w : wins.values()) {
      if (score == null || w > score) better++;
    }
    return better + 1;
  }

  private static void close(Closeable closeable) {
    try {
      closeable.close();
    } catch (IOException e) {
      // already closed
    }
  }
}
