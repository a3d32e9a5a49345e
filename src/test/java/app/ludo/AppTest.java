/*
 * Drives the Activity under Robolectric through Host with simulated taps, Back presses and frames,
 * and checks which screen is current. Screen ids used: 1 is the title, 2 the options, 4 help, 5
 * credits, 6 more games and 7 highscores.
 */
package app.ludo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.Host;

/**
 * The app's start, its title menu, help, credits, more games and exit, through the Activity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class AppTest {
  @Test
  public void firstRunShowsTheHelpPagesUntilTheTitleAndLaterRunsStartOnTheTitle() throws Exception {
    Host host = new Host();
    // A first run, with no saved settings, starts on help.
    assertEquals(4, host.screenId());
    // Frames first, so that the screen finishes entering before taps are accepted.
    host.frames(20);
    // Sixteen taps step through the help pages; each tap needs a frame to be handled.
    for (int page = 0; page < 16; page++) {
      assertEquals(4, host.screenId());
      host.tap(240, 400);
      host.frames(1);
    }
    host.frames(20);
    assertEquals(1, host.screenId());
    // Pausing and destroying saves the state, so a new Host starts on the title and is no longer a
    // first run.
    host.controller.pause().stop().destroy();
    assertEquals(1, new Host().screenId());
  }

  @Test
  public void titleButtonsLeadToTheirScreensAndBack() throws Exception {
    Host host = Host.start("");
    // The title buttons sit in a column at x 240; the y value chooses the button.
    host.go(240, 385);
    assertEquals(2, host.screenId());
    host.go(240, 685);
    assertEquals(1, host.screenId());
    host.go(240, 485);
    assertEquals(7, host.screenId());
    host.frames(10);
    host.back();
    // After Back, the frames let the exit transition finish before the screen is checked.
    host.frames(35);
    assertEquals(1, host.screenId());
    host.go(240, 285);
    // Opens the play menu and then taps Back there, which returns to the title rather than ending
    // the app.
    host.go(240, 585);
    assertFalse("BACK of the play menu stays on the title", host.activity.isFinishing());
    host.back();
    // Back on the title finishes the Activity after a couple of frames.
    host.frames(2);
    assertTrue(host.activity.isFinishing());
  }

  @Test
  public void exitFinishesAndSavesTheSettings() throws Exception {
    // The settings XML given to start is written back on pause.
    Host host = Host.start("<player_name>ANN</player_name>");
    host.go(240, 585);
    assertTrue(host.activity.isFinishing());
    // The settings file exists only after the pause.
    host.controller.pause();
    File file = new File(host.activity.getFilesDir(), "settings.xml");
    assertTrue(new String(java.nio.file.Files.readAllBytes(file.toPath())).contains("<player_name>ANN</player_name>"));
  }

  @Test
  public void helpAndCreditsFromOptions() throws Exception {
    Host host = Host.start("");
    host.go(240, 385);
    // On the options screen, bottom-left opens credits and bottom-right (x 440) opens help.
    host.go(40, 760);
    assertEquals(5, host.screenId());
    int y = Host.field(host.screen(), "y");
    host.frames(10);
    // y is read by reflection; after ten frames it is smaller, meaning the text moved up.
    assertTrue("the credits scroll up", (int) Host.field(host.screen(), "y") < y);
    host.go(240, 720);
    assertEquals(1, host.screenId());
    host.go(240, 385);
    host.go(440, 760);
    assertEquals(4, host.screenId());
    host.back();
    host.frames(35);
    assertEquals(1, host.screenId());
  }

  @Test
  public void moreGamesOpensTheStorePageOfATappedGame() throws Exception {
    Host host = Host.start("");
    BaseScreen moreGames = Host.field(host.renderer, "moreGamesScreen");
    java.lang.reflect.Field current = GameRenderer.class.getDeclaredField("current");
    current.setAccessible(true);
    // The more-games screen is set directly in both the view state and the renderer's private
    // current field, then entered by hand.
    host.game().getViewState().setScreen(6);
    current.set(host.renderer, moreGames);
    moreGames.enter();
    host.frames(20);
    host.tap(130, 390);
    host.frames(2);
    Intent intent = shadowOf(host.activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals("market", intent.getData().getScheme());
    // The tapped game's store link must use the market scheme and carry a non-empty id.
    assertFalse(intent.getData().getQueryParameter("id").isEmpty());
    host.go(400, 400);
    assertEquals(1, host.screenId());
  }

  @Test
  public void lobbyNameCheckSchedulesTheExitOfThisCopy() throws Exception {
    // Threads that exist before start are excluded, so only those started by this app are
    // interrupted.
    Set<Thread> before = Thread.getAllStackTraces().keySet();
    Host host = Host.start("");
    assertEquals("app.ludo", host.game().getSettings().getLobbyName());
    for (Thread thread : Thread.getAllStackTraces().keySet()) {
      // Interrupting and joining the renderer's own threads makes the name check run to completion
      // now.
      if (!before.contains(thread) && thread.getClass().getName().startsWith(GameRenderer.class.getName())) {
        thread.interrupt();
        thread.join(5000);
      }
    }
    assertFalse(host.activity.isFinishing());
    // The finish request is posted to the main looper, so the Activity ends only once the looper
    // runs.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(host.activity.isFinishing());
  }
}
