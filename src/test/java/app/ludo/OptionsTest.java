/*
 * Checks the options screen under Robolectric: player name, sound, sign-in and token colour, and
 * which of these are still set after the app restarts. options() opens the screen from the start
 * screen and asserts screen 2; restart takes the activity through pause, stop and destroy and
 * builds a new Host, so a value seen afterwards must have been written to storage during the first
 * run. The ludo.signin system property sets the sign-in outcome, and the @After method clears it
 * so later tests sign in successfully.
 */
package app.ludo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import game.Settings;
import host.Host;
import ui.Button;
import ui.TextInput;
import ui.Touch;

/**
 * The options screen: name, sound, sign-in, token colour, and the settings kept between runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class OptionsTest {
  private static Host options(String settings) throws Exception {
    Host host = Host.start(settings);
    host.go(240, 385);
    assertEquals(2, host.screenId());
    return host;
  }

  private static Host restart(Host host) throws Exception {
    // The lifecycle calls must run in this order; the new Host then draws 20 frames before it is
    // used.
    host.controller.pause().stop().destroy();
    Host next = new Host();
    next.frames(20);
    return next;
  }

  @After
  public void signInSucceeds() {
    System.clearProperty("ludo.signin");
  }

  @Test
  public void nameTypedInTheDialogIsKeptBetweenRuns() throws Exception {
    Host host = options("");
    host.tap(240, 180);
    host.frames(2);
    // getTextEntry reads 1 while the name dialog is open and 0 once it has been answered.
    assertEquals(1, host.game().getViewState().getTextEntry());
    assertTrue(host.text("Ann"));
    assertEquals(0, host.game().getViewState().getTextEntry());
    assertEquals("Ann", host.game().getSettings().getPlayerName());
    host = restart(host);
    assertEquals("Ann", host.game().getSettings().getPlayerName());
    host.go(240, 385);
    host.tap(240, 180);
    host.frames(2);
    // An empty name falls back to "PLAYER", the same default SettingsTest sees for an empty
    // player_name tag.
    host.text("");
    assertEquals("PLAYER", host.game().getSettings().getPlayerName());
  }

  @Test
  public void soundOffStopsTheMusicAndStaysOff() throws Exception {
    Host host = options("");
    // These steps start an offline game so the music is playing; back and the next steps return to
    // the options screen to turn sound off.
    host.go(240, 685);
    host.go(240, 285);
    host.go(240, 285);
    host.go(360, 720);
    assertTrue(((MediaPlayer) Host.field(host.game().getMusic(), "player")).isPlaying());
    host.back();
    host.frames(1);
    host.go(120, 401);
    host.go(240, 385);
    host.tap(240, 385);
    host.frames(1);
    assertFalse(host.game().getSettings().isSoundEnabled());
    // Turning sound off releases the player, and after a restart play() does not create a new one.
    assertNull(Host.field(host.game().getMusic(), "player"));
    host = restart(host);
    assertFalse(host.game().getSettings().isSoundEnabled());
    host.game().getMusic().play("music/cuddle_puzzle.ogg", true);
    assertNull(Host.field(host.game().getMusic(), "player"));
  }

  @Test
  public void signInSucceedsOrFailsByTheStandInsSettingAndSignOutWorks() throws Exception {
    Host host = options("");
    Settings settings = host.game().getSettings();
    TextInput overlay = host.game().getTextInput();
    // The first tap signs in and the second signs out; on success the overlay is not left showing.
    host.tap(240, 485);
    host.frames(3);
    assertNotNull(settings.getPlayerId());
    assertEquals(1, settings.getLoginState());
    assertFalse(overlay.visible);
    host.tap(240, 485);
    host.frames(3);
    assertNull(settings.getPlayerId());
    assertEquals(0, settings.getLoginState());
    assertFalse(overlay.visible);

    // With the property set to 7, sign-in fails: login state 2, error 7, and the overlay stays up
    // with the code in its message until tapped.
    System.setProperty("ludo.signin", "7");
    host.tap(240, 485);
    host.frames(3);
    assertEquals(2, settings.getLoginState());
    assertEquals(7, settings.getLoginError());
    assertTrue(overlay.visible);
    assertEquals("FAILED TO SIGN IN.\nERROR CODE 7", Host.field(overlay, "message"));
    host.tap(240, 100);
    host.frames(1);
    assertFalse(overlay.visible);
  }

  @Test
  public void overlayOfASignInClosesOnlyOnItsResult() {
    // Built with null arguments, the overlay is used on its own without a game.
    TextInput overlay = new TextInput(null, null);
    Touch tap = new Touch(240, 400, 0, 1);
    overlay.show("SIGNING IN...");
    // While the progress message shows, a tap with the flag true leaves the overlay open.
    overlay.update(tap, true);
    assertTrue(overlay.visible);
    overlay.setMessage("FAILED TO SIGN IN.");
    // After setMessage, a touch off screen leaves it open, while a tap at 240,400 with the flag
    // false closes it.
    overlay.update(new Touch(-500, -500, 0, 1), false);
    assertTrue(overlay.visible);
    overlay.update(tap, false);
    assertFalse(overlay.visible);
  }

  @Test
  public void savedPlayerIsSignedInAgainAtStart() throws Exception {
    // A saved player_id alone is enough for the app to sign in again within two frames and to
    // clear the signing-in flag that blocks menu taps.
    Host host = Host.start("<player_id>player-1</player_id>");
    host.frames(2);
    assertEquals(1, host.game().getSettings().getLoginState());
    assertEquals("player-1", host.game().getSettings().getPlayerId());
    assertFalse("the menu takes taps again", host.game().getViewState().isSigningIn());
  }

  @Test
  public void colourChosenHereSeatsTheHumanInTheNextOfflineGame() throws Exception {
    Host host = options("");
    // Choosing colour 2 disables that colour's button (green) and leaves the others, such as red,
    // enabled.
    host.tap(280, 285);
    host.frames(1);
    assertEquals(2, host.game().getSettings().getTokenColour());
    assertFalse(((Button) Host.field(host.screen(), "greenToken")).enabled);
    assertTrue(((Button) Host.field(host.screen(), "redToken")).enabled);
    host.go(240, 685);
    host.go(240, 285);
    host.go(240, 285);
    host.go(360, 720);
    // The steps start an offline game; seat 2, the chosen colour, belongs to the human player.
    assertFalse(host.game().getGameEngine().players[2].isRemote);
  }
}
