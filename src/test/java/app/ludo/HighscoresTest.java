/*
 * Tests the highscores screen (id 7) against an unreachable server, and checks the place numbers
 * it draws, using reflection and a recording TextRenderer.
 */
package app.ludo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import game.Oscillator;
import graphics.Rect;
import graphics.TextRenderer;
import host.Host;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class HighscoresTest {
  @After
  public void clear() {
    // The server address comes from a system property, so it is cleared after each test to keep
    // later tests on the default.
    System.clearProperty("ludo.server");
  }

  private static void set(Object screen, String name, Object value) throws Exception {
    Field field = HighscoresScreen.class.getDeclaredField(name);
    field.setAccessible(true);
    field.set(screen, value);
  }

  @Test
  public void withoutAServerTheFailureShowsAndBackLeaves() throws Exception {
    // Binding port 0 and then closing the socket yields a local port that is very likely to refuse
    // connections.
    try (ServerSocket closed = new ServerSocket(0)) {
      System.setProperty("ludo.server", "localhost:" + closed.getLocalPort());
    }
    Host host = Host.start("");
    host.go(240, 485);
    assertEquals(7, host.screenId());
    // A failed load leaves the screen neither loading nor loaded.
    assertFalse(Host.field(host.screen(), "loading"));
    assertFalse(Host.field(host.screen(), "loaded"));
    // (240, 765) is the Back button of the highscores screen.
    host.go(240, 765);
    assertEquals(1, host.screenId());
  }

  @Test
  public void equalScoresShareAPlace() throws Exception {
    Host host = Host.start("");
    host.go(240, 485);
    HighscoresScreen screen = (HighscoresScreen) host.screen();
    Oscillator[] entries = new Oscillator[50];
    // Every row starts as the blank entry that loadEntries uses, so the screen sees a full table
    // of 50.
    Arrays.fill(entries, new Oscillator("", ""));
    entries[0] = new Oscillator("ANN", "3");
    entries[1] = new Oscillator("BOB", "3");
    entries[2] = new Oscillator("CAT", "1");
    set(screen, "entries", entries);
    set(screen, "loading", false);
    set(screen, "loaded", true);
    List<String> places = new ArrayList<>();
    // The stub records only texts ending in "." (the place labels) and draws nothing.
    screen.textRenderer = new TextRenderer(null) {
      @Override
      public void drawText(int font, int colour, String text, int size, Rect box, int hAlign, int vAlign, float f, Rect scissor) {
        if (text.endsWith(".")) {
          places.add(text);
        }
      }

      @Override
      public int measureWidth(int font, String text, int size) {
        return 0;
      }

      @Override
      public void flush() {}
    };
    host.frames(1);
    // Scores 3, 3, 1 give places 1, 1, 3; the two blank rows then share place 4.
    assertEquals(Arrays.asList("1.", "1.", "3.", "4.", "4."), places.subList(0, 5));
  }
}
