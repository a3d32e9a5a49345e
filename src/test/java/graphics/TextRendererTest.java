/*
 * Checks TextRenderer with the GL11 from GlStandIn.create and the app's own font, loaded before
 * each test. One test shows that wrapText only breaks lines at spaces and that every line fits the
 * box. The other draws text in each of five colours with and without a scissor rectangle, and then
 * flushes.
 */
package graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import javax.microedition.khronos.opengles.GL11;

import standin.GlStandIn;

@RunWith(RobolectricTestRunner.class)
public class TextRendererTest {
  private TextRenderer renderer;

  @Before
  public void loadFont() throws Exception {
    GL11 gl = GlStandIn.create();
    // A small batch, so a line of text spans several flushes.
    renderer = new TextRenderer(new Graphics(4, gl));
    renderer.loadFont(new GlState(gl), RuntimeEnvironment.getApplication());
  }

  @Test
  public void wrapTextReturnsTheWholeTextInItsFirstElement() {
    String text = "Roll a six to bring a token out of the yard and onto its start square.\nThen move it home.";
    Rect box = new Rect();
    // The box is only as wide as "a six to bring" at size 20, so the text must wrap into many
    // lines.
    box.width = renderer.measureWidth(0, "a six to bring", 20);

    String[] wrapped = renderer.wrapText(0, text, 20, box);

    // wrapped[0] holds the whole text with line breaks put in place of spaces; turning every break
    // back into a space must give the text with its own newline turned to a space.
    assertEquals(text.replace('\n', ' '), wrapped[0].replace('\n', ' '));
    String[] lines = wrapped[0].split("\n");
    assertTrue(lines.length > 3);
    for (String line : lines) {
      // Each line is measured again and must fit the box width.
      assertTrue(line, renderer.measureWidth(0, line, 20) <= box.width);
    }
  }

  @Test
  public void drawsClippedTextInEveryPaletteColourAndSize() {
    Rect box = new Rect();
    box.width = 480;
    box.height = 90;
    Rect scissor = new Rect();
    scissor.width = 480;
    scissor.height = 800;
    for (int colour = 1; colour <= 5; colour++) {
      // The last two modulo arguments run through 0 to 2 and 0 to 1; the text has a newline and a
      // non-ASCII letter, and the second call passes no scissor.
      renderer.drawText(0, colour, "Red's\nturn é", 30, box, colour % 3, colour % 2, 0, scissor);
      renderer.drawText(0, colour, "1st", 20, box, 1, 1, 0, null);
    }
    // flush draws whatever is still in the batch.
    renderer.flush();
    assertTrue(renderer.getLineHeight(0, 20) > 0 && renderer.getLineHeight(0, 30) > 0);
  }
}
