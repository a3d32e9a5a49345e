/*
 * Plays offline games against the CPU through the Activity, from the setup screen to the game
 * over. startGame reaches the setup screen, and playToTheEnd drives the game engine until its
 * state is 8.
 */
package app.ludo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import game.GameEngine;
import game.Settings;
import game.ViewState;
import host.Host;

/**
 * Offline games against the CPU, from the title menu to the game over, through the Activity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class OfflineGameTest {
  private static Host startGame(String settings) throws Exception {
    Host host = Host.start(settings);
    // The same spot is tapped twice: once on the title and once on the next menu.
    host.go(240, 285);
    host.go(240, 285);
    return host;
  }

  /** Runs the game screen, the human tapping a token that may move, until the game is over. */
  private static void playToTheEnd(Host host) throws Exception {
    BaseScreen screen = host.screen();
    GameEngine engine = host.game().getGameEngine();
    // screen.update is called directly, with no rendering; the 500000-step cap stops a game that
    // never ends.
    for (int i = 0; i < 500000 && engine.state != 8; i++) {
      // In state 1, on a local player's turn, the helper taps a movable token for them.
      if (engine.state == 1 && !engine.players[engine.currentPlayer].isRemote) {
        host.tapMovableToken(engine.players[engine.currentPlayer]);
      }
      screen.update();
    }
    assertEquals(8, engine.state);
    for (int place = 0; place < engine.playerCount; place++) {
      // Ranks must follow the finish order: the first player home has rank 1.
      assertEquals(place + 1, engine.players[engine.finishOrder[place]].rank);
    }
    // (240, 615) leaves the game-over screen for the title.
    host.go(240, 615);
    assertEquals(1, host.screenId());
  }

  @Test
  public void setupChoicesStartTheGameWithTheHumanInTheChosenColour() throws Exception {
    // Colour 2 puts the human in player slot 2.
    Host host = startGame("<token_colour>2</token_colour>");
    // The four taps pick 2 players, 3 tokens, six-to-start on, and bonus tiles off.
    host.tap(284, 209);
    host.frames(1);
    host.tap(361, 305);
    host.frames(1);
    host.tap(421, 401);
    host.frames(1);
    host.tap(300, 497);
    host.frames(1);
    // (360, 720) starts the game on screen 3.
    host.go(360, 720);
    assertEquals(3, host.screenId());
    Settings settings = host.game().getSettings();
    assertEquals(2, settings.getOfflinePlayers());
    assertEquals(3, settings.getOfflineTokens());
    GameEngine engine = host.game().getGameEngine();
    assertEquals(2, engine.playerCount);
    assertEquals(3, engine.tokensPerPlayer);
    assertTrue(engine.startRequiresSix);
    assertTrue(engine.players[2].isActive && !engine.players[2].isRemote);
    // The CPU opponent is in slot 3 and is flagged as remote.
    assertTrue(engine.players[3].isActive && engine.players[3].isRemote);
    for (int i = 0; i < 52; i++) {
      // Track colours of 5 and above mark bonus tiles; all 52 tiles must be below that.
      assertTrue("no bonus tiles", engine.track[i].colour < 5);
    }

    host.back();
    host.frames(1);
    assertTrue(Host.field(host.screen(), "exitPrompt"));
    // Back opens the exit prompt, where (360, 401) is NO and (120, 401) is YES.
    host.tap(360, 401);
    host.frames(1);
    assertFalse("NO goes on", Host.field(host.screen(), "exitPrompt"));
    host.back();
    host.frames(1);
    host.go(120, 401);
    assertEquals(1, host.screenId());
  }

  @Test
  public void adsAroundAGameGoThroughTheAdsStandIn() throws Exception {
    // The ludo.ads property set to "fill" makes ads show in the test; finally clears it so later
    // tests run without ads.
    System.setProperty("ludo.ads", "fill");
    try {
      Host host = startGame("");
      host.go(360, 720);
      ViewState state = host.game().getViewState();
      assertTrue("a banner shows, so no logo", state.isBannerShowing());
      host.back();
      host.frames(1);
      host.go(120, 401);
      assertFalse(state.isBannerShowing());
      // Quitting the game swaps the banner for an interstitial dialog, and the app counts as busy
      // until it is dismissed.
      assertTrue("busy while the interstitial shows", state.isInterstitialShowing());
      Dialog interstitial = ShadowDialog.getLatestDialog();
      assertTrue(interstitial.isShowing());
      interstitial.dismiss();
      host.frames(1);
      assertFalse(state.isInterstitialShowing());
    } finally {
      System.clearProperty("ludo.ads");
    }
  }

  @Test
  public void twoPlayersWithTwoTokensPlayToTheEnd() throws Exception {
    Host host = startGame("<offline_number_of_players>2</offline_number_of_players><offline_number_of_tokens>2</offline_number_of_tokens>"
        + "<offline_six_to_start>false</offline_six_to_start><offline_bonus_tiles>false</offline_bonus_tiles>");
    host.go(360, 720);
    assertEquals(3, host.screenId());
    playToTheEnd(host);
  }

  @Test
  public void fourPlayersWithFourTokensSixToStartAndBonusTilesPlayToTheEnd() throws Exception {
    Host host = startGame("<offline_number_of_players>4</offline_number_of_players><offline_number_of_tokens>4</offline_number_of_tokens>"
        + "<offline_six_to_start>true</offline_six_to_start><offline_bonus_tiles>true</offline_bonus_tiles>");
    host.go(360, 720);
    GameEngine engine = host.game().getGameEngine();
    int bonus = 0;
    for (int i = 0; i < 52; i++) {
      // Counts the tiles coloured 5 or above; with bonus tiles on, four are expected.
      bonus += engine.track[i].colour >= 5 ? 1 : 0;
    }
    assertEquals(4, bonus);
    playToTheEnd(host);
  }
}
