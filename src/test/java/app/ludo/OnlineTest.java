/*
 * Drives the app's online menu under Robolectric against three kinds of peer: a GameServer started
 * in the same JVM, a bare ServerSocket the test answers by hand, or a port where nothing listens.
 * onlineMenu sets the ludo.server system property to the chosen port and then walks from the start
 * screen to the online menu, so every connection the app makes goes to that port. The @After
 * method stops the server and clears the property so no test inherits the previous one's peer.
 * awaitState and awaitGame step at most 600 frames and then assert, so a lobby that never reaches
 * the expected state fails instead of hanging.
 */
package app.ludo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import game.GameController;
import game.Oscillator;
import host.Host;
import net.Connection;
import standin.GameServer;

/**
 * Online games through the Activity against the stand-in game server, and the highscores it keeps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class OnlineTest {
  /**
   * Set only when the varargs onlineMenu is given server options; it stays null otherwise, which
   * is why stop checks it.
   */
  private GameServer server;

  @After
  public void stop() {
    if (server != null) {
      server.stop();
    }
    System.clearProperty("ludo.server");
  }

  /** The app on its online menu, with a server started with these options, or none. */
  private Host onlineMenu(String settings, String... options) throws Exception {
    // With options, the server picks its own port ("--port 0") and reports it; without, the port
    // comes from a socket that is closed again at once.
    int port;
    if (options.length > 0) {
      server = GameServer.start(options);
      port = server.port();
    } else {
      // Binding port 0 lets the OS choose a free port, and closing the socket leaves that port
      // with nothing listening, so the app's connections are refused;
      // everyPathShowsTheConnectionErrorWithoutAServer relies on this.
      try (ServerSocket closed = new ServerSocket(0)) {
        port = closed.getLocalPort();
      }
    }
    return onlineMenu(settings, port);
  }

  private static Host onlineMenu(String settings, int port) throws Exception {
    // Set before the host starts, so it is in place whenever the app reads it.
    System.setProperty("ludo.server", "localhost:" + port);
    Host host = Host.start(settings);
    // Taps are in layout coordinates of the 480 by 800 mdpi screen set by @Config; these two steps
    // lead to the online menu that all later taps assume.
    host.go(240, 285);
    host.go(240, 385);
    return host;
  }

  /** Draws frames until the title screen's lobby is in this state. */
  private static void awaitState(Host host, int state) throws Exception {
    // currentState is a private field read reflectively on each frame; 600 frames is the only time
    // limit.
    for (int i = 0; i < 600 && (int) Host.field(host.screen(), "currentState") != state; i++) {
      host.frames(1);
    }
    // Asserting after the loop turns a timeout into a failure that shows the expected and the last
    // seen state.
    assertEquals(state, (int) Host.field(host.screen(), "currentState"));
  }

  private static void awaitGame(Host host) throws Exception {
    for (int i = 0; i < 600 && host.screenId() != 3; i++) {
      host.frames(1);
    }
    assertEquals(3, host.screenId());
  }

  private static void enterName(Host host, int x, int y, String name) throws Exception {
    // Two frames let the dialog open; host.text returns true only when a text dialog was there to
    // answer.
    host.tap(x, y);
    host.frames(2);
    assertTrue(host.text(name));
  }

  @Test
  public void publicGameIsPlayedToTheEndAndItsWinnerListedInTheHighscores() throws Exception {
    // The saved player_id starts the app signed in; the server's "--public" line is the one whose
    // fourth field the bonus-tile assertion below reads.
    Host host = onlineMenu("<player_id>player-1</player_id>", "--port", "0", "--wait", "0", "--pace", "0", "--public", "2:2:0:1");
    host.tap(240, 285);
    awaitGame(host);
    assertTrue("bonus tiles, from field 4 of the settings line", host.game().getViewState().isBonusTiles());
    BaseScreen screen = host.screen();
    GameController game = Host.field(screen, "onlineGame");
    // Wall-clock limit of 60 seconds for the whole game, since remote moves arrive from the server
    // thread at its own pace.
    long end = System.currentTimeMillis() + 60000;
    while (game.state != 8 && System.currentTimeMillis() < end) {
      // The test only taps for the local player while it is choosing (state 1); remote turns
      // advance through server messages handled by screen.update.
      if (game.state == 1 && game.isLocalTurn) {
        host.tapMovableToken(game.players[game.currentPlayer]);
      }
      screen.update();
      // Sleeps 0.2 ms per pass, giving the network threads time without slowing the game much.
      Thread.sleep(0, 200000);
    }
    assertEquals(8, game.state);
    // finishOrder[0] is the index of the first player to finish; won records whether that player
    // was the local one.
    String winner = game.players[game.finishOrder[0]].playerName;
    boolean won = !game.players[game.finishOrder[0]].isRemote;
    host.go(240, 615);
    assertEquals(1, host.screenId());

    host.go(240, 485);
    host.frames(20);
    Oscillator[] entries = Host.field(host.screen(), "entries");
    // The highscore list has 50 entries; with two players the local player ranks 1 after a win and
    // 2 after a loss.
    assertEquals(50, entries.length);
    assertEquals(winner, entries[0].label);
    assertEquals("1", entries[0].text);
    assertEquals(won ? "1" : "2", Host.field(host.screen(), "playerRank"));
  }

  @Test
  public void privateGamesByName() throws Exception {
    Host host = onlineMenu("", "--port", "0", "--wait", "60", "--pace", "0");
    // Joining a name no game uses leads to state 13, and the tap at 240,515 returns to the menu
    // state 4.
    enterName(host, 240, 385, "NOPE");
    awaitState(host, 13);
    host.tap(240, 515);
    awaitState(host, 4);

    host.tap(240, 485);
    host.frames(2);
    // Creating a game: open the create form, type the name, confirm at 360,720, then wait in state
    // 15 for a second player.
    enterName(host, 350, 575, "FRIENDS");
    host.tap(360, 720);
    awaitState(host, 15);
    // A second client on the same server: creating a game under the same name is refused with 22,
    // joining it answers 0, and the next line is the game's start line, after which the app enters
    // the game too.
    Connection second = new Connection("localhost", server.port());
    second.open();
    assertEquals("name in use", 22, second.createGame(null, "FRIENDS", 2, 2, 0, 1));
    assertEquals(0, second.joinGame(null, "FRIENDS"));
    assertEquals("4:2:2:0:1", second.readLine());
    awaitGame(host);
    second.close();
  }

  /** Takes the app's next lobby connection and reads its request. */
  private static Socket request(ServerSocket lobby) throws Exception {
    Socket socket = lobby.accept();
    // Reads one line so the app's request is fully received, and returns the socket without
    // replying.
    new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
    return socket;
  }

  @Test
  public void publicLobbyCancelledStaysOnTheMenuAndClosedByTheServerShowsTheError() throws Exception {
    try (ServerSocket lobby = new ServerSocket(0)) {
      // Accepts wait at most 10 seconds, so a missing connection fails the test instead of
      // blocking it.
      lobby.setSoTimeout(10000);
      Host host = onlineMenu("", lobby.getLocalPort());
      host.tap(240, 285);
      host.frames(2);
      try (Socket unanswered = request(lobby)) {
        // Cancel is tapped up to five times until the lobby is back in state 4.
        for (int i = 0; i < 5 && (int) Host.field(host.screen(), "currentState") != 4; i++) {
          host.tap(240, 555);
          host.frames(1);
        }
        // Waits up to 5 seconds for each thread of a TitleScreen inner class, so a lobby worker
        // cannot change the state after the assertion below.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
          if (thread.getClass().getName().startsWith("app.ludo.TitleScreen$")) {
            thread.join(5000);
          }
        }
        host.frames(1);
        assertEquals("cancelled", 4, (int) Host.field(host.screen(), "currentState"));
      }
      host.tap(240, 285);
      host.frames(2);
      try (Socket answered = request(lobby)) {
        // The reply is written and the socket then closed by try-with-resources; the app ends in
        // state 17, the same state the no-server test expects.
        answered.getOutputStream().write("0\n".getBytes(StandardCharsets.UTF_8));
      }
      awaitState(host, 17);
    }
  }

  @Test
  public void everyPathShowsTheConnectionErrorWithoutAServer() throws Exception {
    // No options, so the port has nothing listening.
    Host host = onlineMenu("");
    host.tap(240, 285);
    // Public game, join by name and create each end in state 17, and each time the tap at 240,515
    // returns to state 4.
    awaitState(host, 17);
    host.tap(240, 515);
    awaitState(host, 4);
    enterName(host, 240, 385, "FRIENDS");
    awaitState(host, 17);
    host.tap(240, 515);
    awaitState(host, 4);
    host.tap(240, 485);
    host.frames(2);
    host.tap(360, 720);
    awaitState(host, 17);
  }
}
