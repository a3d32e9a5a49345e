/*
 * Tests Connection and HighscoreRepository against a GameServer started in-process on a free
 * loopback port; every server made through server() is stopped after each test. One test plays a
 * public game to its end, answering only its own turns, then reads the highscore table and the
 * rank. The other tests check the lobby error codes, and check that a closed or unreachable
 * connection gives null, -1 or IOException.
 */
package net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import game.Oscillator;
import scores.HighscoreRepository;
import standin.GameServer;

/**
 * Connection and HighscoreRepository against the stand-in game server, started in-process.
 */
public class ConnectionTest {
  private static final String HOST = InetAddress.getLoopbackAddress().getHostAddress();

  private final List<GameServer> servers = new ArrayList<>();

  private GameServer server(String... args) throws IOException {
    GameServer server = GameServer.start(args);
    servers.add(server);
    return server;
  }

  @After
  public void stopServers() {
    servers.forEach(GameServer::stop);
  }

  @Test(timeout = 60000)
  public void publicGameIsPlayedToTheEndAndScored() throws IOException {
    // Public games have two players with two tokens, no six needed and no bonus tiles; --wait 0
    // seats a CPU at once and --pace 0 keeps its moves from sleeping.
    GameServer server = server("--port", "0", "--wait", "0", "--pace", "0", "--public", "2:2:0:0");
    Connection connection = new Connection(HOST, server.port());
    connection.open();
    assertTrue(connection.isConnected());
    // The server strips ':' from names, so this player appears as Anne.
    assertEquals(0, connection.joinPublicGame("id-1", "Ann:e"));
    assertEquals("4:2:2:0:0", connection.readLine());
    String[] join = connection.readLine().split(":");
    // The join line is 5, then four colours (all 0 without bonus tiles), the seat, the player
    // count, and one name per seat.
    assertEquals("5:0:0:0:0", String.join(":", List.of(join).subList(0, 5)));
    int seat = Integer.parseInt(join[5]);
    assertEquals("2", join[6]);
    // Names start at index 7: seat 0 puts Anne at 7 and CPU 1 at 8, and seat 1 is the reverse.
    assertEquals("Anne", join[7 + seat]);
    assertEquals("CPU 1", join[8 - seat]);

    connection.open(); // a no-op: the lobby session carries into the game
    int turn = -1;
    String[] fields;
    do {
      String line = connection.readLine();
      fields = line.split(":");
      if (fields[0].equals("6")) {
        turn = Integer.parseInt(fields[1]);
        if (turn == seat) connection.sendTurnStart();
      } else if (turn == seat && (fields[0].equals("8") || fields[0].equals("13"))) {
        // A roll line has its four move flags from index 2, and a 13 choice line from index 1; the
        // first movable token is sent.
        int first = fields[0].equals("8") ? 2 : 1;
        for (int t = 0; t < 4; t++) {
          if (fields[first + t].equals("1")) {
            connection.sendMove(t);
            break;
          }
        }
      } else if (turn == seat && fields[0].equals("9")) {
        connection.sendTurnEnd();
      }
    } while (!fields[0].equals("17"));
    // The closing 17 line lists both seats in finishing order, so the winner comes first.
    assertEquals(3, fields.length);
    assertNotEquals(fields[1], fields[2]);
    int winner = Integer.parseInt(fields[1]);
    connection.close();
    assertFalse(connection.isConnected());

    HighscoreRepository repository = new HighscoreRepository(HOST, server.port());
    Oscillator[] entries = repository.loadEntries();
    assertEquals(50, entries.length);
    assertEquals(join[7 + winner], entries[0].label);
    assertEquals("1", entries[0].text);
    assertEquals("", entries[1].label);
    assertEquals("", entries[49].text);
    // With one recorded win, the winner ranks 1; a loser with no wins counts that entry as better
    // and ranks 2.
    assertEquals(winner == seat ? 1 : 2, repository.getRank("id-1"));
  }

  @Test(timeout = 20000)
  public void lobbyAnswersErrorCodes() throws IOException {
    // A 30 s lobby wait keeps the created table open, and its name taken, through the checks
    // below.
    GameServer server = server("--port", "0", "--wait", "30");
    Connection creator = open(server);
    assertEquals(0, creator.createGame(null, "my table", 4, 2, 0, 1));
    assertEquals(22, open(server).createGame("id-2", "my table", 2, 1, 1, 0));
    assertEquals(0, open(server).joinGame(null, "my table"));
    assertEquals(23, open(server).joinGame(null, "no table"));
    creator.close();

    // No game may start on this server, so both requests get 3.
    GameServer full = server("--port", "0", "--max-games", "0");
    assertEquals(3, open(full).joinPublicGame(null, "Bob"));
    assertEquals(3, open(full).createGame(null, "table", 2, 1, 0, 0));
  }

  @Test(timeout = 20000)
  public void failuresLeaveTheConnectionClosed() throws Exception {
    GameServer server = server("--port", "0");
    Connection connection = open(server);
    String[] read = { "" };
    Thread reader = new Thread(() -> read[0] = connection.readLine());
    reader.start();
    // Lets the reader block in readLine first; close must then make it return null.
    Thread.sleep(200);
    connection.close();
    reader.join();
    assertNull(read[0]);
    assertFalse(connection.isConnected());
    connection.close();

    int port;
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    Connection nowhere = new Connection(HOST, port);
    nowhere.open();
    assertFalse(nowhere.isConnected());
    assertEquals(-1, nowhere.joinGame(null, "table"));
    assertNull(nowhere.readLine());
    HighscoreRepository repository = new HighscoreRepository(HOST, port);
    assertThrows(IOException.class, repository::loadEntries);
    assertThrows(IOException.class, () -> repository.getRank("id-1"));
  }

  private static Connection open(GameServer server) {
    Connection connection = new Connection(HOST, server.port());
    connection.open();
    assertTrue(connection.isConnected());
    return connection;
  }
}
