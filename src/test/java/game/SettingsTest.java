/*
 * Checks Settings against its own XML: every value set on one instance must be read back the same
 * after toXml, XmlUtil.parse and loadFromXml. A nearly empty document must still load into usable
 * defaults. load builds a fresh Settings and fills it from a parsed UTF-8 string.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import util.XmlUtil;

public class SettingsTest {
  private static Settings load(String xml) throws Exception {
    Settings settings = new Settings();
    settings.loadFromXml(XmlUtil.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))));
    return settings;
  }

  @Test
  public void everyTagSurvivesSavingAndLoading() throws Exception {
    Settings saved = new Settings();
    saved.setFirstRun(false);
    saved.setPlayerId("player-1");
    // The ampersand and angle brackets check that names are escaped when saved and restored when
    // loaded.
    saved.setPlayerName("ANN & <BOB>");
    saved.setTokenColour(3);
    saved.setOfflinePlayers(4);
    saved.setOfflineTokens(3);
    saved.setOfflineSixToStart(true);
    saved.setOfflineBonusTiles(false);
    saved.setOnlinePlayers(3);
    saved.setOnlineTokens(4);
    saved.setOnlineSixToStart(true);
    saved.setOnlineBonusTiles(false);
    saved.setPrivateGameName("A&B");
    saved.setSoundEnabled(false);
    // Loading is done into a new Settings, so every value asserted below came through the XML.
    Settings loaded = load(saved.toXml());
    assertFalse(loaded.isFirstRun());
    assertEquals(2, loaded.getStartups());
    assertEquals("player-1", loaded.getPlayerId());
    // A saved player id alone gives login state 1 after loading.
    assertEquals(1, loaded.getLoginState());
    assertEquals("ANN & <BOB>", loaded.getPlayerName());
    assertEquals(3, loaded.getTokenColour());
    assertEquals(4, loaded.getOfflinePlayers());
    assertEquals(3, loaded.getOfflineTokens());
    assertTrue(loaded.isOfflineSixToStart());
    assertFalse(loaded.isOfflineBonusTiles());
    assertEquals(3, loaded.getOnlinePlayers());
    assertEquals(4, loaded.getOnlineTokens());
    assertTrue(loaded.isOnlineSixToStart());
    assertFalse(loaded.isOnlineBonusTiles());
    assertEquals("A&B", loaded.getPrivateGameName());
    assertFalse(loaded.isSoundEnabled());
  }

  @Test
  public void missingTagsKeepWorkingDefaults() throws Exception {
    // An empty player_name tag gives "PLAYER"; a missing player id gives null and login state 0; a
    // missing first-run tag leaves first run true.
    Settings loaded = load("<settings><player_name></player_name></settings>");
    Settings defaults = new Settings();
    assertNull(loaded.getPlayerId());
    assertEquals(0, loaded.getLoginState());
    assertEquals("PLAYER", loaded.getPlayerName());
    // A missing private game name loads as an empty string, not null.
    assertEquals("", loaded.getPrivateGameName());
    assertEquals(defaults.getOfflinePlayers(), loaded.getOfflinePlayers());
    assertEquals(defaults.getOnlinePlayers(), loaded.getOnlinePlayers());
    assertEquals(defaults.getOfflineTokens(), loaded.getOfflineTokens());
    assertEquals(defaults.isSoundEnabled(), loaded.isSoundEnabled());
    assertTrue(loaded.isFirstRun());
  }
}
