/*
 * Tests the offline rules of GameEngine on the real board: captures, blocks, bonus squares, the
 * third six and finishing through the home lane. setUp starts a game with three players and two
 * tokens each and makes every seat local, so the test can tap any player's token. place puts a
 * token straight onto a square with no animation pending; move sets the owner's turn and dice,
 * taps the token and steps update until the move ends. computeDestination returns null for a move
 * the rules forbid.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import core.Display;
import core.GameContext;
import ui.Touch;
import view.Frame;

/**
 * The offline rules of GameEngine, Player2 and Token, on the real board data.
 */
@RunWith(RobolectricTestRunner.class)
public class GameEngineTest {
  private static final Touch NO_TAP = new Touch(-500, -500, 0, 1);
  private GameEngine engine;
  private Token red0, red1, yellow0;

  @Before
  public void setUp() throws Exception {
    GameContext context = new GameContext(RuntimeEnvironment.getApplication(), new Settings(), new Frame(1),
        new Display(new View(RuntimeEnvironment.getApplication())));
    engine = new GameEngine(context);
    engine.loadBoard();
    // Three players with two tokens each; a later startGame call replaces this game.
    engine.startGame(3, 2, false, false, 0);
    for (Player2 player : engine.players) {
      // Every seat local, so the engine takes the test's taps for any player.
      player.isRemote = false;
    }
    red0 = engine.players[0].tokens[0];
    red1 = engine.players[0].tokens[1];
    yellow0 = engine.players[1].tokens[0];
  }

  private void place(Token token, int stage, int position) {
    // Stage 1 is the shared track; any other stage uses the owner's home lane.
    Square square = stage == 1 ? engine.track[position] : engine.homeLanes[token.owner][position];
    token.stage = stage;
    token.phase = 1;
    token.position = position;
    // Current and target coordinates are equal, so no animation is waiting to run.
    token.currentX = token.targetX = square.xPos;
    token.currentY = token.targetY = square.yPos;
  }

  /** The token's owner taps it after rolling dice; the engine runs until the move is over. */
  private void move(Token token, int dice) {
    engine.currentPlayer = token.owner;
    engine.diceValue = dice;
    // State 1 is where the engine accepts a tap on a movable token.
    engine.state = 1;
    token.canMove = true;
    engine.update(new Touch((int) token.currentX + 4, (int) token.currentY + 4, 0, 1));
    // State 4 means the move is under way; the loop runs until it ends.
    assertEquals(4, engine.state);
    while (engine.state == 4) {
      engine.update(NO_TAP);
    }
  }

  @Test
  public void captureSendsTheOpponentToJailAndTwoOwnTokensBlock() {
    place(red0, 1, 5);
    place(yellow0, 1, 3);
    // Yellow moves from 3 by 2 onto red's square 5, so red goes to jail at its own jail position.
    move(yellow0, 2);
    assertEquals(5, yellow0.position);
    assertEquals(0, red0.stage);
    assertEquals(-1, red0.position);
    assertEquals(engine.players[0].tokenX[0], (int) red0.currentX);

    place(red0, 1, 10);
    place(red1, 1, 8);
    // Red moves from 8 to 10 where red0 stands, and the two tokens block square 10.
    move(red1, 2);
    assertTrue(engine.track[10].blocked);
    place(yellow0, 1, 7);
    engine.currentPlayer = 1;
    engine.diceValue = 4;
    // From 7, a 4 would pass the block on 10, a 3 would land on it, and a 2 reaches 9, which is
    // allowed.
    assertNull("a block cannot be passed", engine.computeDestination(yellow0));
    engine.diceValue = 3;
    assertNull("nor landed on", engine.computeDestination(yellow0));
    engine.diceValue = 2;
    assertNotNull(engine.computeDestination(yellow0));
  }

  @Test
  public void bonusSquaresAct() {
    // Square 7 is set to each bonus colour in turn and red lands on it from 5 with a 2.
    engine.track[7].colour = 5;
    place(red0, 1, 5);
    move(red0, 2);
    assertEquals("go to jail", 0, red0.stage);

    engine.track[7].colour = 7;
    place(red0, 1, 5);
    move(red0, 2);
    assertEquals("extra turn", 0, engine.currentPlayer);

    engine.track[7].colour = 8;
    place(red0, 1, 5);
    move(red0, 2);
    // After the miss-a-turn square, yellow and green each move once and the turn goes back to
    // yellow, so red was skipped.
    assertEquals(1, engine.currentPlayer);
    place(yellow0, 1, 30);
    move(yellow0, 1);
    Token green0 = engine.players[2].tokens[0];
    place(green0, 1, 40);
    move(green0, 1);
    assertEquals("red misses a turn", 1, engine.currentPlayer);

    engine.startRequiresSix = true;
    engine.track[7].colour = 6;
    place(red0, 1, 5);
    // red1 is in jail; landing on colour 6 lets it move out even though a six is required to
    // start.
    red1.phase = 0;
    red1.stage = 0;
    move(red0, 2);
    assertEquals("leave jail, even when a six is needed to start", 1, engine.state);
    assertTrue(red1.canMove);
  }

  @Test
  public void thirdSixEndsTheTurnWithoutAnExtraRollForTheNext() throws Exception {
    // handleRoll is private, so it is called by reflection.
    Method handleRoll = GameEngine.class.getDeclaredMethod("handleRoll");
    handleRoll.setAccessible(true);
    engine.currentPlayer = 0;
    // Two sixes already rolled plus this six makes the third, which ends red's turn after one
    // update.
    engine.sixStreak = 2;
    engine.diceValue = 6;
    handleRoll.invoke(engine);
    engine.update(NO_TAP);
    assertEquals(1, engine.currentPlayer);
    place(yellow0, 1, 30);
    // Yellow then moves with a 2 and the turn goes to green, so no extra roll was left over from
    // red's sixes.
    move(yellow0, 2);
    assertEquals(2, engine.currentPlayer);
  }

  @Test
  public void laneNeedsAnExactCountAndFinishersAreRanked() {
    // Restarted with one token each, so one finished token finishes its player.
    engine.startGame(3, 1, false, false, 0);
    place(red0, 2, 3);
    engine.currentPlayer = 0;
    engine.diceValue = 3;
    // From lane square 3 a 3 overshoots, so only the exact count of 2 finishes the token.
    assertNull(engine.computeDestination(red0));
    move(red0, 2);
    assertEquals(3, red0.phase);
    assertEquals(1, engine.players[0].rank);
    assertFalse(engine.state == 7);

    // Yellow finishes second; green, the last player left, is ranked 3 at once and the state
    // becomes 7.
    place(yellow0, 2, 4);
    move(yellow0, 1);
    assertEquals(2, engine.players[1].rank);
    assertEquals(3, engine.players[2].rank);
    assertEquals(7, engine.state);
    // 90 updates are enough for state 7 to reach 8, the end of the game.
    for (int i = 0; i < 90; i++) {
      engine.update(NO_TAP);
    }
    assertEquals(8, engine.state);
    assertEquals(0, engine.finishOrder[0]);
    assertEquals(1, engine.finishOrder[1]);
    assertEquals(2, engine.finishOrder[2]);
  }
}
