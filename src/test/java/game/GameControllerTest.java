/*
 * Feeds GameController the colon-separated lines of the game server, split by line(), one handler
 * call per message, and checks the board, the tokens and the state after each. run() calls
 * takeTurn with a touch off the screen while the state is 3 or 4, at most 1000 times, so the
 * animations finish without real input. The calls follow the order of one game: setup, a local
 * turn, a move, blocks, a capture, a remote turn and the final ranking.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import core.Display;
import core.GameContext;
import ui.Touch;
import view.Frame;

/**
 * GameController's handling of each message type of the game server.
 */
@RunWith(RobolectricTestRunner.class)
public class GameControllerTest {
  /**
   * At -500,-500 the touch can never hit a token.
   */
  private static final Touch NO_TAP = new Touch(-500, -500, 0, 1);

  private static void run(GameController game) {
    for (int i = 0; i < 1000 && (game.state == 3 || game.state == 4); i++) {
      game.takeTurn(NO_TAP);
    }
  }

  private static String[] line(String text) {
    return text.split(":");
  }

  @Test
  public void messagesDriveTheGame() throws Exception {
    GameController game = new GameController(new GameContext(RuntimeEnvironment.getApplication(), new Settings(),
        new Frame(1), new Display(new View(RuntimeEnvironment.getApplication()))));
    game.loadBoard();
    game.initialize(2, 2);
    // Before setupGame the state is -1.
    assertEquals(-1, game.state);
    // setupGame gives the first track square 5 and the last 8 from the colour array, and seat 0 is
    // the local player.
    game.setupGame(new int[] {5, 6, 7, 8}, new String[] {"ANN", "BOB"}, 0);
    assertEquals(5, game.track[8].colour);
    assertEquals(8, game.track[47].colour);
    assertFalse(game.players[0].isRemote);
    assertEquals("BOB", game.players[1].playerName);

    game.startTurn(0);
    assertTrue(game.isLocalTurn);
    assertEquals(2, game.state);
    // After the roll animation the local player must choose, with the dice showing 4.
    game.startRoll(line("8:4:1:0:0:0"));
    run(game);
    assertEquals("the local player chooses", 1, game.state);
    assertEquals(4, game.diceValue);
    Token token = game.players[0].tokens[0];
    // takeTurn returns -1 when no token was tapped and the token's index when one was; the offset
    // of 8,14 lands inside token 0.
    assertEquals(-1, game.takeTurn(NO_TAP));
    assertEquals(0, game.takeTurn(new Touch((int) token.currentX + 8, (int) token.currentY + 14, 0, 1)));

    // applyMove sets pendingMove; the token then animates to square 3 and the state becomes 6, and
    // advanceTurn clears the flag.
    game.applyMove(line("9:0:0:3"));
    assertTrue(game.pendingMove);
    run(game);
    assertEquals(6, game.state);
    assertEquals(3, token.position);
    assertEquals(game.track[3].xPos, (int) token.currentX);
    game.advanceTurn();
    assertFalse(game.pendingMove);

    // A second field of 1 blocked a track square and 2 blocked a home-lane square of player 1.
    game.blockSquare(line("11:1:0:3"));
    assertTrue(game.track[3].blocked);
    game.blockSquare(line("11:2:1:4"));
    assertTrue(game.homeLanes[1][4].blocked);

    // The captured token goes back to stage 0 at its player's jail position.
    game.returnToken(line("12:0:0"));
    run(game);
    assertEquals(0, token.stage);
    assertEquals(game.players[0].tokenX[0], (int) token.currentX);

    game.startTurn(1);
    assertFalse(game.isLocalTurn);
    game.startRoll(line("8:6:1:1:0:0"));
    run(game);
    // On a remote turn the state stays 0 until setMovableTokens marks the server's choice and sets
    // state 1.
    assertEquals("a remote player's choice comes from the server", 0, game.state);
    game.setMovableTokens(line("13:0:1:0:0:20"));
    assertEquals(1, game.state);
    assertTrue(game.players[1].tokens[1].canMove);
    assertFalse(game.players[1].tokens[0].canMove);

    // setToken sets phase 3 and lowers tokensLeft to 1.
    game.setToken(line("10:1:1:2:5"));
    assertEquals(3, game.players[1].tokens[1].phase);
    assertEquals(1, game.players[1].tokensLeft);
    game.setPlayerRank(line("14:1:1"));
    assertEquals(1, game.players[1].rank);
    // setRanking fills finishOrder in the order given and ends the game in state 8.
    game.setRanking(line("17:1:0"));
    assertEquals(8, game.state);
    assertEquals(1, game.finishOrder[0]);
    assertEquals(0, game.finishOrder[1]);
  }
}
